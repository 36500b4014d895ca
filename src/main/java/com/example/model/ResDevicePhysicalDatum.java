/*
 * Holds one entry of the physical data array as five fields read with defaults of empty string or
 * 0, and writes them back under the same keys.
 */
package com.example.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResDevicePhysicalDatum {
    public String cf;
    public Integer mt;
    public Integer dt;
    public String dv;
    public String sf;

    public ResDevicePhysicalDatum(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    /**
     * optString and optInt convert values of other JSON types where they can, for example the
     * number 5 to "5"; otherwise the defaults apply.
     */
    private void parse(JSONObject jsonObject) {
        cf = jsonObject.optString("cf", "");
        mt = jsonObject.optInt("mt", 0);
        dt = jsonObject.optInt("dt", 0);
        dv = jsonObject.optString("dv", "");
        sf = jsonObject.optString("sf", "");
    }

    public Map<String, Object> toJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("cf", cf);
        map.put("mt", mt);
        map.put("dt", dt);
        map.put("dv", dv);
        map.put("sf", sf);
        return map;
    }
}
