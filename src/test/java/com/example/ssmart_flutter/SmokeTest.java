package com.example.ssmart_flutter;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before public void setUp() { Host.start(); }
    @After public void tearDown() { Host.stop(); }

    @Test public void opens() {
        LiveActivity a = Host.openStreaming();
        assertEquals("客厅", ((TextView) a.findViewById(R.id.live_navi_title)).getText().toString());
    }
}
