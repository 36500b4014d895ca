/*
 * Built by ResDevicePhysicalData from the dv string of a "ptz" entry.
 */
package com.example.model;

import org.json.JSONObject;

public class ResDevicePhysicalSubPtz {

    public ResDevicePhysicalSubPtz(String param) {
    }

    private void parse(JSONObject jsonObject) {
    }
}
