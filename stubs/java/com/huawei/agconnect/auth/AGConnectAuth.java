/*
 * Stand-in for AGConnect's sign-in service (com.huawei.agconnect.auth.AGConnectAuth): anonymous
 * users with a new uid each sign-in, kept as the current user until signOut. Not the maker's code:
 * only the members that the project calls. The setting fail.signInAnonymously makes sign-in fail
 * (see stubs.hms.HmsStub).
 */
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

import java.util.UUID;

import stubs.hms.HmsStub;

public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    /**
     * Kept only in memory, so each new process starts signed out; AGConnect keeps the user across
     * restarts.
     */
    private volatile AGConnectUser currentUser;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    public AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<SignInResult> signInAnonymously() {
        Task<SignInResult> task = HmsStub.answer("signInAnonymously", () ->
                new SignInResult(new AGConnectUser(UUID.randomUUID().toString().replace("-", ""))));
        task.addOnSuccessListener(r -> currentUser = r.getUser());
        return task;
    }
}
