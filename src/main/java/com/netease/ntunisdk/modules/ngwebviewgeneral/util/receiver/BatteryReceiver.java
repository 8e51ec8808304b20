/*
 * BroadcastReceiver that maps the battery broadcast's extras to strings and, on every matching
 * broadcast, passes a new BatteryInfo to the listener given at construction.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;

/**
 * Turns each BATTERY_CHANGED broadcast into a BatteryInfo: the level in percent and the status
 * "charging", "discharging", "full" or "unknown".
 */
public class BatteryReceiver extends BroadcastReceiver {

    private final IBatteryChangeListener listener;

    public BatteryReceiver(IBatteryChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to the same receiver are ignored without calling the listener.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        BatteryInfo info = new BatteryInfo();
        // Percentage by integer division, e.g. level 45 of scale 50 gives "90"; a missing level
        // (-1) or a non-positive scale gives "" instead of dividing.
        info.batteryLevel = level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
        switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                info.batteryStatus = "charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                info.batteryStatus = "full";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            // A not-charging status is folded into "discharging".
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                info.batteryStatus = "discharging";
                break;
            default:
                info.batteryStatus = "unknown";
        }
        listener.onBatteryChanged(info);
    }
}
