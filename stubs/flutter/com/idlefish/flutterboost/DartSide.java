// Stand-in for part of FlutterBoost (its Dart side), which no registry serves here.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What a Dart app does through FlutterBoost and the engine. The start example and tests play the
 * Dart side only through this class. Everything it sends is posted to the main looper.
 */
public final class DartSide {
    private static final String TAG = "DartSide";

    private DartSide() {
    }

    /** The Dart end of the engine's wire, for MethodChannels on the Dart side. */
    public static BinaryMessenger messenger() {
        return FlutterBoost.instance().engine().getDartExecutor().getBinaryMessenger().peer();
    }

    /** Asks the app's delegate to push a native page. */
    public static void pushNativeRoute(String pageName, Map<String, Object> arguments, int requestCode) {
        final FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName(pageName)
                .arguments(arguments)
                .requestCode(requestCode)
                .build();
        FlutterBoost.post(() -> {
            Log.i(TAG, "pushNativeRoute: " + options.pageName());
            FlutterBoost.instance().delegate.pushNativeRoute(options);
        });
    }

    /** Reaches the native listeners of this key (FlutterBoost.addEventListener). */
    public static void sendEventToNative(String key, Map<String, Object> args) {
        FlutterBoost.sendEvent(FlutterBoost.instance().nativeListeners, key, args);
    }

    /** Hears FlutterBoost.sendEventToFlutter for this key. */
    public static ListenerRemover addEventListener(String key, EventListener listener) {
        return FlutterBoost.addListener(FlutterBoost.instance().dartListeners, key, listener);
    }

    /**
     * Pops the Flutter page with this unique id: its live container finishes with RESULT_OK and
     * the result as a HashMap under the extra "ActivityResult" (empty if result is null).
     */
    public static void pop(final String uniqueId, final Map<String, Object> result) {
        FlutterBoost.post(() -> {
            for (Activity activity : new ArrayList<>(FlutterBoost.instance().activities)) {
                if (activity instanceof FlutterBoostActivity && !activity.isFinishing()
                        && uniqueId.equals(((FlutterBoostActivity) activity).getUniqueId())) {
                    Intent data = new Intent();
                    data.putExtra("ActivityResult", result == null
                            ? new HashMap<String, Object>() : new HashMap<String, Object>(result));
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    Log.i(TAG, "pop: " + uniqueId);
                    return;
                }
            }
            Log.i(TAG, "pop: no live page " + uniqueId);
        });
    }
}
