// Stand-in for part of FlutterBoost, which no registry serves here.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide FlutterBoost: one cached engine, the app's route delegate, the event listeners
 * of both sides and the app's live activities. Every crossing to the other side is posted to the
 * main looper.
 */
public class FlutterBoost {
    private static final String TAG = "FlutterBoost";

    private static final FlutterBoost sInstance = new FlutterBoost();

    private FlutterEngine engine;
    FlutterBoostDelegate delegate;
    private Application application;
    /** Created and not yet destroyed activities; the last one is on top. */
    final List<Activity> activities = new ArrayList<>();
    final Map<String, List<EventListener>> nativeListeners = new HashMap<>();
    final Map<String, List<EventListener>> dartListeners = new HashMap<>();

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            toTop(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            toTop(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    };

    private FlutterBoost() {
    }

    public static FlutterBoost instance() {
        return sInstance;
    }

    /**
     * Starts a run of the app in this process: the engine is made once and kept, while the
     * delegate, both sides' listeners, the tracked activities and the Dart end's method-call
     * handlers are reset. callback.onStart runs before this returns.
     */
    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(lifecycle);
        }
        this.application = application;
        this.delegate = delegate;
        activities.clear();
        nativeListeners.clear();
        dartListeners.clear();
        application.registerActivityLifecycleCallbacks(lifecycle);
        if (engine == null) {
            engine = new FlutterEngine();
            Log.i(TAG, "engine created");
        }
        engine.getDartExecutor().getBinaryMessenger().peer().clearHandlers();
        if (callback != null) {
            callback.onStart(engine);
        }
    }

    /** The activity on top, or null. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Hears DartSide.sendEventToNative for this key. */
    public ListenerRemover addEventListener(String key, EventListener listener) {
        return addListener(nativeListeners, key, listener);
    }

    /** Asks the delegate, later on the main looper, to push this Flutter page. */
    public void open(final FlutterBoostRouteOptions options) {
        post(() -> {
            Log.i(TAG, "pushFlutterRoute: " + options.pageName());
            delegate.pushFlutterRoute(options);
        });
    }

    /** Reaches the Dart side's listeners of this key, later on the main looper. */
    public void sendEventToFlutter(String key, Map<String, Object> args) {
        sendEvent(dartListeners, key, args);
    }

    FlutterEngine engine() {
        if (engine == null) {
            throw new IllegalStateException("FlutterBoost.setup has not run");
        }
        return engine;
    }

    private void toTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    static ListenerRemover addListener(Map<String, List<EventListener>> listeners, String key,
                                       final EventListener listener) {
        List<EventListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        list.add(listener);
        final List<EventListener> owner = list;
        return () -> owner.remove(listener);
    }

    /** Delivers to a copy of the key's listeners, so a listener may remove itself. */
    static void sendEvent(final Map<String, List<EventListener>> listeners, final String key,
                          final Map<String, Object> args) {
        post(() -> {
            List<EventListener> list = listeners.get(key);
            if (list != null) {
                for (EventListener listener : new ArrayList<>(list)) {
                    listener.onEvent(key, args);
                }
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
