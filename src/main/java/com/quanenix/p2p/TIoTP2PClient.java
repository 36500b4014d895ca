/*
 * Wraps one native P2P SDK handle so an app can connect to a device, receive video and audio
 * frames, open a talk channel and send commands. Each public start or stop call spawns a worker
 * thread. Connects and stops serialize on connectLock, and talk open and close serialize on
 * audioSendLock. Each receive runnable is synchronized on itself, so a second run of the same
 * stream waits for the earlier loop to return. Workers post results to mainHandler, which updates
 * recState, the send flags and isOnline before forwarding them to the registered
 * TIoTP2PClientCallBack, while frame data is handed over directly on the receive threads.
 */
package com.quanenix.p2p;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenlevex.p2p.FrameData;
import com.fenlevex.p2p.P2PClient;
import com.fenlevex.p2p.Response;
import com.fenlevex.p2p.Url;

public class TIoTP2PClient {
    /**
     * Set by TIoTP2PManager.gatWith and matched there with equals; startConnect takes its own udid
     * argument and does not read this field.
     */
    public String udid;
    private static final String TAG = "TIoTP2PClient";
    /**
     * Message ids for mainHandler: the 100x ids carry results and stream states from the receive
     * threads, the 200x ids carry talk and send open results.
     */
    private static final int MSG_ID_REC_VIDEO_FLAG = 1001;
    private static final int MSG_ID_REC_AUDIO_FLAG = 1002;
    /**
     * The four state ids each map to one recState value, and handleMessage fires
     * p2pRecMediaStateClient only when the state changes, so the video loop may post one on every
     * iteration.
     */
    private static final int MSG_ID_REC_MEDIA_STATE_NORMAL = 1003;
    private static final int MSG_ID_REC_MEDIA_STATE_LOADING = 1004;
    private static final int MSG_ID_REC_MEDIA_STATE_TIMEOUT = 1005;
    private static final int MSG_ID_REC_MEDIA_STATE_END = 1006;

    private static final int MSG_ID_SEND_VIDEO_FLAG = 2001;
    private static final int MSG_ID_SEND_AUDIO_FLAG = 2002;

    /**
     * Static, so initSdk and setLog reach the SDK once per process however many clients exist.
     */
    private static boolean isInit = false;
    private static boolean isSetLog = false;
    /**
     * Written only on the main thread in toConnectResult: true after a connect whose rst is 0,
     * false after any failed connect or any stop.
     */
    public boolean isOnline = false;
    /**
     * Handle read by every native wrapper below; holds the Java default 0 until the first connect
     * stores a handle, and stopConnect resets it to -1.
     */
    private int mHandle;

    /**
     * Last stream state posted by the video receive thread; changed only inside mainHandler.
     */
    public int recState = TIoTP2PResult.REC_MEDIA_END;
    private TIoTP2PClientCallBack mClientCallBack;

    /**
     * Monitor shared by StartConnectRunnable and StopConnectRunnable, so connects and stops run
     * one at a time in the order their threads acquire it.
     */
    private final SyncLock connectLock = new SyncLock();
    /**
     * One stop runnable is reused by every stopConnect thread, since its run keeps no state of its
     * own.
     */
    private final StopConnectRunnable mStopConRun = new StopConnectRunnable();

    /**
     * volatile because start and stop write it from the caller's thread while the receive loop
     * reads it every iteration; clearing it, by stopRecVideo or by a failed open, is what ends the
     * loop.
     */
    private volatile boolean recVideoFlag = false;
    /**
     * Shared runnable whose run is synchronized on itself, so a newer videoRecThread blocks until
     * the earlier loop has closed the video and returned.
     */
    private final VideoRecRunnable mVideoRecRun = new VideoRecRunnable();
    private volatile boolean recAudioFlag = false;
    private final AudioRecRunnable mAudioRecRun = new AudioRecRunnable();

