/*
 * Holds a battery level and status as strings, both empty until set, and prints them quoted in
 * toString for logging.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import androidx.annotation.NonNull;

public class BatteryInfo {

    public String batteryLevel = "";
    public String batteryStatus = "";

    @NonNull
    @Override
    public String toString()
    {
        return "BatteryInfo{" +
                "batteryLevel='" + batteryLevel + '\'' +
                ", batteryStatus='" + batteryStatus + '\'' +
                '}';
    }
}
