/*
 * Holds a camera's mirror and flip settings, read from a JSON object where a missing key gives 0,
 * and turns them back into a map with the same keys for sending.
 */
package com.example.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAttVideoPara {
    public Integer mirror;
    public Integer flip;

    public DeviceAttVideoPara(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    /**
     * optInt also returns 0 for a value it cannot read as a number, so neither field is ever null.
     */
    private void parse(JSONObject jsonObject) {
        mirror  = jsonObject.optInt("mirror", 0);
        flip    = jsonObject.optInt("flip", 0);
    }

    /**
     * Uses the same keys parse reads; sent as "video_para".
     */
    public Map<String, Object> toJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("mirror", mirror);
        map.put("flip", flip);
        return map;
    }
}