    private boolean sendVideoFlag = false;
    /**
     * Both send flags are set only in mainHandler from a posted result, true only when that result
     * is 0; sendAudio checks sendAudioFlag before handing data to the SDK.
     */
    private boolean sendAudioFlag = false;
    /**
     * Keeps openTalk and closeTalk from overlapping when start and stop send are called in quick
     * succession.
     */
    private final SyncLock audioSendLock = new SyncLock();
    private final AudioStartSendRunnable mAudioStartSendRun = new AudioStartSendRunnable();
    private final AudioStopSendRunnable mAudioStopSendRun = new AudioStopSendRunnable();

    /**
     * Bound to the main looper, so every branch runs on the UI thread; msg.obj carries the SDK
     * result as a string that is parsed back to int.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String data;
                int result;
                // A parse failure or an exception thrown by a callback is caught at the end and
                // printed; any flag already assigned in that branch keeps its new value.
                switch (msg.what) {
                    case MSG_ID_REC_VIDEO_FLAG:
                        //视频接收标志(回调告知启动结果)
                        data = String.valueOf(msg.obj);
                        result = Integer.parseInt(data);
                        // The receive thread clears the flag itself when open fails, so a late
                        // result never changes the flag of a newer start or stop.
                        if (mClientCallBack != null) {
                            // isOpen is result == 0; the -1 posted after the loop ends also
                            // arrives here, reported as closed.
                            mClientCallBack.p2pRecVideoFlagClient(TIoTP2PClient.this, result == 0, result);
                        }
                        break;
                    case MSG_ID_REC_AUDIO_FLAG:
                        //音频接收标志(回调告知启动结果)
                        data = String.valueOf(msg.obj);
                        result = Integer.parseInt(data);
                        if (mClientCallBack != null) {
                            mClientCallBack.p2pRecAudioFlagClient(TIoTP2PClient.this, result == 0, result);
                        }
                        break;
                    case MSG_ID_REC_MEDIA_STATE_NORMAL:
                        //媒体流状态正常
                        if (recState != TIoTP2PResult.REC_MEDIA_NORMAL) {
                            recState = TIoTP2PResult.REC_MEDIA_NORMAL;
                            if (mClientCallBack != null) {
                                mClientCallBack.p2pRecMediaStateClient(TIoTP2PClient.this, recState);
                            }
                        }
                        break;
                    case MSG_ID_REC_MEDIA_STATE_LOADING:
                        //媒体流状态加载中
                        if (recState != TIoTP2PResult.REC_MEDIA_LOADING) {
                            recState = TIoTP2PResult.REC_MEDIA_LOADING;
                            if (mClientCallBack != null) {
                                mClientCallBack.p2pRecMediaStateClient(TIoTP2PClient.this, recState);
                            }
                        }
                        break;
                    case MSG_ID_REC_MEDIA_STATE_TIMEOUT:
                        //媒体流状态超时
                        if (recState != TIoTP2PResult.REC_MEDIA_TIMEOUT) {
                            recState = TIoTP2PResult.REC_MEDIA_TIMEOUT;
                            if (mClientCallBack != null) {
                                mClientCallBack.p2pRecMediaStateClient(TIoTP2PClient.this, recState);
                            }
                        }
                        break;
                    case MSG_ID_REC_MEDIA_STATE_END:
                        //媒体流状态结束
                        if (recState != TIoTP2PResult.REC_MEDIA_END) {
                            recState = TIoTP2PResult.REC_MEDIA_END;
                            if (mClientCallBack != null) {
                                mClientCallBack.p2pRecMediaStateClient(TIoTP2PClient.this, recState);
                            }
                        }
                        break;
                    case MSG_ID_SEND_VIDEO_FLAG:
                        //视频发送标志(回调告知启动结果)
                        data = String.valueOf(msg.obj);
                        result = Integer.parseInt(data);
                        // The send-video flag changes only here, when a MSG_ID_SEND_VIDEO_FLAG
                        // message arrives.
                        sendVideoFlag = (result == 0);
                        if (mClientCallBack != null) {
                            mClientCallBack.p2pSendVideoFlagClient(TIoTP2PClient.this, sendVideoFlag, result);
                        }
                        break;
                    case MSG_ID_SEND_AUDIO_FLAG:
                        //音频发送标志(回调告知启动结果)
                        data = String.valueOf(msg.obj);
                        result = Integer.parseInt(data);
                        // An open result of 0 enables sendAudio; the -1 posted by
                        // AudioStopSendRunnable, or any nonzero open error, leaves it false.
                        sendAudioFlag = (result == 0);
                        if (mClientCallBack != null) {
                            mClientCallBack.p2pSendAudioFlagClient(TIoTP2PClient.this, sendAudioFlag, result);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * SDK初始化
     */
    public static void initSdk() {
        // isInit is set only after both native calls return, so an exception thrown from either
        // leaves it false and a later call tries again.
        if (!isInit) {
            //初始化
            P2PClient.nativeYtSdkInit();
            //禁止自动查询
            P2PClient.nativeYtSdkStopDiscovery();
            //设置成已初始化sdk
            isInit = true;
        }
    }

