/*
 * Plain holder of device facts that serialises itself to a JSON string with snake_case keys; its
 * fields are public and are filled by callers such as DeviceUtil.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a gmbridge page learns of the device from csa/info.
 */
public class DeviceInfo {
    /**
     * String fields start empty rather than null, so every key appears in the JSON unless a caller
     * sets one to null, in which case JSONObject.put drops that key.
     */
    public String platform = "android";
    public String osVersion = "";
    public String model = "";
    public String brand = "";
    public String packageName = "";
    public String appVersion = "";
    public String gmbridgeVersion = "";
    public String networkType = "";
    /**
     * Screen sizes are written as JSON numbers, while the battery level stays a string.
     */
    public int screenWidth;
    public int screenHeight;
    public String batteryLevel = "";
    public String batteryStatus = "";

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", platform);
            json.put("os_version", osVersion);
            json.put("model", model);
            json.put("brand", brand);
            json.put("package_name", packageName);
            json.put("app_version", appVersion);
            json.put("gmbridge_version", gmbridgeVersion);
            json.put("network_type", networkType);
            json.put("screen_width", screenWidth);
            json.put("screen_height", screenHeight);
            json.put("battery_level", batteryLevel);
            json.put("battery_status", batteryStatus);
        } catch (JSONException e) {
            // keys are fixed and values plain, so this cannot happen
        }
        return json.toString();
    }
}
