/* Stand-in for the game services' clients (com.huawei.hms.jos.games.Games). Not the maker's code. */
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.buoy.BuoyClient;

public class Games {
    /**
     * The activity is ignored in this stub; the real buoy client shows its window over it.
     */
    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
