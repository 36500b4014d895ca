// Stand-in for the native P2P library YtSdk and the camera behind it, which cannot be had here.
// It answers only the natives that com.quanenix.p2p.TIoTP2PClient calls, with the codes of
// TIoTP2PResult, and plays one camera per device id: login sessions, PTZ state, H.264 video and
// AAC audio paced in real time, and the talk audio it receives.
package com.fenlevex.p2p;

import static com.quanenix.p2p.TIoTP2PResult.*;

import android.util.Log;

import com.quanenix.p2p.TIoTCmdCtrl;
import com.quanenix.p2p.TIoTCmdPtz;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is guarded by the class monitor: the calls are synchronized static methods, except
 * nativeYtSdkRawStreamData, which must not hold it while it waits for the next frame.
 */
@Implements(P2PClient.class)
public class ShadowP2PClient {
    private static final String TAG = "ShadowP2PClient";

    /** What createHandle passes; anything else is a wrong account. */
    private static final String USERNAME = "";
    private static final String PASSWORD = "admin";
    private static final int MAX_SESSIONS = 4;

    private static final int VIDEO_W = 1280;
    private static final int VIDEO_H = 720;
    private static final int VIDEO_FPS = 20;
    private static final long VIDEO_PERIOD_MS = 1000 / VIDEO_FPS;
    private static final int KEY_INTERVAL = 40;
    private static final int AUDIO_RATE = 16000;
    private static final long AUDIO_PERIOD_MS = 1024 * 1000 / AUDIO_RATE; // 64 ms per AAC frame
    private static final long CLOSED_WAIT_MS = 30;

