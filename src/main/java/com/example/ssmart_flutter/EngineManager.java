/*
 * Keeps one process-wide link to a single Flutter engine and two method channels built on it. init
 * must run first. Until then invokeMethod does nothing and engine returns null. Native code calls
 * Dart on the native-to-Flutter channel and gets a String back through Callback. Calls that arrive
 * from Dart on the Flutter-to-native channel are only logged.
 */
package com.example.ssmart_flutter;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class EngineManager {
    private static final String TAG = "EngineManager";

    private static final EngineManager singleton = new EngineManager();
    private MethodChannel channel_f2n;
    private MethodChannel channel_n2f;
    private FlutterEngine mEngine;
    /**
     * These channel names must match the names the Dart side registers, or calls on either channel
     * find no handler.
     */
    private static final String CHANNEL_F2N = "channel.flutter2native";
    private static final String CHANNEL_N2F = "channel.native2flutter";

    final static public String ApiReqDevicePhysical = "ApiReqDevicePhysical";
    final static public String ApiReqDeviceAtt = "ApiReqDeviceAtt";
    final static public String ApiReqNightVisionSet = "ApiReqNightVisionSet";
    final static public String ApiReqMirrorSet = "ApiReqMirrorSet";
    final static public String ApiReqFlipSet = "ApiReqFlipSet";
    final static public String ApiReqResolutionSet = "ApiReqResolutionSet";


    final static public String MergeVideoAndAudio = "MergeVideoAndAudio";
    final static public String ApiReqSleepSet = "ApiReqSleepSet";
    final static public String ApiReqRecordAllCount = "ApiReqRecordAllCount";

    private EngineManager() {
    }

    public interface Callback {
        void result(String result);
    }

    public static EngineManager share() {
        return singleton;
    }

    public FlutterEngine engine() {
        if (mEngine != null) {
            return mEngine;
        }
        return null;
    }

    /**
     * Only the first engine is kept, and its channels are built once. Later calls leave the stored
     * engine and channels unchanged, even when they pass a different engine.
     */
    public void init(FlutterEngine engine) {
        if (mEngine == null) {
            mEngine = engine;
            channel_f2n = new MethodChannel(mEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_F2N);
            channel_n2f = new MethodChannel(mEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_N2F);
            // Logs the method name and arguments of each incoming Dart call and sends nothing back
            // through result.
            channel_f2n.setMethodCallHandler((call, result) -> {
                Log.i(TAG, " 方法：" + call.method + " 参数：" + String.valueOf(call.arguments));
            });
        }
    }


    /**
     * Does nothing, and never runs callback, when init has not been called. Otherwise callback
     * gets the Dart reply on success, and an empty string on error or when Dart does not implement
     * the method.
     */
    public void invokeMethod(String method, Object o, Callback callback) {
        if (mEngine != null) {
            channel_n2f.invokeMethod(method, o, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    Log.i(TAG, "success:" + result);
                    // The reply is cast to String, so the Dart handler is expected to return a
                    // string or null.
                    String ret = (String) result;

                    if (callback != null) {
                        callback.result(ret);
                    }
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    Log.e(TAG, "error:" + errorCode + " msg:" + errorMessage);

                    if (callback != null) {
                        callback.result("");
                    }
                }

                @Override
                public void notImplemented() {
                    Log.e(TAG, "notImplemented");

                    if (callback != null) {
                        callback.result("");
                    }
                }
            });
        }
    }


}
