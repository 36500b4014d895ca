/*
 * Runs the app end to end under Robolectric and prints what the live page shows. `start` installs
 * the phone and grants the microphone. It copies att.json under target/ and registers `answer` on
 * channel.native2flutter. It then starts the launcher, builds the splash from the intent it
 * started and sends a login status. Next it pushes go2LivePage, builds `LiveActivity` from the
 * current activity's intent, gives it a screen and pumps the main looper for about four seconds.
 * The handler must be registered before any activity starts, so that every call the app makes to
 * Dart finds an answer.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ssmart_flutter.LaunchActivity;
import com.example.ssmart_flutter.LiveActivity;
import com.example.ssmart_flutter.MainActivity;
import com.idlefish.flutterboost.DartSide;
import com.idlefish.flutterboost.FlutterBoost;
import com.sonsii.intelligent.R;

import host.Phone;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as Android does, plays the Dart side from example/*.json and opens the live page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * The folder of JSON files comes from the system property example.dir and defaults to
     * "example", relative to the working directory.
     */
    private final File dir = new File(System.getProperty("example.dir", "example"));
    /**
     * target sits beside dir, not inside it: for dir /w/example it is /w/target.
     */
    private final File target = new File(dir.getAbsoluteFile().getParentFile(), "target");
    /**
     * The set calls in `answer` rewrite this copy, so the att.json under dir keeps its values.
     */
    private final File att = new File(target, "example-data/att.json");
    /**
     * Set in `start` before `text`, `shown` and `dateStrip` read it; those helpers fail while it
     * is null.
     */
    private LiveActivity page;

    @Test
    public void start() throws Exception {
        // 1. The phone: its device parts and the microphone permission.
        Phone.install();
        // With RECORD_AUDIO already granted, the app's permission checks pass and no request
        // dialog is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // 2. The Dart side answers the app's calls from the JSON files (att.json from a copy under target/).
        att.getParentFile().mkdirs();
        // REPLACE_EXISTING makes each run start from the source att.json instead of the values the
        // previous run wrote.
        Files.copy(new File(dir, "att.json").toPath(), att.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Registered before MainActivity starts, so the first native calls already get replies.
        new MethodChannel(DartSide.messenger(), "channel.native2flutter").setMethodCallHandler(this::answer);

        // 3. The launcher, the splash 10 ms later, and Dart's login status that closes it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing the looper clock 10 ms runs the launcher's delayed start of the splash; only
        // then does `getNextStartedActivity` return its intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent splashIntent = shadowOf(main.get()).getNextStartedActivity();
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, splashIntent).setup().get();
        DartSide.sendEventToNative("eventToNative", new HashMap<>(Map.of("loginStatus", 1)));
        idle();
        System.out.println("splash finished: " + splash.isFinishing());

        // 4. Dart pushes the live page; the phone gives it a screen and it streams for ~4 s.
        DartSide.pushNativeRoute("go2LivePage", new HashMap<>(Map.of("host", System.getProperty("p2p.host", "127.0.0.1"),
                "dev", read(new File(dir, "device.json")))), 0);
        // Idling runs the route handling, which starts the live page from FlutterBoost's current
        // activity; that activity's shadow holds the intent.
        idle();
        Intent liveIntent = shadowOf(FlutterBoost.instance().currentActivity()).getNextStartedActivity();
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, liveIntent).setup();
        page = live.get();
        // The screen is attached before the next idle so the texture's surface callbacks run on
        // the main looper in the same pass.
        Phone.attachScreen((TextureView) page.findViewById(R.id.live_texture_view));
        idle();
        long start = System.currentTimeMillis();
        boolean toggled = false;
        // The loop runs on wall-clock time, about 4000 ms. It idles every 10 ms so that work
        // posted to the main thread from streaming threads gets run. Past 2000 ms it clicks voice
        // and mirror once, and `toggled` keeps it from clicking again.
        while (System.currentTimeMillis() - start < 4000) {
            idle();
            if (!toggled && System.currentTimeMillis() - start > 2000) {
                page.findViewById(R.id.live_ctl1_voice_btn).performClick();
                page.findViewById(R.id.live_ctl1_mirror_btn).performClick();
                toggled = true;
            }
            Thread.sleep(10);
        }
        // `idleFor` also advances the looper's clock by 100 ms, so delayed posts such as layout
        // run before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // 5. What the page shows (laid out by the last idleFor), and a screenshot of it.
        String udid = new JSONObject(read(new File(dir, "device.json"))).getString("udid");
        String[] covers = new File(page.getDataDir(), "app_flutter/cover/" + udid).list();
        System.out.println("title: " + text(R.id.live_navi_title));
        System.out.println("load overlay: " + shown(R.id.activity_live_load) + " " + text(R.id.live_load_text_view));
        System.out.println("sleep overlay: " + shown(R.id.activity_live_sleep) + " " + text(R.id.live_sleep_text_view));
        System.out.println("night: " + text(R.id.live_ctl1_night_btn) + ", resolution: " + text(R.id.live_ctl1_resolution_btn));
        // The mirror value in the att copy shows whether the click reached `answer` as
        // ApiReqMirrorSet and rewrote video_para.
        System.out.println("mirror in data copy: " + new JSONObject(read(att)).getJSONObject("video_para").getInt("mirror")
                + ", last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("month: " + text(R.id.live_date_text3) + ", " + dateStrip());
        System.out.println("covers saved: " + (covers == null ? "none" : Arrays.toString(covers)));
        System.out.println("screenshot: " + screenshot(page.getWindow().getDecorView()));

        // Leave the page.
        Phone.detachScreen();
        // The lifecycle calls go in Android's order: pause, stop, destroy. The screen is detached
        // before them.
        live.pause().stop().destroy();
        idle();
    }

    /** The Dart side's handler: replies from the JSON files; the *Set calls update the att copy. */
    private void answer(MethodCall call, MethodChannel.Result result) {
        // Any exception, such as a missing file or bad JSON, becomes `result.error` with code
        // "example", so the caller still gets a reply.
        try {
            String key;
            // Read calls reply and return at once. Set calls only choose the att key to replace
            // and fall through to the update after the switch.
            switch (call.method) {
                case "ApiReqDevicePhysical": result.success(read(new File(dir, "physical.json"))); return;
                case "ApiReqDeviceAtt": result.success("{\"code\":0,\"msg\":\"ok\",\"data\":" + read(att) + "}"); return;
                case "ApiReqRecordAllCount": result.success(recordDays()); return;
                case "MergeVideoAndAudio": result.success("0"); return;
                // Mirror and flip both replace the whole video_para object with the one in the
                // call's arguments.
                case "ApiReqMirrorSet": case "ApiReqFlipSet": key = "video_para"; break;
                case "ApiReqNightVisionSet": key = "night_vision"; break;
                case "ApiReqResolutionSet": key = "resolution"; break;
                case "ApiReqSleepSet": key = "sleep"; break;
                default: result.notImplemented(); return;
            }
            JSONObject data = new JSONObject(read(att));
            // The arguments must be a Map. The value under the same key is wrapped, so a nested
            // Map becomes a JSONObject. For example, ApiReqSleepSet with {"sleep":1} sets "sleep"
            // to 1 in the copy.
            data.put(key, JSONObject.wrap(((Map<?, ?>) call.arguments).get(key)));
            // The file is written back with two-space indentation, so the next ApiReqDeviceAtt
            // reply carries the change.
            Files.writeString(att.toPath(), data.toString(2));
            result.success("{\"code\":0,\"msg\":\"ok\"}");
        } catch (Exception e) {
            result.error("example", e.toString(), null);
        }
    }

    /** records.json holds days relative to today; the reply names them as dates. */
    private String recordDays() throws Exception {
        // Each entry {daysAgo, count} becomes {day, count}, with day as an ISO date; daysAgo 0
        // gives today and 2 gives two days before today.
        JSONArray days = new JSONObject(read(new File(dir, "records.json"))).getJSONArray("days");
        JSONArray data = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            data.put(new JSONObject().put("day", LocalDate.now().minusDays(d.getInt("daysAgo")).toString())
                    .put("count", d.getInt("count")));
        }
        // The reply carries code 0 and data but no msg.
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    /** The days of the date strip's laid-out items, and those of them that show the record mark. */
    private String dateStrip() {
        // Only the children laid out at this moment are read, not every item of the adapter.
        RecyclerView strip = page.findViewById(R.id.live_date_view);
        StringBuilder items = new StringBuilder(), marked = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            CharSequence day = ((TextView) item.findViewById(R.id.live_date_item_text_view)).getText();
            items.append(' ').append(day);
            if (item.findViewById(R.id.live_date_item_image_view).getVisibility() == View.VISIBLE) {
                marked.append(' ').append(day);
            }
        }
        return "strip items:" + items + ", marked:" + marked;
    }

    private String screenshot(View decor) throws Exception {
        // The decor view must already be laid out, because `createBitmap` rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(target, "live.png");
        try (OutputStream out = Files.newOutputStream(png.toPath())) {
            // PNG is lossless, so the quality 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    /**
     * Runs the tasks due now on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }
}
