/*
 * Reads pid, tslVersion and a data array whose entries become ResDevicePhysicalDatum objects.
 * While parsing, each entry is also routed by its cf value into the ptz, cruise or resolution
 * field; a field stays null when no entry matches. toJsonMap and toJsonString write only pid,
 * tslVersion and the entry list, not those three objects.
 */
package com.example.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResDevicePhysicalData {
    public String pid;
    public String tslVersion;
    public ArrayList<ResDevicePhysicalDatum> data;

    public ResDevicePhysicalSubPtz ptz;
    public ResDevicePhysicalSubCruise cruise;
    public ResDevicePhysicalSubResolution resolution;

    public ResDevicePhysicalData(String param) {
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

    public ResDevicePhysicalData(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        pid = jsonObject.optString("pid", "");
        tslVersion = jsonObject.optString("tslVersion", "");
        // A fresh list is created even when data is absent, so toJsonMap can iterate it without a
        // null check.
        data = new ArrayList<>();
        JSONArray temp = jsonObject.optJSONArray("data");

        ResDevicePhysicalDatum datum;
        if (null != temp) {
            for (int i = 0; i < temp.length(); i++) {
                // A non-object element yields null here; the datum constructor then uses an empty
                // object, giving cf "", which matches no branch in parsesDatum.
                jsonObject = temp.optJSONObject(i);
                datum = new ResDevicePhysicalDatum(jsonObject);
                data.add(datum);

                parsesDatum(datum);
            }
        }
    }

    public Map<String, Object> toJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("tslVersion", tslVersion);
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (ResDevicePhysicalDatum datum : data) {
            list.add(datum.toJsonMap());
        }
        map.put("data", list);
        return map;
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject(toJsonMap());
        return jsonObject.toString();
    }

    /**
     * Later entries with the same cf replace earlier ones. For example, with
     * [{"cf":"ptz","dv":"a"},{"cf":"ptz","dv":"b"}], ptz is built from "b". cf is never null here
     * because optString defaults it to "".
     */
    private void parsesDatum(ResDevicePhysicalDatum datum) {
        if (datum.cf.equals("ptz")) {
            ptz = new ResDevicePhysicalSubPtz(datum.dv);
        } else if (datum.cf.equals("cruise")) {
            cruise = new ResDevicePhysicalSubCruise(datum.dv);
        } else if (datum.cf.equals("resolution")) {
            resolution = new ResDevicePhysicalSubResolution(datum.dv);
        }
    }
}
