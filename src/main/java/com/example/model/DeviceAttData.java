package com.example.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAttData {
    public DeviceAttVideoPara videoPara;
    public DeviceAttNightVision nightVision;
    public Integer resolution;  // 0标清，1高清，2超清
    public Integer sleep;       // 1休眠
    public DeviceAttVisualAudibleAlarm visualAudibleAlarm;

    /**
     * Text that is not valid JSON is logged and yields an instance with every number 0 and empty
     * sub-objects.
     */
    public DeviceAttData(String param) {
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

    public DeviceAttData(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parse(jsonObject);
    }

    /**
     * The sub-objects are never null: a missing or non-object key gives one with all fields 0.
     */
    private void parse(JSONObject jsonObject) {
        videoPara           = new DeviceAttVideoPara(jsonObject.optJSONObject("video_para"));
        nightVision         = new DeviceAttNightVision(jsonObject.optJSONObject("night_vision"));
        resolution          = jsonObject.optInt("resolution", 0);
        sleep               = jsonObject.optInt("sleep", 0);
        visualAudibleAlarm  = new DeviceAttVisualAudibleAlarm(jsonObject.optJSONObject("visual_audible_alarm"));
    }
}
