/* Stand-in for the ID sign-in result (com.huawei.hms.support.hwid.result.AuthHuaweiId). Not the maker's code. */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String accessToken;

    public AuthHuaweiId(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Null unless the sign-in asked for a token. */
    public String getAccessToken() {
        return accessToken;
    }
}
