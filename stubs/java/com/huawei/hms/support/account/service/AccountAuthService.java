/*
 * Stand-in for the account kit's sign-in service (com.huawei.hms.support.account.service.AccountAuthService).
 * Not the maker's code: only the members that the project calls. Silent sign-in succeeds only
 * while the local test account is signed in (stubs.hms.HmsStub) and fail.silentSignIn is unset.
 */
package com.huawei.hms.support.account.service;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

import stubs.hms.HmsStub;

public class AccountAuthService {
    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public Task<AuthAccount> silentSignIn() {
        return HmsStub.asAccount("silentSignIn", () -> new AuthAccount(params.idOnly ? null : HmsStub.account("name")));
    }
}
