/*
 * Parses the reply to the record-count request into code, msg and a list of
 * `ResStreamRecordCountData`. Both constructors fall back to an empty JSONObject, so `parse`
 * always runs and every field gets a value.
 */
package com.example.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResStreamRecordCountModel {
    public Integer code;
    public String msg;
    public ArrayList<ResStreamRecordCountData> data;

    /**
     * Text that is not valid JSON is logged and then parsed as an empty object, giving code -1.
     */
    public ResStreamRecordCountModel(String param) {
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

    public ResStreamRecordCountModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    /**
     * Missing keys give code -1 and the fallback msg; data is always a list, empty when "data" is
     * missing or not an array.
     */
    private void parse(JSONObject jsonObject) {
        code = jsonObject.optInt("code", -1);
        msg  = jsonObject.optString("msg", "请求错误");

        data = new ArrayList<>();
        JSONArray temp = jsonObject.optJSONArray("data");
        if (null != temp) {
            for (int i = 0; i < temp.length(); i++) {
                // One entry is added per array element. `optJSONObject` passes null for an element
                // that is not an object.
                data.add(new ResStreamRecordCountData(temp.optJSONObject(i)));
            }
        }
    }
}
