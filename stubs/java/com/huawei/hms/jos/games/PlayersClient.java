/*
 * Stand-in for the game services' player client (com.huawei.hms.jos.games.PlayersClient). Not the
 * maker's code: only the members that the project calls. It answers for the signed-in local test
 * account (stubs.hms.HmsStub); without one each call fails with HmsStub.NOT_SIGNED_IN, and
 * fail.<method> makes a call fail. The trial callback is kept for HmsStub.trialEnded.
 */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import org.json.JSONObject;

import stubs.hms.HmsStub;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getGamePlayer(boolean withPlayerId) {
        return HmsStub.asAccount("getGamePlayer", () -> new Player(withPlayerId));
    }

    /** 1: the account may play now (setting account.playable), 0: it may not. */
    public Task<Integer> getUserPlayState() {
        return HmsStub.asAccount("getUserPlayState", () -> Boolean.parseBoolean(HmsStub.account("playable")) ? 1 : 0);
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        return HmsStub.asAccount("getPlayerExtraInfo", () -> {
            try {
                return new PlayerExtraInfo(new JSONObject().put("playerId", HmsStub.account("id"))
                        .put("isAdult", Boolean.parseBoolean(HmsStub.account("adult"))).toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void setGameTrialProcess(GameTrialProcess process) {
        HmsStub.trialProcess = process;
    }
}
