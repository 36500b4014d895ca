/*
 * Builds a device record from a JSON string or object, using empty strings and zeros for every
 * missing key, and turns it back into a map or JSON string with the same keys. The string
 * constructor logs a parse failure and carries on with an empty object instead of throwing.
 * online() combines the two state fields to decide whether the device counts as reachable.
 */
package com.example.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoData {
    public String udid;
    public String pid;
    public String tslVersion;
    public String deviceMac;
    public Integer connectState;  // 1上线，0下线
    public Integer activityState;
    public Integer sleep;
    public String deviceKey;
    public String deviceSecret;
    public String deviceName;
    public String createTime;
    public String updateTime;

    /**
     * Invalid JSON prints a stack trace and leaves jsonObject null; the check below replaces it,
     * so the result is an all-default record.
     */
    public DeviceInfoData(String param) {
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

    public DeviceInfoData(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        udid = jsonObject.optString("udid", "");
        pid = jsonObject.optString("pid", "");
        tslVersion = jsonObject.optString("tslVersion", "");
        deviceMac = jsonObject.optString("deviceMac", "");
        connectState = jsonObject.optInt("connectState", 0);
        activityState = jsonObject.optInt("activityState", 0);
        sleep = jsonObject.optInt("sleep", 0);
        deviceKey = jsonObject.optString("deviceKey", "");
        deviceSecret = jsonObject.optString("deviceSecret", "");
        deviceName = jsonObject.optString("deviceName", "");
        createTime = jsonObject.optString("createTime", "");
        updateTime = jsonObject.optString("updateTime", "");
    }

    /**
     * Keys match those read in parse, so wrapping this map in a JSONObject and passing it to the
     * object constructor restores the same values.
     */
    public Map<String, Object> toJsonMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("udid", udid);
        map.put("pid", pid);
        map.put("tslVersion", tslVersion);
        map.put("deviceMac", deviceMac);
        map.put("connectState", connectState);
        map.put("activityState", activityState);
        map.put("sleep", sleep);
        map.put("deviceKey", deviceKey);
        map.put("deviceSecret", deviceSecret);
        map.put("deviceName", deviceName);
        map.put("createTime", createTime);
        map.put("updateTime", updateTime);
        return map;
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject(toJsonMap());
        return jsonObject.toString();
    }

    /**
     * Returns true only when connectState and activityState both equal 1. For example,
     * connectState 1 with activityState 0 gives false.
     */
    public Boolean online() {
        if (1 == connectState && 1 == activityState) {
            return true;
        }
        return false;
    }
}
