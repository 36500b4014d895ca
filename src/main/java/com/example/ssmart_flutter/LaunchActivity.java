/*
 * Shows a splash layout above the Flutter page. It closes when Flutter reports a login status or
 * after five seconds, whichever comes first.
 */
package com.example.ssmart_flutter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.idlefish.flutterboost.EventListener;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.ListenerRemover;

public class LaunchActivity extends Activity {

    private static final String TAG = "LaunchActivity";

    private ListenerRemover mRemover;

    /**
     * Only eventToNative events whose argument map holds a loginStatus key close the splash. The
     * key's value is never read.
     */
    private EventListener listener = (key, arg) -> {
        Log.i(TAG, " listener key: " + key + " arg: " + arg);
        if (key.equals("eventToNative")) {

            if (arg.containsKey("loginStatus")) {
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        getWindow().setWindowAnimations(-1);

        mRemover = FlutterBoost.instance().addEventListener("eventToNative", listener);

        Handler h = new Handler(Looper.getMainLooper());
        // Fallback close after 5000 ms, so the splash stays no longer than that even if no login
        // event arrives.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "postDelayed");
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so FlutterBoost stops delivering events to this destroyed
        // activity.
        mRemover.remove();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from closing the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
