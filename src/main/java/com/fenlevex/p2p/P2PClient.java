/*
 * Static JNI facade over the native YtSdk library, which is loaded when the class initialises.
 * Every method crosses into native code, and most return an int result. The create methods return
 * an int, and the per-device calls take an int did or handle as their first argument. Results come
 * back through caller-supplied objects such as ConnectionInfo, Event, Response, FrameData and
 * DiscoveryNode arrays.
 */
package com.fenlevex.p2p;

public class P2PClient {
    private static String TAG = "P2PClient";

    /**
     * Channel-selection values. The create methods take a plain int mode, so nothing here forces a
     * caller to use these constants.
     */
    public static final int P2P_MODE_UDP=0; //UDP直连通道
    public static final int P2P_MODE_TCP=1; //TCP转发通道
    public static final int P2P_MODE_AUTO=2;//自动选择通道

    static {
        // Loading in the static initializer means the first use of P2PClient throws
        // UnsatisfiedLinkError if the library is missing, and later uses fail with
        // NoClassDefFoundError.
        System.loadLibrary("YtSdk");
    }

    public native static void nativeYtSdkSetLog(int level, String logPath, int console);

    public native static void nativeYtSdkInit();
    public native static String nativeYtSdkVersion();
    public native static int nativeYtSetFenlevexDispatchServer(int uid,String addr);

    public native static int nativeYtSdkCreate(Url dpsUrl,String did,String username,String password,String encKey,int mode);
    public native static int nativeYtSdkCreateAddr(Url dpsUrl,String did,String username,String password,String encKey,int mode,String addr);
    public native static void nativeYtSdkDestroy(int did);
    public native static int nativeYtSdkLogin(int did,int flag);
    public native static void nativeYtSdkLogout(int did);
    public native static int nativeYtSdkCheckHandle(int did);
    public native static int nativeYtSdkConnectionInfo(int handle, ConnectionInfo connInfo);
    /**
     * The caller allocates the Event and passes it in; only its public id and data fields are
     * there for the native side to write.
     */
    public native static int nativeYtSdkGetEvent(int did, Event event);

    public native static int nativeYtSdkSendCommand(int did, int cmdId, String req,Response resp,int timeout);

    public native static int nativeYtSdkStreamCallback(int did, StreamCallback cb, int pbChannel, int flag);

    public native static int nativeYtSdkOpenVideo(int did, int pbChannel, int devChannel, int flag);
    public native static int nativeYtSdkCloseVideo(int did, int pbChannel,int flag);

    public native static int nativeYtSdkOpenAudio(int did, int pbChannel, int devChannel, int flag);
    public native static int nativeYtSdkCloseAudio(int did, int pbChannel,int flag);

    public native static int nativeYtSdkOpenTalk(int did, int pbChannel, int flag);
    public native static int nativeYtSdkCloseTalk(int did, int pbChannel,int flag);

    public native static int nativeYtSdkSendTalkData(int did, byte[] samples,int len,int ch);

    public native static int nativeYtSdkStreamData(int handle, int channel, FrameData frameData, Integer intResult, int mode,int flag);
    public native static int nativeYtSdkRawStreamData(int handle, int channel, FrameData frameData, Integer intResult, int flag);


    /**
     * The caller creates and sizes the DiscoveryNode array before the call.
     */
    public native static int nativeYtSdkDiscovery(DiscoveryNode[] result, int timeout);
    public native static void nativeYtSdkRestartDiscovery();
    public native static void nativeYtSdkStopDiscovery();

}
