/*
 * Drives the live page of camera cam-1 the way a user and the Dart side would, and checks what it
 * shows, what it sends to Dart and what reaches the camera and phone. Each test starts from a
 * fresh Host, opens a page with Host.openLive or Host.openStreaming, acts through clicks, touches,
 * Dart events or direct callbacks, and asserts on views, toasts, recorded Dart calls and the
 * counters kept by ShadowP2PClient and host.Phone. Host.waitFor and pass let the app's worker
 * threads make progress in real time, while Host.idleFor moves only the main looper's clock, which
 * drives the page's timers. Every opened page must be closed with Host.stop before another one
 * opens, because a device's pages share one P2P client.
 */
package com.example.ssmart_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlevex.p2p.ShadowP2PClient;
import com.idlefish.flutterboost.DartSide;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.quanenix.p2p.TIoTP2PManager;

import host.Phone;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 6 to 25: the live page of one camera. */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {
    /**
     * Matches the udid inside Host.DEV, so it keys the camera's state in ShadowP2PClient, the
     * lookup through TIoTP2PManager and the cover folder the page writes.
     */
    private static final String CAM = "cam-1";

    @Before
    public void setUp() {
        // Clears the Dart replies, recorded calls, events and P2P state left by the previous test,
        // so no test depends on the order in which tests run.
        Host.start();
    }

    @After
    public void tearDown() {
        // Closes any open page and waits until the P2P threads end, so their late results cannot
        // reach the next test's page.
        Host.stop();
    }

    /**
     * Host.DEV holds exactly one closing brace, so the extra fields are inserted just before it.
     * For example, dev("\"sleep\":1") ends the JSON with ..."deviceName":"客厅","sleep":1}. A key
     * already in DEV then appears twice, and these tests expect the appended value to be the one
     * that takes effect.
     */
    private static String dev(String changes) {
        return Host.DEV.replace("}", "," + changes + "}");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Compares resource ids rather than bitmaps, so the assertions can name the expected mipmap
     * directly, such as R.mipmap.device_live_mirror_s.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads a key from the arguments of the most recent Dart call with this method name. It
     * returns null when the page never made that call, which lets tests assert that a request was
     * not sent.
     */
    private static Object arg(String method, String key) {
        MethodCall call = Host.lastCall(method);
        return call == null ? null : ((Map<?, ?>) call.arguments).get(key);
    }

    /** Real time passes while the main looper runs. */
    private static void pass(long ms) {
        // Unlike Host.idleFor, this waits in wall-clock time, so work on the page's background
        // threads can happen while the main looper keeps draining.
        long end = System.currentTimeMillis() + ms;
        Host.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Once what was already under way has settled, the count no longer grows. */
    private static void assertStopped(LongSupplier count) {
        // The 200 ms wait lets data that was already in flight arrive first. The second reading,
        // 300 ms later, must then equal the first; otherwise the stream is still running.
        pass(200);
        long settled = count.getAsLong();
        pass(300);
        assertEquals(settled, count.getAsLong());
    }

    private static void touch(View view, int action, float dx, float dy) {
        // Lets main-looper work that is due within 50 ms run before the touch, so earlier gestures
        // have settled.
        Host.idleFor(50);
        // Positions are fractions of the half-width, measured from the centre, and the half-width
        // is used for y as well. For a disc 200 px wide, dx 0.1 and dy 0.6 land at (110, 160).
        float centre = view.getMeasuredWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, centre + dx * centre, centre + dy * centre, 0));
        Host.idle();
    }

    /**
     * Uses the default Dart replies from Host. ATT's resolution 1 selects the name stored under
     * key "1" in PHYSICAL's resolution map. Night-vision mode 2, mirror 1 and flip 0 pick the
     * expected text and icons. Both ptz and cruise are present in the model.
     */
    @Test
    public void opensWithPhysicalModelAttributesAndRecordDays() {
        LiveActivity a = Host.openLive(Host.DEV);
        assertEquals("客厅", text(a, R.id.live_navi_title));
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(a, R.id.live_date_text3));
        assertEquals(View.VISIBLE, visibility(a, R.id.live_ctl2_ptz_btn));
        assertEquals(View.VISIBLE, visibility(a, R.id.live_ctl2_cruise_btn));
        assertEquals("标清", text(a, R.id.live_ctl1_resolution_btn));
        assertEquals("关闭", text(a, R.id.live_ctl1_night_btn));
        assertEquals(R.mipmap.device_live_mirror_s, icon(a, R.id.live_ctl1_mirror_btn));
        assertEquals(R.mipmap.device_live_flip_n, icon(a, R.id.live_ctl1_flip_btn));

        RecyclerView days = a.findViewById(R.id.live_date_view);
        // The strip holds 31 days that end today, so position 30 is today and position 29 is
        // yesterday.
        assertEquals(31, days.getAdapter().getItemCount());
        View today = days.findViewHolderForAdapterPosition(30).itemView;
        View yesterday = days.findViewHolderForAdapterPosition(29).itemView;
        // The day label drops the leading zero: a day part of "07" becomes 7 and is shown as "7".
        assertEquals(String.valueOf(Integer.parseInt(Host.TODAY.substring(8))),
                ((TextView) today.findViewById(R.id.live_date_item_text_view)).getText().toString());
        // The record-count reply lists today with a count of 2 and has no entry for yesterday, so
        // only today shows the marker.
        assertEquals(View.VISIBLE, today.findViewById(R.id.live_date_item_image_view).getVisibility());
        assertEquals(View.INVISIBLE, yesterday.findViewById(R.id.live_date_item_image_view).getVisibility());
    }

    @Test
    public void modelWithoutPtzOrCruiseHidesThemAndFailedRecordQueryShowsMsg() {
        // A model with an empty feature list hides both the portrait and landscape ptz buttons and
        // the cruise button. With no resolution names in the model, the page shows the text
        // asserted below.
        Host.replies.put("ApiReqDevicePhysical", "{\"code\":0,\"data\":{\"data\":[]}}");
        // A non-zero code makes the page toast the reply's msg field.
        Host.replies.put("ApiReqRecordAllCount", "{\"code\":1,\"msg\":\"查询失败\"}");
        LiveActivity a = Host.openLive(Host.DEV);
        assertEquals(View.GONE, visibility(a, R.id.live_ctl2_ptz_btn));
        assertEquals(View.GONE, visibility(a, R.id.live_ctl2_land_ptz_btn));
        assertEquals(View.GONE, visibility(a, R.id.live_ctl2_cruise_btn));
        assertEquals("高清", text(a, R.id.live_ctl1_resolution_btn));
        assertEquals("查询失败", Host.toast());
    }

    @Test
    public void overlayShowsOfflineOrSleepingDevice() {
        // With connectState 0 the sleep overlay shows the offline text, while the loading overlay
        // keeps its initial text.
        LiveActivity offline = Host.openLive(dev("\"connectState\":0"));
        assertEquals(View.VISIBLE, visibility(offline, R.id.activity_live_sleep));
        assertEquals("设备已离线", text(offline, R.id.live_sleep_text_view));
        assertEquals("正在连接设备", text(offline, R.id.live_load_text_view));
        // Closes the first page before the second opens, because both pages use the same device's
        // client.
        Host.stop();
        LiveActivity asleep = Host.openLive(dev("\"sleep\":1"));
        assertEquals("设备休眠中，点击唤醒摄像机", text(asleep, R.id.live_sleep_text_view));
    }

    @Test
    public void failedConnectShowsMessageAndReloadReconnects() {
        // The client's connect then fails, so the loading overlay swaps its progress bar for the
        // reload button and shows the failure text.
        ShadowP2PClient.setOffline(CAM, true);
        LiveActivity a = Host.openLive(Host.DEV);
        Host.waitFor(() -> text(a, R.id.live_load_text_view).equals("设备已下线，请检查设备是否联网"));
        assertEquals(View.VISIBLE, visibility(a, R.id.live_load_img_btn));
        assertEquals(View.GONE, visibility(a, R.id.live_load_pro_bar));

        ShadowP2PClient.setOffline(CAM, false);
        // Reloading resets the text at once, and the overlay disappears only after the reconnect
        // succeeds in the background.
        Host.click(a, R.id.live_load_img_btn);
        assertEquals("正在连接设备", text(a, R.id.live_load_text_view));
        Host.waitFor(() -> visibility(a, R.id.activity_live_load) == View.GONE);
    }

    @Test
    public void mediaStatesShowTheirOverlays() {
        LiveActivity a = Host.openStreaming();
        // The media-state callback is called directly with three codes. Each code sets its own
        // text, and the second code also brings back the reload button.
        a.p2pRecMediaStateClient(null, 101);
        assertEquals("直播连接中", text(a, R.id.live_load_text_view));
        assertEquals(View.VISIBLE, visibility(a, R.id.live_load_pro_bar));
        a.p2pRecMediaStateClient(null, 102);
        assertEquals("直播连接超时", text(a, R.id.live_load_text_view));
        assertEquals(View.VISIBLE, visibility(a, R.id.live_load_img_btn));
        a.p2pRecMediaStateClient(null, 103);
        assertEquals("直播连接结束", text(a, R.id.live_load_text_view));
    }

    @Test
    public void firstFrameHidesLoadingSavesCoverAndTellsFlutter() {
        Host.openStreaming();
        // The first decoded frame has been drawn to the screen attached in Host.openLive, so the
        // picture is no longer all black.
        assertNotEquals(Color.BLACK, Phone.pictureColor());
        // Exactly one cover image is written for the device, under the app's flutter data folder.
        File[] covers = new File(RuntimeEnvironment.getApplication().getDataDir(), "app_flutter/cover/" + CAM).listFiles();
        assertEquals(1, covers.length);
        Host.waitFor(() -> Host.flutterEvents.contains(Host.map("isFirstSnap", CAM)));
    }

    @Test
    public void soundPlaysOnlyWhileOn() {
        LiveActivity a = Host.openStreaming();
        // Waits first, so the zero check proves that no sound plays while the voice button is
        // still off.
        pass(300);
        assertEquals(0, Phone.soundBytes());
        Host.click(a, R.id.live_ctl1_voice_btn);
        // The icon changes to device_live_voice_n when sound turns on, and back to
        // device_live_voice_s when it turns off.
        assertEquals(R.mipmap.device_live_voice_n, icon(a, R.id.live_ctl1_voice_btn));
        Host.waitFor(() -> Phone.soundBytes() > 0);
        Host.click(a, R.id.live_ctl1_voice_btn);
        assertEquals(R.mipmap.device_live_voice_s, icon(a, R.id.live_ctl1_voice_btn));
        assertStopped(Phone::soundBytes);
    }

    @Test
    public void talkSendsMicrophoneOnlyWhileOn() {
        // The portrait and landscape speak buttons share one talk state. The test turns talk on
        // with one button, checks the other button's icon, and then turns talk off with the other
        // button.
        LiveActivity a = Host.openStreaming();
        pass(300);
        assertEquals(0, ShadowP2PClient.talkBytes(CAM));
        Host.click(a, R.id.live_ctl2_speak_btn);
        assertEquals("对讲已开启", Host.toast());
        assertEquals(R.mipmap.device_live_speak_s, icon(a, R.id.live_ctl2_land_speak_btn));
        Host.waitFor(() -> ShadowP2PClient.talkBytes(CAM) > 0);
        Host.click(a, R.id.live_ctl2_land_speak_btn);
        assertEquals("对讲已关闭", Host.toast());
        assertEquals(R.mipmap.device_live_speak, icon(a, R.id.live_ctl2_speak_btn));
        assertStopped(() -> ShadowP2PClient.talkBytes(CAM));
    }

    @Test
    public void mirrorAndFlipToggleAndSendVideoPara() {
        // ATT starts with mirror 1 and flip 0. Each toggle sends the whole video_para: mirror 1
        // becomes 0 and gives {mirror 0, flip 0}. The flip toggle then keeps that mirror value,
        // giving {mirror 0, flip 1}.
        LiveActivity a = Host.openStreaming();
        Host.click(a, R.id.live_ctl1_mirror_btn);
        assertEquals(R.mipmap.device_live_mirror_n, icon(a, R.id.live_ctl1_mirror_btn));
        assertEquals(Host.map("mirror", 0, "flip", 0), arg("ApiReqMirrorSet", "video_para"));
        assertEquals(CAM, arg("ApiReqMirrorSet", "udid"));
        assertEquals("设置成功", Host.toast());
        Host.click(a, R.id.live_ctl1_flip_btn);
        assertEquals(R.mipmap.device_live_flip_s, icon(a, R.id.live_ctl1_flip_btn));
        assertEquals(Host.map("mirror", 0, "flip", 1), arg("ApiReqFlipSet", "video_para"));
    }

    @Test
    public void pickerShowsChoiceSendsItOrClosesUnchanged() {
        LiveActivity a = Host.openStreaming();
        // The night-vision and resolution pickers share one panel whose title and button labels
        // change. The current choice is highlighted: ATT's night mode 2 colours the close button
        // 0xFFA6D2FF and leaves the open button white.
        Host.click(a, R.id.live_ctl1_night_btn);
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_ctl_night));
        assertEquals("夜视", text(a, R.id.activity_live_ctl_night_title));
        assertEquals(0xFFA6D2FF, ((Button) a.findViewById(R.id.activity_live_ctl_night_close)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) a.findViewById(R.id.activity_live_ctl_night_open)).getCurrentTextColor());
        Host.click(a, R.id.activity_live_ctl_night_open);
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl_night));
        assertEquals("开启", text(a, R.id.live_ctl1_night_btn));
        // Picking the open button sends mode 1 and keeps ATT's light value of 0.
        assertEquals(Host.map("mode", 1, "light", 0), arg("ApiReqNightVisionSet", "night_vision"));

        Host.click(a, R.id.live_ctl1_resolution_btn);
        assertEquals("画质", text(a, R.id.activity_live_ctl_night_title));
        assertEquals("高清", text(a, R.id.activity_live_ctl_night_close));
        // Tapping the panel's backdrop closes it without a request and leaves the label unchanged.
        Host.click(a, R.id.activity_live_ctl_night);
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl_night));
        assertNull(Host.lastCall("ApiReqResolutionSet"));
        assertEquals("标清", text(a, R.id.live_ctl1_resolution_btn));
        Host.click(a, R.id.live_ctl1_resolution_btn);
        // In the resolution picker, the close button carries the name for key 2, so picking it
        // sends resolution 2.
        Host.click(a, R.id.activity_live_ctl_night_close);
        assertEquals(2, arg("ApiReqResolutionSet", "resolution"));
        assertEquals("高清", text(a, R.id.live_ctl1_resolution_btn));
    }

    @Test
    public void zoomTurnsLandscapeAndBackReturns() {
        LiveActivity a = Host.openStreaming();
        // Zoom switches to landscape, swaps the portrait navigation bar for the landscape one and
        // shows the landscape control row.
        Host.click(a, R.id.live_ctl1_zoom_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, visibility(a, R.id.activity_live_navi));
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_navi_land));
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_ctl2_land));
        Host.click(a, R.id.live_navi_land_back);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_navi));
        Host.click(a, R.id.live_ctl1_zoom_btn);
        // While the page is in landscape, back returns it to portrait instead of finishing the
        // page.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl2_land));
        assertFalse(a.isFinishing());
    }

    @Test
    public void snapshotsGoToTheAlbum() {
        LiveActivity a = Host.openStreaming();
        Host.click(a, R.id.live_ctl2_snap_btn);
        assertEquals("截图已保存在系统相册", Host.toast());
        Host.click(a, R.id.live_ctl2_land_snap_btn);
        assertEquals("截图已保存在系统相册", Host.toast());
        // Each snapshot, one from the portrait button and one from the landscape button, inserts
        // one row through the content resolver.
        assertEquals(2, shadowOf(a.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void recordingRefusesEarlyStopEndsAtThirtySecondsAndMerges() throws Exception {
        LiveActivity a = Host.openStreaming();
        // Recording turns on the landscape record button's icon as well. Stopping it right away is
        // refused with the minimum-length toast, and recording continues.
        Host.click(a, R.id.live_ctl2_record_btn);
        assertEquals(R.mipmap.device_live_record_s, icon(a, R.id.live_ctl2_land_record_btn));
        Host.click(a, R.id.live_ctl2_land_record_btn);
        assertEquals("录像时长要大于5s", Host.toast());
        // RecordTemp holds one video file and one audio file. The order of listFiles is not fixed,
        // so the wait requires both to have data.
        File[] written = new File(a.getCacheDir(), "RecordTemp").listFiles();
        Host.waitFor(() -> written[0].length() > 0 && written[1].length() > 0);
        // Moving the looper clock 30 s ahead fires the page's time limit. That ends the recording
        // and sends MergeVideoAndAudio with the two file paths.
        Host.idleFor(30000);
        File video = new File((String) arg("MergeVideoAndAudio", "vPath"));
        File audio = new File((String) arg("MergeVideoAndAudio", "aPath"));
        byte[] v = Files.readAllBytes(video.toPath());
        byte[] s = Files.readAllBytes(audio.toPath());
        // Checks fixed leading bytes of each file, so both files hold the written stream data and
        // not just their size.
        assertEquals(0x67, v[4]);
        assertEquals((byte) 0xFF, s[0]);
        assertEquals("录像已保存到手机相册，最大时长为30s", Host.toast());
        assertEquals(R.mipmap.device_live_record, icon(a, R.id.live_ctl2_record_btn));
        assertTrue(a.findViewById(R.id.live_ctl2_record_btn).isEnabled());
    }

    @Test
    public void discSendsMoveOrResetOnPressAndStopOnRelease() {
        LiveActivity a = Host.openStreaming();
        Host.click(a, R.id.live_ctl2_ptz_btn);
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_ctl_ptz));
        View disc = ((ViewGroup) a.findViewById(R.id.activity_live_ctl_ptz)).getChildAt(0);
        touch(disc, MotionEvent.ACTION_DOWN, 0.1f, 0.6f);
        Host.waitFor(() -> ShadowP2PClient.motion(CAM) == 3);
        touch(disc, MotionEvent.ACTION_UP, 0.1f, 0.6f);
        Host.waitFor(() -> ShadowP2PClient.motion(CAM) == 0);
        touch(disc, MotionEvent.ACTION_DOWN, 0, 0);
        Host.waitFor(() -> ShadowP2PClient.motion(CAM) == 1);

        Host.click(a, R.id.live_ctl1_zoom_btn);
        Host.click(a, R.id.live_ctl2_land_ptz_btn);
        View landDisc = ((ViewGroup) a.findViewById(R.id.activity_live_ctl_ptz_land)).getChildAt(0);
        touch(landDisc, MotionEvent.ACTION_DOWN, -0.6f, 0.1f);
        Host.waitFor(() -> ShadowP2PClient.motion(CAM) == 4);
    }

    @Test
    public void cruiseSwitchesExcludeEachOtherAndStateIsReadOnConnect() {
        LiveActivity a = Host.openStreaming();
        // Turning on one cruise direction turns the other switch off, and each switch sends its
        // direction to the camera: 1 for horizontal, 2 for vertical, 0 to stop.
        Host.click(a, R.id.live_ctl2_cruise_btn);
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_ctl_cruise));
        Switch horizontal = a.findViewById(R.id.live_ctl_cruise_h_switch);
        Switch vertical = a.findViewById(R.id.live_ctl_cruise_v_switch);
        horizontal.performClick();
        Host.waitFor(() -> "已开启水平巡航".equals(Host.toast()));
        assertEquals(1, ShadowP2PClient.cruiseDirect(CAM));
        vertical.performClick();
        assertFalse(horizontal.isChecked());
        Host.waitFor(() -> "已开启垂直巡航".equals(Host.toast()));
        assertEquals(2, ShadowP2PClient.cruiseDirect(CAM));
        // Opening the ptz panel closes the cruise panel.
        Host.click(a, R.id.live_ctl2_ptz_btn);
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl_cruise));

        Host.stop();
        LiveActivity again = Host.openStreaming();
        // The reopened page reads the camera's cruise state after it connects, and the wait gives
        // it time. The vertical switch then starts checked, and clicking it stops cruising.
        pass(300);
        Host.click(again, R.id.live_ctl2_cruise_btn);
        assertTrue(((Switch) again.findViewById(R.id.live_ctl_cruise_v_switch)).isChecked());
        again.findViewById(R.id.live_ctl_cruise_v_switch).performClick();
        Host.waitFor(() -> "已停止巡航".equals(Host.toast()));
        assertEquals(0, ShadowP2PClient.cruiseDirect(CAM));
    }

    @Test
    public void dayWithRecordsOpensRecordPageOthersToast() {
        LiveActivity a = Host.openLive(Host.DEV);
        RecyclerView days = a.findViewById(R.id.live_date_view);
        // Yesterday has no records in the reply, so tapping it only toasts.
        days.findViewHolderForAdapterPosition(29).itemView.performClick();
        assertEquals("该日期没有云存储录像，请查看其他日期", Host.toast());
        days.findViewHolderForAdapterPosition(30).itemView.performClick();
        Host.idle();
        // Today's day opens the Dart record page for result with request code 101. Building that
        // activity from the intent shows the route and its parameters.
        ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, page.requestCode);
        FlutterBoostActivity record = Robolectric.buildActivity(FlutterBoostActivity.class, page.intent).setup().get();
        assertEquals("VideoRecordPage", record.getUrl());
        assertEquals(Host.map("udid", CAM, "date", Host.TODAY), record.getUrlParams());
    }

    @Test
    public void settingsOpenWithDeviceAndItsBackToFirstClosesThePage() {
        // Settings open for result with request code 100. The page passes the raw attribute and
        // model replies through unchanged, along with its device JSON.
        LiveActivity a = Host.openLive(Host.DEV);
        Host.click(a, R.id.live_navi_more);
        Host.idle();
        ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, page.requestCode);
        FlutterBoostActivity settings = Robolectric.buildActivity(FlutterBoostActivity.class, page.intent).setup().get();
        assertEquals("DevSetPage", settings.getUrl());
        assertEquals(Host.ATT, settings.getUrlParams().get("att"));
        assertEquals(Host.PHYSICAL, settings.getUrlParams().get("phy"));
        assertTrue(((String) settings.getUrlParams().get("dev")).contains("\"udid\":\"cam-1\""));
        // A cancelled result leaves the live page open.
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_CANCELED, null); // backed out
        assertFalse(a.isFinishing());

        // Dart pops settings with backToFirst set. Settings then finishes with a result that,
        // delivered as RESULT_OK, also finishes the live page.
        DartSide.pop(settings.getUniqueId(), Host.map("backToFirst", true));
        Host.idle();
        assertTrue(settings.isFinishing());
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tappingSleepOverlayWakesTheDevice() {
        LiveActivity a = Host.openLive(dev("\"sleep\":1"));
        // Waking sends sleep 0 to Dart, hides the overlay and also posts a udid and sleep event
        // back to Flutter.
        Host.click(a, R.id.live_sleep_img_btn);
        Host.idle();
        assertEquals(0, arg("ApiReqSleepSet", "sleep"));
        assertEquals(View.GONE, visibility(a, R.id.activity_live_sleep));
        assertTrue(Host.flutterEvents.contains(Host.map("udid", CAM, "sleep", 0)));
    }

    @Test
    public void flutterEventsRenameSetLightAndSleepOrWake() {
        LiveActivity a = Host.openStreaming();
        // A Dart event renames the device and sets the night light. The next night-vision request
        // then carries light 1 together with the chosen auto mode 0.
        DartSide.sendEventToNative("eventToNative", Host.map("deviceName", "卧室", "nightVision.light", 1));
        Host.idle();
        assertEquals("卧室", text(a, R.id.live_navi_title));
        Host.click(a, R.id.live_ctl1_night_btn);
        Host.click(a, R.id.activity_live_ctl_night_auto);
        assertEquals(Host.map("mode", 0, "light", 1), arg("ApiReqNightVisionSet", "night_vision"));

        // Talk, the ptz panel and recording are all active when the sleep event arrives. Sleep
        // closes the panel, turns talk off and ends the recording, which triggers the merge call.
        Host.click(a, R.id.live_ctl2_speak_btn);
        Host.click(a, R.id.live_ctl2_ptz_btn);
        Host.click(a, R.id.live_ctl2_record_btn);
        DartSide.sendEventToNative("eventToNative", Host.map("sleep", 1));
        Host.idle();
        assertEquals("设备休眠中，点击唤醒摄像机", text(a, R.id.live_sleep_text_view));
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl_ptz));
        assertEquals(R.mipmap.device_live_speak, icon(a, R.id.live_ctl2_speak_btn));
        assertTrue(Host.lastCall("MergeVideoAndAudio") != null);
        DartSide.sendEventToNative("eventToNative", Host.map("sleep", 0));
        Host.idle();
        assertEquals(View.GONE, visibility(a, R.id.activity_live_sleep));
    }

    @Test
    public void controlsHideFiveSecondsAfterLastTouch() {
        LiveActivity a = Host.openLive(Host.DEV);
        // The looper clock moves with no touch, and the controls hide after 5 s.
        Host.idleFor(5000);
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl1));
        Host.click(a, R.id.live_bg_view);
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_ctl1));
        Host.idleFor(3000);
        // Any control touch restarts the 5 s count. So 3 s after the voice click they still show,
        // and 5 s after it they are gone.
        Host.click(a, R.id.live_ctl1_voice_btn);
        Host.idleFor(3000);
        assertEquals(View.VISIBLE, visibility(a, R.id.activity_live_ctl1));
        Host.idleFor(2000);
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl1));
        // Taps on the background toggle the controls: the first shows them and the second hides
        // them again.
        Host.click(a, R.id.live_bg_view);
        Host.click(a, R.id.live_bg_view);
        assertEquals(View.GONE, visibility(a, R.id.activity_live_ctl1));
    }

    @Test
    public void deviceChecksRefuseInOrder() {
        // Checks run in a fixed order. Offline is reported even when the device also sleeps, then
        // sleep, then a failed link.
        LiveActivity offline = Host.openLive(dev("\"connectState\":0,\"sleep\":1"));
        Host.click(offline, R.id.live_ctl1_mirror_btn);
        assertEquals("设备已离线", Host.toast());
        Host.stop();
        LiveActivity asleep = Host.openLive(dev("\"sleep\":1"));
        Host.click(asleep, R.id.live_ctl1_mirror_btn);
        assertEquals("设备休眠中，功能不可用", Host.toast());
        Host.stop();

        ShadowP2PClient.setOffline(CAM, true);
        LiveActivity linkDown = Host.openLive(Host.DEV);
        Host.waitFor(() -> visibility(linkDown, R.id.live_load_img_btn) == View.VISIBLE);
        Host.click(linkDown, R.id.live_ctl1_mirror_btn);
        assertEquals("设备已下线，请检查设备是否联网", Host.toast());
        Host.stop();

        ShadowP2PClient.setOffline(CAM, false);
        LiveActivity noStream = Host.openStreaming();
        // Stopping the stream directly on the shared client leaves the device online but without
        // video. Speak, snapshot and record then fail, while mirror, which needs no stream, still
        // succeeds.
        TIoTP2PManager.share().gatWith(CAM).stopRecVideo();
        Host.waitFor(() -> TIoTP2PManager.share().gatWith(CAM).recState == 103);
        Host.click(noStream, R.id.live_ctl2_speak_btn);
        assertEquals("对讲失败", Host.toast());
        Host.click(noStream, R.id.live_ctl2_snap_btn);
        assertEquals("截图失败", Host.toast());
        Host.click(noStream, R.id.live_ctl2_record_btn);
        assertEquals("录像失败", Host.toast());
        Host.click(noStream, R.id.live_ctl1_mirror_btn);
        assertEquals("设置成功", Host.toast());
    }

    @Test
    public void leavingStopsStreamsAndFinishesRecording() {
        LiveActivity a = Host.openStreaming();
        Host.click(a, R.id.live_ctl2_speak_btn);
        Host.click(a, R.id.live_ctl2_record_btn);
        Host.waitFor(() -> ShadowP2PClient.talkBytes(CAM) > 0);
        // Leaving while talking and recording finishes the recording with a merge call and stops
        // the microphone stream.
        Host.stop();
        assertTrue(Host.lastCall("MergeVideoAndAudio") != null);
        assertStopped(() -> ShadowP2PClient.talkBytes(CAM));
        // A connect result that arrives once the page has gone starts no stream.
        TIoTP2PManager.share().gatWith(CAM).startConnect(CAM, "127.0.0.1");
        // The second stop waits for the connect thread started by hand. The assertion below shows
        // that its result did not leave any P2P thread running.
        Host.stop();
        assertFalse(Host.p2pThreadsRunning());
    }

    @Test
    public void microphoneAskedAndCodersStartOnceSettled() {
        // Without the permission, the page asks for it with request code 104, and for 200 ms no
        // microphone data flows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        LiveActivity a = Host.openLive(Host.DEV);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(104, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        pass(200);
        assertEquals(0, Phone.microphoneBytes());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting first and then delivering the result starts the microphone, so audio capture
        // waits for the permission to be settled.
        a.onRequestPermissionsResult(104, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.waitFor(() -> Phone.microphoneBytes() > 0);
    }
}
