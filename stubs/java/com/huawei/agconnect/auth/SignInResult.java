/* Stand-in for AGConnect's sign-in result (com.huawei.agconnect.auth.SignInResult). Not the maker's code. */
package com.huawei.agconnect.auth;

public class SignInResult {
    private final AGConnectUser user;

    SignInResult(AGConnectUser user) {
        this.user = user;
    }

    public AGConnectUser getUser() {
        return user;
    }
}
