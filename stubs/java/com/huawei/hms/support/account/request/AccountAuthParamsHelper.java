/* Stand-in for the account kit's parameter builder (com.huawei.hms.support.account.request.AccountAuthParamsHelper). Not the maker's code. */
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean idOnly;

    public AccountAuthParamsHelper setId() {
        idOnly = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idOnly);
    }
}
