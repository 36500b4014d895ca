/*
 * Parses a response envelope whose data member is handed to DeviceAttData. Code and msg default to
 * -1 and the fixed message, and an unparsable string is logged and treated as an empty object.
 */
package com.example.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ResDeviceAttModel {
    public Integer code;
    public String msg;
    public DeviceAttData data;

    public ResDeviceAttModel(String param) {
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

    public ResDeviceAttModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        code = jsonObject.optInt("code", -1);
        msg  = jsonObject.optString("msg", "请求错误");

        // optJSONObject gives null when data is missing or not an object, and that null goes to
        // DeviceAttData unchanged.
        JSONObject temp = jsonObject.optJSONObject("data");
        data = new DeviceAttData(temp);
    }
}
