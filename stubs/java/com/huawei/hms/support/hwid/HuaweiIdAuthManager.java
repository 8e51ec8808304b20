/*
 * Stand-in for the ID sign-in entry (com.huawei.hms.support.hwid.HuaweiIdAuthManager). Not the
 * maker's code: only the members that the project calls. parseAuthResultFromIntent reads the
 * sign-in page's answer (stubs.hms.HmsStub.signInPage): status 0 with the account, or the status.
 */
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import stubs.hms.HmsStub;

public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("status")) {
            return Task.fromException(new ApiException(HmsStub.NOT_SIGNED_IN, "no sign-in result"));
        }
        int status = data.getIntExtra("status", 0);
        if (status != 0) {
            return Task.fromException(new ApiException(status, "sign-in page answered " + status));
        }
        return Task.fromResult(new AuthHuaweiId(data.getStringExtra("accessToken")));
    }
}
