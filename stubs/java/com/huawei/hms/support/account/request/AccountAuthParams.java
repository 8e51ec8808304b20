/* Stand-in for the account kit's sign-in parameters (com.huawei.hms.support.account.request.AccountAuthParams). Not the maker's code. */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams(false);

    /** Only the account id is asked for: no profile (display name). */
    public final boolean idOnly;

    AccountAuthParams(boolean idOnly) {
        this.idOnly = idOnly;
    }
}
