/*
 * Stand-in for the ID sign-in service (com.huawei.hms.support.hwid.service.HuaweiIdAuthService).
 * Not the maker's code: only the members that the project calls. getSignInIntent opens the
 * sign-in page, whose answer stubs.hms.HmsStub.signInPage computes; silent sign-in needs the
 * signed-in local account; signOut signs it out (fail.signOut fails the task, not the sign-out).
 */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import stubs.hms.HmsStub;

public class HuaweiIdAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.stub.SIGN_IN";
    private final HuaweiIdAuthParams params;
    private final Intent signInIntent;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
        this.signInIntent = new Intent(ACTION_SIGN_IN).putExtra("accessToken", params.accessToken);
    }

    public Intent getSignInIntent() {
        return signInIntent;
    }

    public Task<AuthHuaweiId> silentSignIn() {
        return HmsStub.asAccount("silentSignIn", () -> new AuthHuaweiId(params.accessToken ? HmsStub.accessToken() : null));
    }

    public Task<Void> signOut() {
        HmsStub.setSignedIn(false);
        return HmsStub.answer("signOut", () -> null);
    }
}
