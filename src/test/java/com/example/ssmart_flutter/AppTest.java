/*
 * Robolectric tests of the app's start, the home and splash pages, preloading, native and Flutter
 * routes, and the two method channels. `setUp` and `tearDown` bracket every test with `Host.start`
 * and `Host.stop`. Replies and route handling arrive only after `Host.idle` runs the main looper.
 */
package com.example.ssmart_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenlevex.p2p.ShadowP2PClient;
import com.idlefish.flutterboost.DartSide;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 to 5: start, home and splash, preload, routes, channels. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void applicationSetsUpSdkOnceAndHandsEngineOn() {
        // A count of 1 for init and for setLog shows that application setup ran exactly once.
        assertEquals(1, ShadowP2PClient.initCount());
        assertEquals(1, ShadowP2PClient.setLogCount());
        assertNotNull(EngineManager.share().engine());
        List<String> replies = new ArrayList<>();
        // The reply is delivered through the callback only after the looper is idled, and then it
        // equals `Host.ATT`.
        EngineManager.share().invokeMethod("ApiReqDeviceAtt", Host.map("udid", "cam-1"), replies::add);
        Host.idle();
        assertEquals(Arrays.asList(Host.ATT), replies);
    }

    @Test
    public void mainOpensSplashWhichClosesOnLoginOrAfterFiveSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The unique id must be stable across calls on the same activity.
        String id = main.getUniqueId();
        assertEquals(id, main.getUniqueId());
        // 10 ms is the delay after which the launcher starts the splash.
        Host.idleFor(10);
        Intent splash = Host.nextStarted();
        assertEquals(LaunchActivity.class.getName(), splash.getComponent().getClassName());

        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class, splash).setup().get();
        // A full back press, down then up, must not close the splash.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(first.isFinishing());
        // A loginStatus of 0 closes the splash too, so any login status does.
        DartSide.sendEventToNative("eventToNative", Host.map("loginStatus", 0));
        Host.idle();
        assertTrue(first.isFinishing());

        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class, splash).setup().get();
        // The timeout is 5000 ms: at 4900 ms the splash is still open and 100 ms later it is
        // finishing.
        Host.idleFor(4900);
        assertFalse(second.isFinishing());
        Host.idleFor(100);
        assertTrue(second.isFinishing());
    }

    @Test
    public void preloadConnectsEveryUidPastAFailedOne() {
        // The empty uid in the middle fails, and the wait still needs one login each for cam-a and
        // cam-b after it.
        DartSide.sendEventToNative("eventToNative", Host.map("preload", 1, "host", "127.0.0.1",
                "uidList", Arrays.asList("cam-a", "", "cam-b")));
        Host.waitFor(() -> ShadowP2PClient.logins("cam-a") == 1 && ShadowP2PClient.logins("cam-b") == 1);
    }

    @Test
    public void routesOpenNativeAndFlutterPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        DartSide.pushNativeRoute("go2LivePage", Host.map("host", "127.0.0.1", "dev", Host.DEV), 0);
        Host.idle();
        Intent live = shadow.getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // host and dev reach `LiveActivity` as string extras, dev unchanged.
        assertEquals("127.0.0.1", live.getStringExtra("host"));
        assertEquals(Host.DEV, live.getStringExtra("dev"));

        // A non-zero request code, here 7, makes the route start the test page for a result.
        DartSide.pushNativeRoute("go2TestPage", Host.map(), 7);
        Host.idle();
        ShadowActivity.IntentForResult test = shadow.getNextStartedActivityForResult();
        assertEquals(TestActivity.class.getName(), test.intent.getComponent().getClassName());
        assertEquals(7, test.requestCode);
        Activity testPage = Robolectric.buildActivity(TestActivity.class, test.intent).setup().get();
        testPage.finish();
        // `TestActivity` sets RESULT_OK in `onCreate`, so finishing it returns that code.
        assertEquals(Activity.RESULT_OK, shadowOf(testPage).getResultCode());

        FlutterBoost.instance().open(new FlutterBoostRouteOptions.Builder().pageName("DevSetPage")
                .arguments(Host.map("udid", "cam-1")).requestCode(9).build());
        Host.idle();
        ShadowActivity.IntentForResult flutter = shadow.getNextStartedActivityForResult();
        assertEquals(9, flutter.requestCode);
        FlutterBoostActivity page = Robolectric.buildActivity(FlutterBoostActivity.class, flutter.intent).setup().get();
        assertEquals("DevSetPage", page.getUrl());
        assertEquals("cam-1", page.getUrlParams().get("udid"));
    }

    @Test
    public void channelsLogDartCallsAndHandRepliesBack() {
        // A call from Dart to native is checked only through the log under the EngineManager tag.
        new MethodChannel(DartSide.messenger(), "channel.flutter2native").invokeMethod("refreshList", 3, null);
        Host.idle();
        assertTrue(ShadowLog.getLogsForTag("EngineManager").stream().anyMatch(l -> l.msg.contains("refreshList")));

        new MethodChannel(DartSide.messenger(), "channel.native2flutter").setMethodCallHandler((call, result) -> {
            if (call.method.equals("ok")) {
                result.success("done");
            } else if (call.method.equals("bad")) {
                result.error("1", "failed", null);
            } else {
                result.notImplemented();
            }
        });
        List<String> replies = new ArrayList<>();
        for (String method : new String[]{"ok", "bad", "other"}) {
            EngineManager.share().invokeMethod(method, null, replies::add);
        }
        // Nothing has arrived before the looper runs, because replies are delivered
        // asynchronously.
        assertTrue(replies.isEmpty());
        Host.idle();
        // The success reply arrives as "done". The error and notImplemented replies both reach the
        // callback as "", and order follows the calls.
        assertEquals(Arrays.asList("done", "", ""), replies);
    }
}
