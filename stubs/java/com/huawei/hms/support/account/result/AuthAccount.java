/* Stand-in for the account kit's signed-in account (com.huawei.hms.support.account.result.AuthAccount). Not the maker's code. */
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String displayName;

    public AuthAccount(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
