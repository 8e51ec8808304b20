/*
 * Receives each battery update that BatteryReceiver derives from a broadcast.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver;

import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;

public interface IBatteryChangeListener {
    void onBatteryChanged(BatteryInfo batteryInfo);
}
