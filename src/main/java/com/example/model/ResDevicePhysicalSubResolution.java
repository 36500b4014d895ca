package com.example.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ResDevicePhysicalSubResolution {
    public HashMap<Integer, String> modes;

    /**
     * Built from the dv of a datum whose cf is "resolution", e.g. {"0":"标清","1":"高清","2":"超清"}.
     * Text that does not parse is logged and gives an empty map.
     */
    public ResDevicePhysicalSubResolution(String param) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    /**
     * Keys are the picker's mode numbers; keys that are not integers are skipped.
     */
    private void parse(JSONObject jsonObject) {
        modes = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                modes.put(Integer.parseInt(key.trim()), jsonObject.optString(key, ""));
            } catch (NumberFormatException e) {
                // 非数字的键跳过
            }
        }
    }
}
