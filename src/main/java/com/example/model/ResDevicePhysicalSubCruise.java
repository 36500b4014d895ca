/*
 * Built by ResDevicePhysicalData from the dv string of a "cruise" entry.
 */
package com.example.model;

import org.json.JSONObject;

public class ResDevicePhysicalSubCruise {

    public ResDevicePhysicalSubCruise(String param) {
    }

    private void parse(JSONObject jsonObject) {
    }
}
