/*
 * Tests the P2P layer against the shadow client: where the AV writer starts and how it counts
 * frames per second, one-time SDK setup, connect and command result codes, results that the main
 * thread handles late, and retries for offline and full cameras. Results reach the test through
 * the main looper. Some helpers run the looper until a condition holds, and others wait for a
 * result to be posted without handling it, so that a test can make a newer call before an older
 * result lands.
 */
package com.quanenix.p2p;

import static com.fenlevex.p2p.ShadowP2PClient.*;
import static com.quanenix.p2p.TIoTP2PResult.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlevex.p2p.FrameData;
import com.fenlevex.p2p.ShadowP2PClient;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class P2PRulesTest {
    @Before public void setUp() { ShadowP2PClient.reset(); }

    /**
     * A frame whose single data byte is b, so a written file can be checked byte by byte; key 1
     * marks a key frame.
     */
    private static FrameData frame(int key, int b) {
        FrameData f = new FrameData();
        f.key = key;
        f.data = new byte[]{(byte) b};
        return f;
    }

    /**
     * Runs the main looper every 10 ms until done holds, failing after 1000 rounds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits, without running it, for something posted to the main thread. */
    private static void posted() throws InterruptedException {
        // Loops in 1 ms steps while nothing is queued, so it returns as soon as a result is posted
        // but leaves that result unhandled.
        for (int i = 0; shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(1);
        }
    }

    @Test public void writerStartsAtKeyFrameAndCountsFps() throws Exception {
        TIoTAVWriter w = new TIoTAVWriter(RuntimeEnvironment.getApplication());
        w.start();
        w.stop();
        // With no frames, or less than a second of them, fps falls back to 10.
        assertEquals("10", w.fps()); // no frames
        Thread.sleep(5); // file names are the start millisecond
        w.start();
        w.appendVideo(frame(1, 0));
        w.stop();
        assertEquals("10", w.fps()); // under a second
        Thread.sleep(5);
        w.start();
        // Audio frames 20 to 29 and video frames 0 to 9 go in as pairs, audio first. Video frame 3
        // is the first key frame.
        for (int i = 0; i < 10; i++) {
            w.appendAudio(frame(0, 20 + i));
            w.appendVideo(frame(i == 3 ? 1 : 0, i));
        }
        // Keeps the recording open past one second, so fps is measured instead of falling back to
        // 10.
        Thread.sleep(1500);
        w.stop();
        assertEquals("7", w.fps()); // 7 frames from the key frame, 1 whole second
        // Video frames before key frame 3 are dropped.
        assertArrayEquals(new byte[]{3, 4, 5, 6, 7, 8, 9}, Files.readAllBytes(new File(w.vPath()).toPath()));
        // Audio 23 is appended just before key frame 3 in its pair, so it is dropped along with
        // frames 20 to 22.
        assertArrayEquals(new byte[]{24, 25, 26, 27, 28, 29}, Files.readAllBytes(new File(w.aPath()).toPath()));
    }

    @Test public void sdkSetUpOnceAndVersion() {
        for (int i = 0; i < 3; i++) {
            TIoTP2PClient.initSdk();
            TIoTP2PClient.setLog(i, null, 0);
        }
        // Three calls to initSdk and three to setLog each reach the SDK only once.
        assertEquals(1, initCount());
        assertEquals(1, setLogCount());
        assertFalse(TIoTP2PClient.sdkVersion().isEmpty());
    }

    /** Connect results as {ok, rst}; connect(null) stops. Per channel (video 0, audio 1): frames, ends. */
    private static class Client implements TIoTP2PClient.TIoTP2PClientCallBack {
        TIoTP2PClient c = new TIoTP2PClient();
        List<int[]> got = new ArrayList<>();
        AtomicIntegerArray frames = new AtomicIntegerArray(2);
        int[] ended = new int[2];

        void rec(int channel, boolean on) {
            if (channel == 0) {
                if (on) c.startRecVideo(); else c.stopRecVideo();
            } else {
                if (on) c.startRecAudio(); else c.stopRecAudio();
            }
        }

        /**
         * Registers this object as the callback, then waits for one new connect result and returns
         * it; a null did stops the connection instead.
         */
        int[] connect(String did) throws InterruptedException {
            c.setCallBack(this);
            int n = got.size();
            if (did == null) c.stopConnect(); else c.startConnect(did, "h");
            await(() -> got.size() > n);
            return got.get(n);
        }

        /**
         * -100 marks that no reply has come yet; the command's callback replaces it with the
         * result code.
         */
        int cmd(int id, String data) throws InterruptedException {
            int[] rst = {-100};
            c.sendCmd(id, data, (r, resp) -> rst[0] = r);
            await(() -> rst[0] != -100);
            return rst[0];
        }

        public void p2pConnectClient(TIoTP2PClient c, boolean ok, int r) { got.add(new int[]{ok ? 1 : 0, r}); }
        public void p2pRecMediaStateClient(TIoTP2PClient c, int r) { }
        /**
         * A flag result of -1 counts as the end of the stream on that channel.
         */
        public void p2pRecVideoFlagClient(TIoTP2PClient c, boolean b, int r) { if (r == -1) ended[0]++; }
        public void p2pRecVideoDataClient(TIoTP2PClient c, FrameData f) { frames.incrementAndGet(0); }
        public void p2pRecAudioFlagClient(TIoTP2PClient c, boolean b, int r) { if (r == -1) ended[1]++; }
        public void p2pRecAudioDataClient(TIoTP2PClient c, FrameData f) { frames.incrementAndGet(1); }
        public void p2pSendVideoFlagClient(TIoTP2PClient c, boolean b, int r) { }
        public void p2pSendAudioFlagClient(TIoTP2PClient c, boolean b, int r) { }
    }

    @Test public void goodConnectAndCommandErrors() throws Exception {
        Client a = new Client();
        assertArrayEquals(new int[]{1, CODE_OK}, a.connect("cam-a"));
        // An unknown command id gives CODE_UNSUPPORT, and a PTZ command whose data is not JSON
        // gives CODE_ARGS_ERR.
        assertEquals(CODE_UNSUPPORT, a.cmd(4242, "{}"));
        assertEquals(CODE_ARGS_ERR, a.cmd(TIoTCmdCtrl.PTZ_CONTROL_CMD, "not json"));
        a.connect(null);
        // a stop that comes before the connect's result is handled closes that connection
        int n = a.got.size();
        a.c.startConnect("cam-a", "h");
        posted();
        a.c.stopConnect();
        Thread.sleep(100); // the stop runs while the main thread is still busy
        // Both results arrive, the connect's and the stop's; after them the client is offline and
        // no handle is left open.
        await(() -> a.got.size() == n + 2);
        assertFalse(a.c.isOnline);
        assertEquals(0, handleCount());
    }

    /** A stream result that the main thread handles late changes no newer stop or start. */
    @Test public void lateStreamResultsLeaveNewerStopOrStart() throws Exception {
        Client a = new Client();
        a.connect("cam-d");
        for (int ch = 0; ch < 2; ch++) {
            int k = ch;
            a.rec(k, true);
            posted(); // the open result waits
            a.rec(k, false);
            // A stop made after the open result was posted still ends the stream exactly once.
            await(() -> a.ended[k] == 1);
            a.rec(k, true);
            int f = a.frames.get(k);
            await(() -> a.frames.get(k) > f);
            a.rec(k, false);
            Thread.sleep(200); // the loop ends and its end result waits
            a.rec(k, true);
            int g = a.frames.get(k);
            // Frames still arriving after the late end result show that the newer start survived
            // it.
            await(() -> a.frames.get(k) > g + 3);
            assertEquals(2, a.ended[k]);
            a.rec(k, false);
            // Only this stop's end is counted as the third.
            await(() -> a.ended[k] == 3);
        }
        a.connect(null);
    }

    @Test public void offlineNotRetriedMaxUserRetriedOnce() throws Exception {
        // An offline camera fails with CODE_OFFLINE after a single login, with no retry.
        setOffline("cam-b", true);
        List<Client> all = new ArrayList<>();
        all.add(new Client());
        assertArrayEquals(new int[]{0, CODE_OFFLINE}, all.get(0).connect("cam-b"));
        assertEquals(1, logins("cam-b"));
        for (int i = 1; i < 5; i++) {
            all.add(new Client());
            assertEquals(CODE_OK, all.get(i).connect("cam-c")[1]);
        }
        all.add(new Client()); // the camera's 4 places are taken
        assertArrayEquals(new int[]{0, CODE_MAX_USER}, all.get(5).connect("cam-c"));
        // Four good connects log in once each, and the fifth logs in twice because CODE_MAX_USER
        // is retried once, giving 6.
        assertEquals(4 + 2, logins("cam-c"));
        for (Client c : all) c.connect(null);
        // Every client stops first, so the count covers failed and retried connects.
        assertEquals(0, handleCount()); // failed and rebuilt connects leave no handle behind
    }
}
