/*
 * Hosts the Flutter route named mainPage through FlutterBoost. 10 ms after creation it opens
 * LaunchActivity on top as a splash screen.
 */
package com.example.ssmart_flutter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.idlefish.flutterboost.FlutterBoostUtils;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

public class MainActivity extends FlutterBoostActivity {
    private static final String TAG = "MainActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 10 ms post runs the launch on the main thread after onCreate has returned.
        Handler h=new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this,LaunchActivity.class);
                startActivity(intent);
            }
        }, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private String uniqueId;

    @Override
    public String getUniqueId() {
        // The id is built once from the route and cached, so every call on this instance returns
        // the same id.
        if (uniqueId == null) {
            uniqueId = FlutterBoostUtils.createUniqueId(getUrl());
        }
        return uniqueId;
    }


    @Override
    public String getUrl() {
        return "mainPage";
    }
}
