package com.example.ssmart_flutter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.TextureView;

import com.fenlevex.p2p.ShadowP2PClient;
import com.idlefish.flutterboost.DartSide;
import com.idlefish.flutterboost.FlutterBoost;

import host.Phone;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The host around the app in tests: Android's part (it creates what the app starts), the phone's
 * device parts (host.Phone) and the Dart side, which answers the app's calls through the Flutter
 * stand-in only.
 */
final class Host {
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    static final String DEV = "{\"udid\":\"cam-1\",\"pid\":\"p1\",\"tslVersion\":\"1\",\"connectState\":1,"
            + "\"activityState\":1,\"sleep\":0,\"deviceName\":\"客厅\"}";
    static final String PHYSICAL = "{\"code\":0,\"data\":{\"pid\":\"p1\",\"data\":[{\"cf\":\"ptz\",\"dv\":\"{}\"},"
            + "{\"cf\":\"cruise\",\"dv\":\"{}\"},{\"cf\":\"resolution\",\"dv\":\"{\\\"0\\\":\\\"流畅\\\",\\\"1\\\":\\\"标清\\\",\\\"2\\\":\\\"高清\\\"}\"}]}}";
    static final String ATT = "{\"code\":0,\"data\":{\"video_para\":{\"mirror\":1,\"flip\":0},"
            + "\"night_vision\":{\"mode\":2,\"light\":0},\"resolution\":1,\"sleep\":0}}";

    /** The Dart side's replies by method; a method without one is not implemented there. */
    static final Map<String, String> replies = new HashMap<>();
    static final List<MethodCall> calls = new ArrayList<>();
    static final List<Map<String, Object>> flutterEvents = new ArrayList<>();
    static ActivityController<LiveActivity> live;
    /** The P2P client's threads. Each posts its last result to the page registered at that time. */
    private static final Set<String> P2P_THREADS = Set.of("startConnectThread", "stopConnectThread",
            "videoRecThread", "audioRecThread", "audioStartSendThread", "audioStopSendThread");

    private Host() {
    }

    /** Runs after the manifest's Application has started. */
    static void start() {
        ShadowP2PClient.reset();
        Phone.install();
        replies.clear();
        calls.clear();
        flutterEvents.clear();
        live = null;
        replies.put("ApiReqDevicePhysical", PHYSICAL);
        replies.put("ApiReqDeviceAtt", ATT);
        replies.put("ApiReqRecordAllCount", "{\"code\":0,\"data\":[{\"day\":\"" + TODAY + "\",\"count\":2}]}");
        for (String set : new String[]{"ApiReqMirrorSet", "ApiReqFlipSet", "ApiReqNightVisionSet",
                "ApiReqResolutionSet", "ApiReqSleepSet"}) {
            replies.put(set, "{\"code\":0,\"msg\":\"ok\"}");
        }
        replies.put("MergeVideoAndAudio", "0");
        new MethodChannel(DartSide.messenger(), "channel.native2flutter").setMethodCallHandler((call, result) -> {
            calls.add(call);
            String reply = replies.get(call.method);
            if (reply == null) {
                result.notImplemented();
            } else {
                result.success(reply);
            }
        });
        DartSide.addEventListener("eventToFlutter", (key, args) -> flutterEvents.add(args));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Leaves the live page, if one is open. */
    static void stop() {
        Phone.detachScreen();
        if (live != null && !live.get().isDestroyed()) {
            live.pause().stop().destroy();
        }
        // A device's pages share one client, so this page's P2P results land before another opens.
        waitFor(() -> !p2pThreadsRunning());
        idle();
    }

    static boolean p2pThreadsRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> P2P_THREADS.contains(t.getName()));
    }

    static Map<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The launcher page, then the live page that Dart pushes with this device. */
    static LiveActivity openLive(String dev) {
        Robolectric.buildActivity(MainActivity.class).setup();
        DartSide.pushNativeRoute("go2LivePage", map("host", "127.0.0.1", "dev", dev), 0);
        idle();
        live = Robolectric.buildActivity(LiveActivity.class, nextStarted()).setup();
        Phone.attachScreen((TextureView) live.get().findViewById(R.id.live_texture_view));
        idle();
        return live.get();
    }

    /** The live page of the default device, once its video shows. */
    static LiveActivity openStreaming() {
        LiveActivity activity = openLive(DEV);
        waitFor(() -> activity.findViewById(R.id.activity_live_load).getVisibility() == View.GONE);
        return activity;
    }

    /** What the activity on top asked Android to start. */
    static Intent nextStarted() {
        Activity top = FlutterBoost.instance().currentActivity();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertTrue("nothing started from " + top, intent != null);
        return intent;
    }

    static MethodCall lastCall(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) {
                return calls.get(i);
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
