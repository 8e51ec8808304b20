/* Stand-in for the ID sign-in parameter builder (com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper). Not the maker's code. */
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParamsHelper {
    private final List<Scope> scopes;
    private boolean accessToken;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        scopes = new ArrayList<>(base.scopes);
        accessToken = base.accessToken;
    }

    public HuaweiIdAuthParamsHelper setScopeList(List<Scope> list) {
        scopes.addAll(list);
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(scopes, accessToken);
    }
}
