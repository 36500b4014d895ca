/*
 * Robolectric tests of the Utils helpers and TransManager: month lengths, P2P error texts, the
 * JSON fallback, cover saving, the Wi-Fi name and the listener that supplies the main activity.
 */
package com.example.ssmart_flutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test public void daysOfMonth() {
        // Each case is {year, month, expected days}: 2000 is a leap year because it divides by
        // 400, 1900 is not because it divides only by 100, and month 13 gives 0.
        int[][] cases = {{2023, 1, 31}, {2023, 12, 31}, {2023, 4, 30}, {2023, 11, 30}, {2000, 2, 29},
                {1900, 2, 28}, {2024, 2, 29}, {2023, 2, 28}, {2023, 13, 0}};
        for (int[] c : cases) assertEquals(c[0] + "-" + c[1], c[2], Utils.getMonthOfDay(c[0], c[1]));
    }

    @Test public void p2pMessagesAndJson() {
        int[] codes = {3, 7, 8, 11, 14};
        String[] texts = {"设备账号或者密码错误", "设备已被锁", "设备超过最大连接数", "设备连接超时", "设备已下线，请检查设备是否联网"};
        // Codes 3, 7, 8, 11 and 14 map to fixed texts whatever message is passed.
        for (int i = 0; i < codes.length; i++) assertEquals(texts[i], Utils.change_p2p_msg(codes[i], "m"));
        // Code 1 with a null message falls back to a general failure text, while code 2 returns
        // the passed message unchanged.
        assertEquals("设备连接失败", Utils.change_p2p_msg(1, null));
        assertEquals("m", Utils.change_p2p_msg(2, "m"));
        // Unparsable text gives an empty JSON object instead of an exception.
        assertEquals(0, Utils.toJsonObj("{bad").length());
    }

    @Test public void coverKeepsOnlyNewestPng() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File dir = new File(c.getDataDir(), "app_flutter/cover/cam-9");
        dir.mkdirs();
        assertTrue(new File(dir, "old.png").createNewFile());
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(Utils.saveBitmapToDataCover(c, b, "cam-9"));
        File[] files = dir.listFiles();
        // Saving removes the older PNG in the device's folder, leaving one file named by 14
        // digits.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{14}\\.png"));
        // Bytes 1 to 3 of every PNG file are the ASCII letters PNG, so this shows that the bitmap
        // was written as PNG.
        assertEquals("PNG", new String(Files.readAllBytes(files[0].toPath()), 1, 3, "US-ASCII"));
        // A null bitmap or an empty device id makes the save fail.
        assertFalse(Utils.saveBitmapToDataCover(c, null, "cam-9"));
        assertFalse(Utils.saveBitmapToDataCover(c, b, ""));
    }

    @Test public void wifiNameOfCurrentActivity() {
        Context app = Robolectric.buildActivity(TestActivity.class).setup().get().getApplicationContext();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The SSID is expected back with its surrounding quotes.
        assertEquals("\"home\"", Utils.getWifiName());
    }

    @Test public void transManagerAsksListener() {
        TransManager t = TransManager.share();
        t.setListener(null);
        assertNull(t.getMain());
        MainActivity m = Robolectric.buildActivity(MainActivity.class).create().get();
        // TransManager is one shared instance, so the listener is cleared at the end to keep it
        // out of later tests.
        t.setListener(() -> m);
        assertSame(m, t.getMain());
        t.setListener(null);
    }
}
