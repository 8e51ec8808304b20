/* Stand-in for the game services' real-name record (com.huawei.hms.jos.games.player.PlayerExtraInfo), read from its JSON. Not the maker's code. */
package com.huawei.hms.jos.games.player;

import org.json.JSONObject;

public class PlayerExtraInfo {
    private final boolean isAdult;

    public PlayerExtraInfo(String json) {
        boolean adult = false;
        try {
            adult = new JSONObject(json).optBoolean("isAdult");
        } catch (Exception e) {
            // not JSON: no real-name record
        }
        this.isAdult = adult;
    }

    public boolean getIsAdult() {
        return isAdult;
    }
}