    /**
     * 日志设置
     *
     * @param _level   日志输出等级
     * @param _folder  日志输出目录
     * @param _maxSize 单个日志文件的最大容量
     */
    public static void setLog(int _level, String _folder, int _maxSize) {
        // Only the first call's level, folder and size reach the SDK; later calls with other
        // values change nothing.
        if (!isSetLog)
        {
            P2PClient.nativeYtSdkSetLog(_level, _folder, _maxSize);
            isSetLog = true;
        }
    }

    /**
     * 查询sdk版本号
     *
     * @return sdk版本号
     */
    public static String sdkVersion() {
        //查询sdk版本号
        return P2PClient.nativeYtSdkVersion();
    }

    /**
     * 设置回调接口
     */
    public void setCallBack(TIoTP2PClientCallBack _client_callBack) {
        // May be null; every dispatch point checks before calling, so results that arrive while it
        // is null are dropped, not queued.
        mClientCallBack = _client_callBack;
    }

    /**
     * 开始连接
     *
     * @param udid P2P ID
     * @param addr 地址
     */
    public void startConnect(String udid, String addr) {
        try {
            // Every call starts a new thread on a runnable of its own. udid and addr are set before
            // start() so that thread reads them. connectLock makes overlapping start and stop
            // requests run one after another.
            StartConnectRunnable startConRun = new StartConnectRunnable();
            Thread startThread = new Thread(startConRun, "startConnectThread");
            startConRun.udid = udid;
            startConRun.addr = addr;
            startThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止连接
     */
    public void stopConnect() {
        try {
            // Stop does not touch recVideoFlag or recAudioFlag, so receive loops keep polling
            // until stopRecVideo or stopRecAudio is called.
            Thread stopThread = new Thread(mStopConRun, "stopConnectThread");
            stopThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始接收视频
     */
    public void startRecVideo() {
        try {
            // Set before the thread starts so the loop sees true on entry; if openVideo fails, the
            // thread clears the flag itself.
            recVideoFlag = true;
            Thread videoThread = new Thread(mVideoRecRun, "videoRecThread");
            videoThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止接收视频
     */
    public void stopRecVideo() {
        try {
            // Only clears the flag; the receive thread notices on its next iteration, then closes
            // video and posts -1 and END.
            recVideoFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始接收音频
     */
    public void startRecAudio() {
        try {
            // Same pattern as video: the flag is raised first, and a failed openAudio clears it
            // inside the thread.
            recAudioFlag = true;
            Thread audioThread = new Thread(mAudioRecRun, "audioRecThread");
            audioThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止接收音频
     */
    public void stopRecAudio() {
        try {
            // The audio thread sees this on its next poll, then closes audio and posts -1.
            recAudioFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启发送音频
     * */
    public void startSendAudio() {
        try {
            // The open result comes back asynchronously through MSG_ID_SEND_AUDIO_FLAG and
            // p2pSendAudioFlagClient; until it has been handled, sendAudio drops data.
            Thread audioStartSendThread = new Thread(mAudioStartSendRun, "audioStartSendThread");
            audioStartSendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭发送音频
     * */
    public void stopSendAudio() {
        try {
            Thread audioStopSendThread = new Thread(mAudioStopSendRun, "audioStopSendThread");
            audioStopSendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送音频
     * */
    public void sendAudio(byte[] buf, int len) {
        try {
            // Data passed before the open result reaches mainHandler, or after a stop, is dropped;
            // the return code of sendTalkData is discarded.
            if (sendAudioFlag) {
                sendTalkData(buf, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and sets isOnline. mHandle is written only by the connect and stop
     * threads, under connectLock, so a result handled late never brings back an older handle. A
     * failed connect keeps its handle there, so the next connect or stop destroys it.
     */
    private void toConnectResult(final int rst, final boolean isConnect) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: a connect with rst 0 reports (true, 0), a connect with any nonzero rst
                // reports (false, rst), and a stop reports (false, -1) because StopConnectRunnable
                // passes -1.
                try {
                    Log.e(TAG, Thread.currentThread().getName());
                    //回调
                    if (isConnect) {
                        //获取连接结果
                        if (rst == 0) {
                            //成功
                            isOnline = true;
                        } else {
                            //失败
                            isOnline = false;
                        }
                        if (null != mClientCallBack) {
                            mClientCallBack.p2pConnectClient(TIoTP2PClient.this, isOnline, rst);
                        }
                    } else {
                        //获取断开结果
                        isOnline = false;
                        //回调
                        if (null != mClientCallBack) {
                            mClientCallBack.p2pConnectClient(TIoTP2PClient.this, isOnline, rst);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送命令接口
     */
    public void sendCmd(final int cmd, final String cmdData, final CommandCallBack callBack) {
        try {
            //创建新线程
            Thread sendCmdThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //响应数据
                    Response res = new Response();
                    //发送命令
                    int rst = sendCommand(cmd, cmdData, res);
                    //回主线程
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callBack) {
                                callBack.result(rst, res.resp);
                            }
                        }
                    });
                }
            }, "sendCommandThread");
            //启动线程
            sendCmdThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 命令结果回调
     */
    public interface CommandCallBack {
        void result(int rst, String resp);
    }

    /**
     * Returns the state that StartConnectRunnable switches on: the listed HANDLE_STATE values
     * reuse the handle, and any other value makes it rebuild.
     */
    private int checkHandle() {
        int rst = P2PClient.nativeYtSdkCheckHandle(mHandle);
        Log.i(TAG, "checkHandle => handle: " + mHandle + " rst: " + rst);
        return rst;
    }

    private int createHandle(String udid_, String addr_) {
        int handle;
        //创建Url
        Url url = new Url();
        url.url = "";
        url.port = 8888;
        //创建句柄
        handle = P2PClient.nativeYtSdkCreateAddr(url, udid_, "", "admin", "", P2PClient.P2P_MODE_AUTO, addr_);
        Log.i(TAG, "createHandle => handle: " + handle + " udid: " + udid_ + " addr: " + addr_);
        return handle;
    }

    /**
     * Acts on the current mHandle, not a parameter, so callers replace mHandle only after this
     * call.
     */
    private void destroyHandle() {
        P2PClient.nativeYtSdkDestroy(mHandle);
        Log.i(TAG, "destroyHandle => handle: " + mHandle);
    }

    private int loginHandle(int _handle) {
        int rst = P2PClient.nativeYtSdkLogin(_handle, 30000);
        Log.i(TAG, "loginHandle => handle: " + _handle + " rst: " + rst);
        return rst;
    }

    private void logoutHandle() {
        P2PClient.nativeYtSdkLogout(mHandle);
        Log.i(TAG, "logoutHandle => handle: " + mHandle);
    }

    private int openVideo() {
        int rst = P2PClient.nativeYtSdkOpenVideo(mHandle, 0, 3000, 0);
        Log.i(TAG, "openVideo => handle: " + mHandle + " rst: " + rst);
        return rst;
    }

    private int closeVideo() {
        int rst = P2PClient.nativeYtSdkCloseVideo(mHandle, 3000, 0);
        Log.i(TAG, "closeVideo => handle: " + mHandle + " rst: " + rst);
        return rst;
    }

    private int openAudio() {
        int rst = P2PClient.nativeYtSdkOpenAudio(mHandle, 0, 3000, 0);
        Log.i(TAG, "openAudio => handle: " + mHandle + " rst: " + rst);
        return rst;
    }

    private int closeAudio() {
        int rst = P2PClient.nativeYtSdkCloseAudio(mHandle, 3000, 0);
        Log.i(TAG, "closeAudio => handle: " + mHandle + " rst: " + rst);
        return rst;
    }

    private int openTalk() {
        int rst = P2PClient.nativeYtSdkOpenTalk(mHandle, 3000, 0);
        Log.i(TAG, "openTalk => handle: " + mHandle + " rst: " + rst);
        return rst;
    }

    private int closeTalk() {
        int rst = P2PClient.nativeYtSdkCloseTalk(mHandle, 3000, 0);
        Log.i(TAG, "closeTalk => handle: " + mHandle + " rst: " + rst);
        return rst;
    }

    /**
     * Returns null on any nonzero SDK result, and the caller also treats a frame with dataLen 0 as
     * no data; it differs from getAudioStream only in passing 0 instead of 1 as the second
     * argument.
     */
    private FrameData getVideoStream() {
        FrameData frame = new FrameData();
        Integer type = 0;
        int rst = P2PClient.nativeYtSdkRawStreamData(mHandle, 0, frame, type, 0);
        if (rst == 0) {
            return frame;
        }
        return null;
    }

    private FrameData getAudioStream() {
        FrameData frame = new FrameData();
        Integer type = 0;
        int rst = P2PClient.nativeYtSdkRawStreamData(mHandle, 1, frame, type, 0);
        if (rst == 0) {
            return frame;
        }
        return null;
    }

    /**
     * The return code is passed up, but sendAudio ignores it.
     */
    private int sendTalkData(byte[] data, int length) {
        return P2PClient.nativeYtSdkSendTalkData(mHandle, data, length, 0);
    }

    /**
     * Blocks the calling thread until the SDK returns, which is why sendCmd runs it off the main
     * thread.
     */
    private int sendCommand(int cmd, String data, Response response) {
        int rst = P2PClient.nativeYtSdkSendCommand(mHandle, cmd, data, response, 10000);
        Log.i(TAG, "sendCommand => handle: " + mHandle + " rst: " + rst + " cmd:" + cmd + " cmdData:" + data);
        return rst;
    }

    /**
     * One instance per startConnect call. It reuses the current handle when checkHandle allows it,
     * otherwise it rebuilds the handle. If login fails with one of the listed codes, it rebuilds
     * once more and retries login once.
     */
    private class StartConnectRunnable implements Runnable {
        /**
         * Set by startConnect before the thread starts; read only when a new handle has to be
         * created.
         */
        private String udid = "", addr = "";

        @Override
        public void run() {
            try {
                synchronized (connectLock) {
                    Log.e(TAG, Thread.currentThread().getName());

                    int rst;
                    //检查链接状态
                    int chRst = checkHandle();
                    // Reuse paths log in on the current handle. A new handle is stored in mHandle
                    // at once, so a retry or a following stop acts on it.
                    int handle = mHandle;
                    // The init, connecting, online and on-reset states only log in again, and offline
                    // logs out first. Any other state destroys the handle and creates a new one.
                    switch (chRst) {
                        case TIoTP2PResult.HANDLE_STATE_INIT:
                        case TIoTP2PResult.HANDLE_STATE_CONNECTTING:
                            //重新登入
                            rst = loginHandle(handle);
                            break;
                        case TIoTP2PResult.HANDLE_STATE_ONLINE:
                            //重新登入
                            rst = loginHandle(handle);
                            break;
                        case TIoTP2PResult.HANDLE_STATE_OFFLINE:
                            //登出
                            logoutHandle();
                            //重新登入
                            rst = loginHandle(handle);
                            break;
                        case TIoTP2PResult.HANDLE_STATE_ON_RESET:
                            //重新登入
                            rst = loginHandle(handle);
                            break;
                        default:
                            //登出
                            logoutHandle();
                            //销毁句柄
                            destroyHandle();
                            //创建句柄
                            handle = createHandle(udid, addr);
                            mHandle = handle;
                            //登入
                            rst = loginHandle(handle);
                            break;
                    }
                    //登入失败时重建句柄再登入
                    switch (rst) {
                        // Example: if login on a reused handle returns CODE_TIMEOUT, the handle is
                        // logged out, destroyed and recreated and login runs once more; that
                        // second result is reported whatever it is.
                        case TIoTP2PResult.CODE_UNKNOWN:
                        case TIoTP2PResult.CODE_HANDLE_ERR:
                        case TIoTP2PResult.CODE_CANCEL_BY_USER:
                        case TIoTP2PResult.CODE_MAX_USER:
                        case TIoTP2PResult.CODE_TIMEOUT:
                        case TIoTP2PResult.CODE_LOCKED:
                            logoutHandle();
                            destroyHandle();
                            handle = createHandle(udid, addr);
                            mHandle = handle;
                            rst = loginHandle(handle);
                            break;
                        default:
                            break;
                    }
                    //连接结果回调
                    toConnectResult(rst, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs out and destroys the handle under connectLock and sets mHandle to -1. It then reports
     * rst -1, so isOnline becomes false.
     */
    private class StopConnectRunnable implements Runnable {
        @Override
        public void run() {
            try {
                synchronized (connectLock) {
                    Log.e(TAG, Thread.currentThread().getName());

                    //登出
                    logoutHandle();
                    //销毁句柄
                    destroyHandle();
                    // Reset only after destroyHandle, which reads mHandle, so the destroy acts on
                    // the handle that was in use.
                    mHandle = -1;
                    //连接结果回调
                    toConnectResult(-1, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class VideoRecRunnable implements Runnable {

        @Override
        public synchronized void run() {
            try {
                // Milliseconds since the last frame with data, counted in 30 ms sleeps and reset
                // to 0 by every good frame.
                int tempTime = 0;
                //打开视频
                int rstOpenVideo = openVideo();
                // A failed open skips the loop, but the thread still closes video and posts -1 and
                // END, so the caller always gets a closing report.
                if (rstOpenVideo != 0) {
                    recVideoFlag = false;
                }
                //通知h264相关数据的msg
                Message msgVideoRec = Message.obtain();
                msgVideoRec.what = MSG_ID_REC_VIDEO_FLAG;
                msgVideoRec.obj = String.valueOf(rstOpenVideo);
                mainHandler.sendMessage(msgVideoRec);

                //不断获取数据并回调
                FrameData frame;
                while (recVideoFlag) {
                    //获取数据帧
                    frame = getVideoStream();
                    if ((frame != null) && (frame.dataLen > 0)) {
                        tempTime = 0;
                        //回调
                        if (mClientCallBack != null) {
                            // Frame callbacks run on this receive thread, not the main thread; a
                            // slow callback delays the next poll.
                            mClientCallBack.p2pRecVideoDataClient(TIoTP2PClient.this, frame);
                        }
                    } else {
                        //等待帧率周期
                        try {
                            Thread.sleep(30); //休眠30ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        tempTime += 30;
                    }

                    // Example: after 334 empty polls tempTime is 10020, so LOADING is posted;
                    // after 1334 polls it is 40020, so TIMEOUT is posted. A timeout does not end
                    // the loop; only clearing recVideoFlag does.
                    if (tempTime > 40000) {
                        //发送状态超时
                        mainHandler.sendEmptyMessage(MSG_ID_REC_MEDIA_STATE_TIMEOUT);
                    } else if (tempTime > 10000) {
                        //发送状态加载中
                        mainHandler.sendEmptyMessage(MSG_ID_REC_MEDIA_STATE_LOADING);
                    } else {
                        //发送状态正常
                        mainHandler.sendEmptyMessage(MSG_ID_REC_MEDIA_STATE_NORMAL);
                    }
                }

                //关闭视频
                closeVideo();

                //通知h264相关数据的msg
                msgVideoRec = Message.obtain();
                // The -1 result tells the callback the stream ended. The following END message
                // moves recState to 103.
                msgVideoRec.what = MSG_ID_REC_VIDEO_FLAG;
                msgVideoRec.obj = String.valueOf(-1);
                mainHandler.sendMessage(msgVideoRec);

                //发送状态结束
                mainHandler.sendEmptyMessage(MSG_ID_REC_MEDIA_STATE_END);

                Log.e(TAG, "videoRecThread End!!!!!!!!!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AudioRecRunnable implements Runnable {

        @Override
        public synchronized void run() {
            try {
                //打开音频
                int rstOpenAudio = openAudio();
                // A failed open skips the loop, so closeAudio runs and -1 is posted right after
                // the open result.
                if (rstOpenAudio != 0) {
                    recAudioFlag = false;
                }
                //通知pcm相关数据的msg
                Message msgAudioRec = Message.obtain();
                msgAudioRec.what = MSG_ID_REC_AUDIO_FLAG;
                msgAudioRec.obj = String.valueOf(rstOpenAudio);
                mainHandler.sendMessage(msgAudioRec);

                //不断获取数据并回传
                FrameData frame;
                while (recAudioFlag) {
                    frame = getAudioStream();
                    if ((frame != null) && (frame.dataLen > 0)) {
                        //回调
                        if (null != mClientCallBack) {
                            mClientCallBack.p2pRecAudioDataClient(TIoTP2PClient.this, frame);
                        }
                    }
                }

                //关闭音频
                closeAudio();

                //通知pcm相关数据的msg
                msgAudioRec = Message.obtain();
                msgAudioRec.what = MSG_ID_REC_AUDIO_FLAG;
                msgAudioRec.obj = String.valueOf(-1);
                mainHandler.sendMessage(msgAudioRec);

                Log.e(TAG, "audioRecThread End!!!!!!!!!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AudioStartSendRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Holding audioSendLock until the result is posted keeps start and stop results in
                // the same order as the native calls.
                synchronized (audioSendLock) {
                    //开启talk
                    int rstOpenTalk = openTalk();
                    //通知talk相关数据的msg
                    Message msgAudioSend = Message.obtain();
                    msgAudioSend.what = MSG_ID_SEND_AUDIO_FLAG;
                    msgAudioSend.obj = String.valueOf(rstOpenTalk);
                    mainHandler.sendMessage(msgAudioSend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AudioStopSendRunnable implements Runnable {
        @Override
        public void run() {
            try {
                synchronized (audioSendLock) {
                    //关闭talk
                    closeTalk();

                    //通知talk相关数据的msg
                    Message msgAudioSend = Message.obtain();
                    msgAudioSend.what = MSG_ID_SEND_AUDIO_FLAG;
                    msgAudioSend.obj = String.valueOf(-1);
                    mainHandler.sendMessage(msgAudioSend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flag, state and connect callbacks arrive on the main thread; the two data callbacks arrive
     * on the receive threads.
     */
    public interface TIoTP2PClientCallBack {
        /**
         * isOnline is true only after a successful connect.
         */
        void p2pConnectClient(TIoTP2PClient client, boolean isOnline, int rst);

        /**
         * rst here is the new recState value, sent only when it differs from the previous one.
         */
        void p2pRecMediaStateClient(TIoTP2PClient client, int rst);

        void p2pRecVideoFlagClient(TIoTP2PClient client, boolean isOpen, int rst);

        void p2pRecVideoDataClient(TIoTP2PClient client, FrameData videoData);

        void p2pRecAudioFlagClient(TIoTP2PClient client, boolean isOpen, int rst);

        void p2pRecAudioDataClient(TIoTP2PClient client, FrameData audioData);

        void p2pSendVideoFlagClient(TIoTP2PClient client, boolean isSend, int rst);

        void p2pSendAudioFlagClient(TIoTP2PClient client, boolean isSend, int rst);
    }
}
