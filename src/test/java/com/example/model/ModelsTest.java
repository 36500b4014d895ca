/*
 * Unit tests for the JSON model classes. They cover round trips through `toJsonString`, the
 * defaults for bad text, picking physical parts by cf, `toJsonMap` using the keys parse reads, and
 * the record-count list.
 */
package com.example.model;

import static org.junit.Assert.*;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class ModelsTest {
    @Test public void deviceInfoRoundTripOnlineAndDefaults() {
        // The test parses, serialises with `toJsonString` and parses again, so the checks cover
        // the round trip. `online` is true only with both connectState and activityState at 1.
        DeviceInfoData d = new DeviceInfoData(new DeviceInfoData("{\"udid\":\"u1\",\"deviceSecret\":\"s\","
                + "\"connectState\":1,\"activityState\":1}").toJsonString());
        assertEquals("u1", d.udid);
        assertEquals("s", d.deviceSecret);
        assertTrue(d.online());
        d.activityState = 0;
        assertFalse(d.online());
        d.activityState = 1;
        d.connectState = 0;
        assertFalse(d.online());
        // Text that is not JSON gives an empty udid and an offline device.
        DeviceInfoData bad = new DeviceInfoData("not json");
        assertEquals("", bad.udid);
        assertFalse(bad.online());
    }

    @Test public void baseModelDefaultsAndNullData() {
        // Both malformed text and the empty string fall back to code -1 and the default msg.
        for (String s : new String[]{"x{", ""}) {
            ResBaseModel m = new ResBaseModel(s);
            assertEquals(-1, (int) m.code);
            assertEquals("请求错误", m.msg);
        }
        ResBaseModel m = new ResBaseModel("{\"code\":0,\"msg\":\"ok\",\"data\":null}");
        // An explicit null data value is kept as `JSONObject.NULL`, not turned into a Java null.
        assertSame(JSONObject.NULL, m.data);
    }

    @Test public void physicalPicksPartsByCf() {
        // dv is a string that holds JSON itself, hence the double escaping. cruise is absent, so
        // its part stays null.
        ResDevicePhysicalData d = new ResDevicePhysicalModel("{\"code\":0,\"data\":{\"data\":[{\"cf\":\"ptz\"},"
                + "{\"cf\":\"resolution\",\"dv\":\"{\\\"0\\\":\\\"标清\\\",\\\"2\\\":\\\"超清\\\",\\\"x\\\":\\\"?\\\"}\"}]}}").data;
        assertNotNull(d.ptz);
        assertNull(d.cruise);
        // The key "x" is dropped because it is not an integer; 0 and 2 print in that order from
        // the `HashMap`.
        assertEquals("{0=标清, 2=超清}", d.resolution.modes.toString()); // "x" is not a mode number
        assertEquals(d.resolution.modes, new ResDevicePhysicalData(d.toJsonString()).resolution.modes);
        assertTrue(new ResDevicePhysicalSubResolution("bad").modes.isEmpty());
    }

    /**
     * The sizes must match and every map value must equal the JSON value; `want.get` throws for a
     * key that the JSON lacks.
     */
    private static void same(JSONObject want, Map<String, Object> got) throws Exception {
        assertEquals(want.length(), got.size());
        for (String k : got.keySet()) assertEquals(k, want.get(k), got.get(k)); // get throws on a key parse does not read
    }

    @Test public void attributesParseAndMapsUseParseKeys() throws Exception {
        String text = "{\"code\":0,\"data\":{\"video_para\":{\"mirror\":1,\"flip\":1},\"resolution\":2,"
                + "\"night_vision\":{\"mode\":2,\"light\":1},\"sleep\":1,"
                + "\"visual_audible_alarm\":{\"audible_level\":3,\"light_state\":1}}}";
        JSONObject j = new JSONObject(text).getJSONObject("data");
        // The att reply is wrapped like the others, so its fields are read from data.
        DeviceAttData a = new ResDeviceAttModel(text).data;
        assertEquals(2, (int) a.resolution);
        assertEquals(1, (int) a.sleep);
        same(j.getJSONObject("video_para"), a.videoPara.toJsonMap());
        same(j.getJSONObject("night_vision"), a.nightVision.toJsonMap());
        same(j.getJSONObject("visual_audible_alarm"), a.visualAudibleAlarm.toJsonMap());
    }

    @Test public void recordCountList() {
        ResStreamRecordCountModel m = new ResStreamRecordCountModel(
                "{\"code\":0,\"data\":[{\"day\":\"2024-05-01\",\"count\":2},{\"day\":\"2024-05-03\",\"count\":5}]}");
        assertEquals(2, m.data.size());
        // Items keep the order of the JSON array.
        assertEquals("2024-05-03:5", m.data.get(1).day + ":" + m.data.get(1).count);
    }
}
