/*
 * Stand-in for an AGConnect user (com.huawei.agconnect.auth.AGConnectUser): a uid to which a game
 * account credential is linked. Not the maker's code: only the members that the project calls.
 * The credential's player sign must be the one the players stand-in made. The setting fail.link
 * makes linking fail (see stubs.hms.HmsStub).
 */
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

import stubs.hms.HmsStub;

public class AGConnectUser {
    private final String uid;

    AGConnectUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<SignInResult> link(AGConnectAuthCredential credential) {
        if (!HmsStub.sign("player", credential.playerId, credential.signTs).equals(credential.playerSign)) {
            return Task.fromException(new ApiException(HmsStub.BAD_CREDENTIAL, "link: player sign does not match"));
        }
        return HmsStub.answer("link", () -> new SignInResult(this));
    }
}
