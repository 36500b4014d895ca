/*
 * Device-side JNI entry points into the same YtSdk library. Init takes the key, identity,
 * credentials, server address and device name/version, plus an untyped Object arg. The nested
 * interface lists the device's hooks for user login and logout per handle, device info lookup,
 * media open/close status, and talk audio and on/off.
 */
package com.fenlevex.p2p;

public class P2PServer {
    private static String TAG = "P2PServer";
    static {
        // Same library name as P2PClient; the JVM ignores a repeat loadLibrary of an already
        // loaded library in the same class loader.
        System.loadLibrary("YtSdk");
    }

    public interface P2PServerCallBack {
        int yt_usr_login(int handle);
        int yt_usr_logout(int handle);
        String yt_get_dev_info(int id);
        void yt_media_opt(int handle, int channel, int stream, int status);
        int yt_talk_cb(byte[] pcmData, int pcmDataLength);
        int yt_talk_opt(int onOff);
    }

    public native static int nativeYtSdkInit(String rsaPrivateKey, String uid, String username, String password, String ServerAddr, int ServerPort, String DevName, String DevVersion,Object arg);
    public native static void nativeYtWriteFrameData(int len, byte[] bytes, int type);
    public native static int nativeYtDoorBelldown();
}
