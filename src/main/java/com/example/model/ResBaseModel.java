/*
 * Parses a generic response envelope of code, msg and an untyped data value. When a key is missing
 * or the string is not valid JSON, it keeps the defaults: -1, the fixed message and an empty
 * string.
 */
package com.example.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ResBaseModel {
    public Integer code = -1;
    public String msg = "请求错误";
    public Object data = "";

    public ResBaseModel(String param) {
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

    public ResBaseModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        code = jsonObject.optInt("code", -1);
        msg  = jsonObject.optString("msg", "请求错误");

        // opt gives null only for an absent key; an explicit JSON null arrives as JSONObject.NULL
        // and is stored as is.
        Object object = jsonObject.opt("data");
        if (object != null) {
            data = object;
        } else {
            data = "";
        }
    }
}
