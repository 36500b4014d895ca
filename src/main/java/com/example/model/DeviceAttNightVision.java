/*
 * Holds a camera's night-vision mode and light level, read from a JSON object where a missing key
 * gives 0, and turns them back into a map with the same keys for sending.
 */
package com.example.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAttNightVision {
    public Integer mode;    // 0自动，1开启，2关闭
    public Integer light;

    /**
     * A null object is treated as empty, so both fields end as 0 and are never null.
     */
    public DeviceAttNightVision(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        mode    = jsonObject.optInt("mode", 0);
        light   = jsonObject.optInt("light", 0);
    }

    /**
     * Uses the same keys parse reads; sent as "night_vision".
     */
    public Map<String, Object> toJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("mode", mode);
        map.put("light", light);
        return map;
    }
}
