/*
 * Holds a count and a day read from a JSON object; a null or partial object yields count 0 and an
 * empty day.
 */
package com.example.model;

import org.json.JSONObject;

public class ResStreamRecordCountData {
    public Integer count;
    public String day;

    public ResStreamRecordCountData(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        count = jsonObject.optInt("count", 0);
        day   = jsonObject.optString("day", "");
    }
}
