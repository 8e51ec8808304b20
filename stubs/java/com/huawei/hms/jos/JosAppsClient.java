/*
 * Stand-in for the game services' client (com.huawei.hms.jos.JosAppsClient). Not the maker's code:
 * only the members that the project calls. init keeps the play-time callback, which
 * stubs.hms.HmsStub.playTimeUp() fires; the setting fail.init makes it fail with that status.
 */
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

import stubs.hms.HmsStub;

public class JosAppsClient {
    JosAppsClient() {
    }

    public Task<Void> init(AppParams params) {
        HmsStub.antiAddiction = params.callback;
        return HmsStub.answer("init", () -> null);
    }
}
