/*
 * Stand-in for the game services' floating entry (com.huawei.hms.jos.games.buoy.BuoyClient). Not
 * the maker's code: only the members that the project calls; it keeps whether the entry shows.
 */
package com.huawei.hms.jos.games.buoy;

public class BuoyClient {
    private static volatile boolean showing;

    /**
     * Nothing is drawn in this stub: only the flag read by isShowing changes, while the real
     * client shows or hides the floating window.
     */
    public void showFloatWindow() {
        showing = true;
    }

    public void hideFloatWindow() {
        showing = false;
    }

    public static boolean isShowing() {
        return showing;
    }
}
