/*
 * Wraps two integer settings read from a JSON object and writes them back under the same keys, so
 * parsing and toJsonMap round-trip.
 */
package com.example.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAttVisualAudibleAlarm {
    public Integer audible_level;
    public Integer light_state;

    /**
     * A null object is replaced by an empty one, so both fields fall back to 0.
     */
    public DeviceAttVisualAudibleAlarm(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        audible_level   = jsonObject.optInt("audible_level", 0);
        light_state     = jsonObject.optInt("light_state", 0);
    }

    public Map<String, Object> toJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("audible_level", audible_level);
        map.put("light_state", light_state);
        return map;
    }
}
