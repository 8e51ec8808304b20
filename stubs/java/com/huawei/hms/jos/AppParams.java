/* Stand-in for the game services' init parameters (com.huawei.hms.jos.AppParams). Not the maker's code. */
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    final AntiAddictionCallback callback;

    public AppParams(AccountAuthParams params, AntiAddictionCallback callback) {
        this.callback = callback;
    }
}
