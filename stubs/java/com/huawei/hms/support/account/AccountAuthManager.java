/* Stand-in for the account kit's entry (com.huawei.hms.support.account.AccountAuthManager). Not the maker's code. */
package com.huawei.hms.support.account;

import android.content.Context;

import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService(params);
    }
}
