package com.example.ssmart_flutter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Native test page opened by the go2TestPage route for a result; the caller gets RESULT_OK when
 * it closes.
 */
public class TestActivity extends Activity {

    private static final String TAG = "TestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        TextView textView = new TextView(this);
        textView.setText("测试页面");
        setContentView(textView);
        setResult(RESULT_OK);
    }
}
