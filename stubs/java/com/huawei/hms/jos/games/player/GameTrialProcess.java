/* Stand-in for the game services' trial callback (com.huawei.hms.jos.games.player.GameTrialProcess). Not the maker's code. */
package com.huawei.hms.jos.games.player;

public interface GameTrialProcess {
    void onTrialTimeout();

    void onCheckRealNameResult(boolean hasRealName);
}
