/*
 * Stand-in for AGConnect's credential (com.huawei.agconnect.auth.AGConnectAuthCredential): the
 * game player's signed data that HWGameAuthProvider.Builder collects. Not the maker's code.
 */
package com.huawei.agconnect.auth;

public class AGConnectAuthCredential {
    final String playerId;
    final String playerSign;
    final String signTs;

    AGConnectAuthCredential(String playerId, String playerSign, String signTs) {
        this.playerId = playerId;
        this.playerSign = playerSign;
        this.signTs = signTs;
    }
}
