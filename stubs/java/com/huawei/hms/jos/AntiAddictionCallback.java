/* Stand-in for the game services' play-time callback (com.huawei.hms.jos.AntiAddictionCallback). Not the maker's code. */
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
