/* Stand-in for the ID sign-in parameters (com.huawei.hms.support.hwid.request.HuaweiIdAuthParams). Not the maker's code. */
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.Collections;
import java.util.List;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams(Collections.<Scope>emptyList(), false);

    public final List<Scope> scopes;
    /** An access token is asked for. */
    public final boolean accessToken;

    HuaweiIdAuthParams(List<Scope> scopes, boolean accessToken) {
        this.scopes = scopes;
        this.accessToken = accessToken;
    }
}
