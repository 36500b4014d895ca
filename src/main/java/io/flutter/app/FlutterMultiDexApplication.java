/*
 * Android Application that enables multidex, starts the native P2P SDK on real devices and sets up
 * FlutterBoost. The Boost delegate maps route pushes either to native activities or to Flutter
 * containers on the cached engine. Once the engine starts, the callback hands it to EngineManager
 * and subscribes the listener to "eventToNative". That listener can pre-connect a list of device
 * uids through TIoTP2PManager. The removal handle saved at subscription is released in
 * onTerminate.
 */
package io.flutter.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.example.ssmart_flutter.EngineManager;
import com.example.ssmart_flutter.LiveActivity;
import com.example.ssmart_flutter.TestActivity;
import com.example.ssmart_flutter.Utils;
import com.idlefish.flutterboost.EventListener;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.ListenerRemover;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.quanenix.p2p.TIoTP2PClient;
import com.quanenix.p2p.TIoTP2PManager;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.List;
import java.util.Map;

public class FlutterMultiDexApplication extends Application {
    private static final String TAG = "Application";

    /**
     * Acts only on "eventToNative" messages that carry a "preload" key, reading host and uidList
     * with unchecked casts. Each uid connects inside its own try, so one uid failing is printed
     * and the loop goes on to the rest.
     */
    private final EventListener listener = (key, args) -> {
        Log.i(TAG, " listener key: " + key + " arg: " + args);
        if (key.equals("eventToNative")) {
            if (args.containsKey("preload")) {
                String host = (String)args.get("host");
                List<String> list = (List<String>) args.get("uidList");
                for (String uid:list) {
                    try
                    {
                        TIoTP2PManager.share().gatWith(uid).startConnect(uid, host);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private ListenerRemover mRemover;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded before any app code runs.
        MultiDex.install(this);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // On emulators the native SDK is neither initialised nor given a log setup. The live route
        // below is blocked by the same check.
        if (!Utils.isEmulator()) {
            TIoTP2PClient.initSdk();
            TIoTP2PClient.setLog(0, null,  0);
        }
        FlutterBoostDelegate delegate = new FlutterBoostDelegate() {
                                        @Override
                                        public void pushNativeRoute(FlutterBoostRouteOptions options) {
                                            // The current Boost activity is the launch context for
                                            // both native routes.
                                            Activity currentActivity = FlutterBoost.instance().currentActivity();
                                            String pageName = options.pageName();
                                            Map<String, Object> params = options.arguments();

                                            // An unmatched page name, or the live page on an
                                            // emulator, only reaches the log line below.
                                            if (pageName.equals("go2LivePage") && !Utils.isEmulator()) {
                                                Intent intent = new Intent(currentActivity, LiveActivity.class);
                                                String host = (String)params.get("host");
                                                String dev = (String)params.get("dev");
                                                intent.putExtra("host", host);
                                                intent.putExtra("dev", dev);
                                                currentActivity.startActivity(intent);
                                            }
                                            if (pageName.equals("go2TestPage")) {
                                                Intent intent = new Intent(currentActivity, TestActivity.class);
                                                // Launched for result with the requestCode from the
                                                // route options.
                                                currentActivity.startActivityForResult(intent, options.requestCode());
                                            }
                                            Log.i(TAG, "pushNativeRoute: " + pageName);
                                        }
                
                                        @Override
                                        public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                
                                            // destroyEngineWithActivity(false) keeps the shared
                                            // cached engine alive when this container closes. The
                                            // route's uniqueId, page name (as url) and arguments
                                            // pass straight through.
                                            Intent intent =
                                                    new FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class)
                                                            .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                                            .destroyEngineWithActivity(false)
                                                            .uniqueId(options.uniqueId())
                                                            .url(options.pageName())
                                                            .urlParams(options.arguments())
                                                            .build(FlutterBoost.instance().currentActivity());
                                            FlutterBoost.instance().currentActivity().startActivityForResult(intent, options.requestCode());
                                        }
                                    };

        FlutterBoost.Callback callback = new FlutterBoost.Callback() {
                                                    @Override
                                                    public void onStart(FlutterEngine engine) {
                                                        EngineManager.share().init(engine);
                                                        // mRemover is assigned only here, so it is set once
                                                        // the engine has started.
                                                        mRemover = FlutterBoost.instance().addEventListener("eventToNative", listener);
                                                    }
                                                };
        // Registers this application with the delegate and callback; the callback's onStart
        // receives the engine.
        FlutterBoost.instance().setup(this, delegate, callback);
    }

    @Override
    public void onTerminate() {
        // Unsubscribes the listener before the framework teardown. Android calls onTerminate only
        // in emulated process environments, not on production devices.
        mRemover.remove();
        super.onTerminate();
    }
}
