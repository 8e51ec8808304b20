/*
 * Stand-in for AGConnect's network switch (com.huawei.agconnect.common.network.AccessNetworkManager).
 * Not the maker's code: only the members that the project calls; it keeps the switch.
 */
package com.huawei.agconnect.common.network;

public class AccessNetworkManager {
    private static final AccessNetworkManager INSTANCE = new AccessNetworkManager();
    private volatile boolean access;

    public static AccessNetworkManager getInstance() {
        return INSTANCE;
    }

    public void setAccessNetwork(boolean access) {
        // The flag is only stored here and gates nothing, whereas AGConnect uses it to allow or
        // block the SDK's network access.
        this.access = access;
    }
}
