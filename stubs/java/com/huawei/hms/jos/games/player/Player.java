/*
 * Stand-in for the game services' player (com.huawei.hms.jos.games.player.Player): the local test
 * account (settings account.id, name, level, icon), signed now: signTs is the time in ms and the
 * player sign is stubs.hms.HmsStub.sign("player", playerId, signTs). Not the maker's code.
 */
package com.huawei.hms.jos.games.player;

import android.net.Uri;
import android.text.TextUtils;

import stubs.hms.HmsStub;

public class Player {
    private final String playerId;
    private final String displayName;
    private final int level;
    private final String icon;
    private final String signTs;

    public Player(boolean withPlayerId) {
        this.playerId = withPlayerId ? HmsStub.account("id") : "";
        this.displayName = HmsStub.account("name");
        String lv = HmsStub.account("level");
        this.level = lv.isEmpty() ? 0 : Integer.parseInt(lv);
        this.icon = HmsStub.account("icon");
        this.signTs = String.valueOf(System.currentTimeMillis());
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Here it is a hash of account.id, the same on every call; the real ids come from the game
     * service.
     */
    public String getOpenId() {
        return HmsStub.sign("open", HmsStub.account("id"));
    }

    public String getUnionId() {
        return HmsStub.sign("union", HmsStub.account("id"));
    }

    public String getAccessToken() {
        return HmsStub.accessToken();
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return HmsStub.sign("player", playerId, signTs);
    }

    /**
     * Always false here, with getHiResImageUri always null; the real player reports and gives its
     * high-resolution image.
     */
    public boolean hasHiResImage() {
        return false;
    }

    public Uri getHiResImageUri() {
        return null;
    }

    public Uri getIconImageUri() {
        return TextUtils.isEmpty(icon) ? null : Uri.parse(icon);
    }

    @Override
    public String toString() {
        return "Player{playerId=" + playerId + ", displayName=" + displayName + ", level=" + level + "}";
    }
}
