/*
 * Declares a string constructor and a private parse method over a JSONObject.
 */
package com.example.model;

import org.json.JSONObject;

public class ResDevicePhysicalSubDescribe {

    public ResDevicePhysicalSubDescribe(String param) {
    }

    private void parse(JSONObject jsonObject) {
    }
}