    private static final byte[] START_CODE = {0, 0, 0, 1};
    // Baseline profile, level 3.1, 1280x720 (80x45 macroblocks), frames only, no VUI.
    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0xDA, 0x01, 0x40, 0x16, (byte) 0xE4};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    private static int initCount = 0;
    private static int setLogCount = 0;
    private static int nextHandle = 1;
    private static final Map<Integer, Handle> handles = new HashMap<>();
    private static final Map<String, Camera> cameras = new HashMap<>();

    /** The camera of one device id, shared by every handle made for it. */
    private static class Camera {
        int cruiseDirect = 0;
        int motion = TIoTCmdPtz.STOP;
        long talkBytes = 0;
        boolean offline = false;
        int logins = 0;
    }

    private static class Handle {
        final String did, username, password;
        int state = HANDLE_STATE_INIT;
        boolean loggedIn = false;
        Stream video, audio;
        boolean talk = false;

        Handle(String did, String username, String password) {
            this.did = did;
            this.username = username;
            this.password = password;
        }
    }

    private static class Stream {
        final long openedAt = System.nanoTime();
        int seq = 0;
        boolean closed = false;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // No System.loadLibrary("YtSdk"): there is no library to load.
    }

    @Implementation
    protected static synchronized void nativeYtSdkInit() {
        initCount++;
        Log.i(TAG, "init: " + initCount);
    }

    @Implementation
    protected static void nativeYtSdkStopDiscovery() {
        Log.i(TAG, "stopDiscovery");
    }

    @Implementation
    protected static synchronized void nativeYtSdkSetLog(int level, String logPath, int console) {
        setLogCount++;
        Log.i(TAG, "setLog level: " + level + " path: " + logPath + " console: " + console);
    }

    @Implementation
    protected static String nativeYtSdkVersion() {
        return "YtSdk stand-in 1.0.0";
    }

    @Implementation
    protected static synchronized int nativeYtSdkCreateAddr(Url dpsUrl, String did, String username,
            String password, String encKey, int mode, String addr) {
        int handle = nextHandle++;
        handles.put(handle, new Handle(did, username, password));
        Log.i(TAG, "create => handle: " + handle + " did: " + did + " addr: " + addr);
        return handle;
    }

    @Implementation
    protected static synchronized int nativeYtSdkCheckHandle(int did) {
        Handle h = handles.get(did);
        return h == null ? HANDLE_STATE_INVALID_HANDLE : h.state;
    }

    @Implementation
    protected static synchronized int nativeYtSdkLogin(int did, int flag) {
        Handle h = handles.get(did);
        int rst;
        if (h == null) {
            rst = CODE_HANDLE_ERR;
        } else if (h.did == null || h.did.isEmpty()) {
            rst = CODE_ARGS_ERR;
            endSession(h, HANDLE_STATE_UNKNOWN);
        } else {
            Camera cam = camera(h.did);
            cam.logins++;
            if (!USERNAME.equals(h.username) || !PASSWORD.equals(h.password)) {
                rst = CODE_USR_OR_PWD_ERR;
                endSession(h, HANDLE_STATE_USR_OR_PWD_ERR);
            } else if (cam.offline) {
                rst = CODE_OFFLINE;
                endSession(h, HANDLE_STATE_OFFLINE);
            } else if (!h.loggedIn && sessions(h.did) >= MAX_SESSIONS) {
                rst = CODE_MAX_USER;
                endSession(h, HANDLE_STATE_MAX_USERS);
            } else {
                rst = CODE_OK;
                h.loggedIn = true;
                h.state = HANDLE_STATE_ONLINE;
            }
        }
        Log.i(TAG, "login => handle: " + did + " rst: " + rst);
        return rst;
    }

    @Implementation
    protected static synchronized void nativeYtSdkLogout(int did) {
        Handle h = handles.get(did);
        if (h != null) endSession(h, HANDLE_STATE_OFFLINE);
    }

    @Implementation
    protected static synchronized void nativeYtSdkDestroy(int did) {
        Handle h = handles.remove(did);
        if (h != null) endSession(h, HANDLE_STATE_INVALID_HANDLE);
    }

    @Implementation
    protected static int nativeYtSdkOpenVideo(int did, int pbChannel, int devChannel, int flag) {
        return media(did, 0, true);
    }

    @Implementation
    protected static int nativeYtSdkCloseVideo(int did, int pbChannel, int flag) {
        return media(did, 0, false);
    }

    @Implementation
    protected static int nativeYtSdkOpenAudio(int did, int pbChannel, int devChannel, int flag) {
        return media(did, 1, true);
    }

    @Implementation
    protected static int nativeYtSdkCloseAudio(int did, int pbChannel, int flag) {
        return media(did, 1, false);
    }

    @Implementation
    protected static int nativeYtSdkOpenTalk(int did, int pbChannel, int flag) {
        return media(did, 2, true);
    }

    @Implementation
    protected static int nativeYtSdkCloseTalk(int did, int pbChannel, int flag) {
        return media(did, 2, false);
    }

    @Implementation
    protected static synchronized int nativeYtSdkSendTalkData(int did, byte[] samples, int len, int ch) {
        Handle h = online(did);
        if (h == null) return CODE_HANDLE_ERR;
        if (!h.talk) return CODE_FAIL;
        if (samples == null || len < 0 || len > samples.length) return CODE_ARGS_ERR;
        camera(h.did).talkBytes += len;
        return CODE_OK;
    }

    /**
     * Blocks until the next frame of the open stream is due, then fills frameData. A closed or
     * unknown stream waits CLOSED_WAIT_MS and returns nonzero with frameData untouched.
     * intResult is a boxed Integer and cannot carry anything back, so it is left alone.
     */
    @Implementation
    protected static int nativeYtSdkRawStreamData(int handle, int channel, FrameData frameData,
            Integer intResult, int flag) {
        if (frameData == null) return CODE_ARGS_ERR;
        long period = channel == 0 ? VIDEO_PERIOD_MS : AUDIO_PERIOD_MS;
        Stream s = null;
        int seq = 0;
        long waitMs = 0;
        int closedCode = CODE_FAIL;
        synchronized (ShadowP2PClient.class) {
            Handle h = online(handle);
            if (h == null) {
                closedCode = CODE_HANDLE_ERR;
            } else if (channel == 0 || channel == 1) {
                s = channel == 0 ? h.video : h.audio;
            } else {
                closedCode = CODE_ARGS_ERR;
            }
            if (s != null) {
                seq = s.seq++;
                waitMs = seq * period - (System.nanoTime() - s.openedAt) / 1000000L;
            }
        }
        if (s == null) {
            pause(CLOSED_WAIT_MS);
            return closedCode;
        }
        // At most one period: a reader that fell behind catches up, and a clock that does not
        // move cannot hold it for long.
        if (waitMs > 0) pause(Math.min(waitMs, period));
        synchronized (ShadowP2PClient.class) {
            if (s.closed) return CODE_FAIL;
        }
        if (channel == 0) {
            fillVideo(frameData, seq);
        } else {
            fillAudio(frameData, seq);
        }
        return CODE_OK;
    }

    @Implementation
    protected static synchronized int nativeYtSdkSendCommand(int did, int cmdId, String req, Response resp,
            int timeout) {
        Handle h = online(did);
        int rst;
        String answer = null;
        if (h == null) {
            rst = CODE_HANDLE_ERR;
        } else if (cmdId == TIoTCmdCtrl.PTZ_GET_PARAM) {
            rst = CODE_OK;
            answer = "{\"cruise_direct\":" + camera(h.did).cruiseDirect + "}";
        } else if (cmdId == TIoTCmdCtrl.PTZ_CONTROL_CMD) {
            Camera cam = camera(h.did);
            rst = ptzControl(cam, req);
            if (rst == CODE_OK) {
                answer = "{\"motion\":" + cam.motion + ",\"cruise_direct\":" + cam.cruiseDirect + "}";
            }
        } else {
            rst = CODE_UNSUPPORT;
        }
        if (resp != null && answer != null) resp.resp = answer;
        Log.i(TAG, "sendCommand => handle: " + did + " cmd: " + cmdId + " req: " + req + " rst: " + rst
                + " resp: " + answer);
        return rst;
    }

    // ---- for tests ----

    public static synchronized int initCount() {
        return initCount;
    }

    public static synchronized int setLogCount() {
        return setLogCount;
    }

    /** An offline camera refuses logins and drops the sessions it has. */
    public static synchronized void setOffline(String did, boolean offline) {
        camera(did).offline = offline;
        if (!offline) return;
        for (Handle h : handles.values()) {
            if (h.loggedIn && did != null && did.equals(h.did)) endSession(h, HANDLE_STATE_OFFLINE);
        }
    }

    public static synchronized long talkBytes(String did) {
        return peek(did).talkBytes;
    }

    public static synchronized int motion(String did) {
        return peek(did).motion;
    }

    public static synchronized int cruiseDirect(String did) {
        return peek(did).cruiseDirect;
    }

    /** Handles made and not yet destroyed. */
    public static synchronized int handleCount() {
        return handles.size();
    }

    /** Login attempts on handles of did, failed ones included. */
    public static synchronized int logins(String did) {
        return peek(did).logins;
    }

    /**
     * Forgets all handles and cameras. The init and setLog counters stay, and handle numbers keep
     * counting up, so a handle still held by a client from before is never given out again.
     */
    public static synchronized void reset() {
        for (Handle h : handles.values()) endSession(h, HANDLE_STATE_INVALID_HANDLE);
        handles.clear();
        cameras.clear();
    }

    // ---- inside the camera (callers hold the class monitor) ----

    private static Camera camera(String did) {
        Camera cam = cameras.get(did);
        if (cam == null) {
            cam = new Camera();
            cameras.put(did, cam);
        }
        return cam;
    }

    /** The camera of did, or a fresh one (not kept) if none was made yet. */
    private static Camera peek(String did) {
        Camera cam = cameras.get(did);
        return cam == null ? new Camera() : cam;
    }

    private static Handle online(int handle) {
        Handle h = handles.get(handle);
        return h != null && h.loggedIn ? h : null;
    }

    private static int sessions(String did) {
        int n = 0;
        for (Handle h : handles.values()) {
            if (h.loggedIn && did.equals(h.did)) n++;
        }
        return n;
    }

    /** Opens or closes video (0), audio (1) or talk (2) of a logged-in handle. */
    private static synchronized int media(int handle, int what, boolean open) {
        Handle h = online(handle);
        if (h == null) return CODE_HANDLE_ERR;
        if (what == 0) {
            h.video = open ? (h.video != null ? h.video : new Stream()) : close(h.video);
        } else if (what == 1) {
            h.audio = open ? (h.audio != null ? h.audio : new Stream()) : close(h.audio);
        } else {
            h.talk = open;
        }
        return CODE_OK;
    }

    private static void endSession(Handle h, int state) {
        h.loggedIn = false;
        h.video = close(h.video);
        h.audio = close(h.audio);
        h.talk = false;
        h.state = state;
    }

    private static Stream close(Stream s) {
        if (s != null) s.closed = true;
        return null;
    }

    private static int ptzControl(Camera cam, String req) {
        try {
            JSONObject json = new JSONObject(req);
            int cmd = json.getInt("cmd");
            if (cmd >= TIoTCmdPtz.STOP && cmd <= TIoTCmdPtz.MOVE_RIGHT) {
                cam.motion = cmd;
            } else if (cmd == TIoTCmdPtz.START_CRUISE) {
                JSONObject config = json.optJSONObject("config");
                int direct = config == null ? -1 : config.optInt("cruise_direct", -1);
                if (direct != 1 && direct != 2) return CODE_ARGS_ERR;
                cam.cruiseDirect = direct;
            } else if (cmd == TIoTCmdPtz.STOP_CRUISE) {
                cam.cruiseDirect = 0;
            } else {
                return CODE_ARGS_ERR;
            }
            return CODE_OK;
        } catch (Exception e) {
            // Not JSON, or no numeric cmd.
            return CODE_ARGS_ERR;
        }
    }

    // ---- frames ----

    private static void fillVideo(FrameData f, int seq) {
        boolean key = seq % KEY_INTERVAL == 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (key) {
            out.write(START_CODE, 0, START_CODE.length);
            out.write(SPS, 0, SPS.length);
            out.write(START_CODE, 0, START_CODE.length);
            out.write(PPS, 0, PPS.length);
        }
        out.write(START_CODE, 0, START_CODE.length);
        out.write(key ? 0x65 : 0x41); // IDR slice (type 5) or non-IDR slice (type 1)
        byte[] payload = payload(seq, key ? 600 : 120);
        out.write(payload, 0, payload.length);
        f.data = out.toByteArray();
        f.dataLen = f.data.length;
        f.pts = seq * VIDEO_PERIOD_MS;
        f.channel = 0;
        f.key = key ? 1 : 0;
        f.video_w = VIDEO_W;
        f.video_h = VIDEO_H;
        f.video_frameRate = VIDEO_FPS;
    }

    private static void fillAudio(FrameData f, int seq) {
        byte[] payload = payload(seq, 24);
        int len = 7 + payload.length;
        byte[] data = new byte[len];
        // ADTS: sync 0xFFF, MPEG-4, layer 0, no CRC; profile LC (1), sampling index 8 (16 kHz),
        // channel config 1; frame length incl. header; buffer fullness 0x7FF; one raw block.
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xF1;
        data[2] = (byte) ((1 << 6) | (8 << 2));
        data[3] = (byte) ((1 << 6) | ((len >> 11) & 0x03));
        data[4] = (byte) ((len >> 3) & 0xFF);
        data[5] = (byte) (((len & 0x07) << 5) | 0x1F);
        data[6] = (byte) 0xFC;
        System.arraycopy(payload, 0, data, 7, payload.length);
        f.data = data;
        f.dataLen = len;
        f.pts = seq * AUDIO_PERIOD_MS;
        f.channel = 1;
        f.audio_samples = AUDIO_RATE;
        f.audio_channels = 1;
        f.audio_bitPerSample = 16;
    }

    /**
     * Bytes that differ per frame: the frame number in the first four (7 bits each), then a
     * pattern shifted by it. The high bit is always set, so no zero byte and no start code appear.
     */
    private static byte[] payload(int seq, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            int v = i < 4 ? seq >>> (21 - 7 * i) : seq + i * 31;
            b[i] = (byte) (0x80 | (v & 0x7F));
        }
        return b;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
