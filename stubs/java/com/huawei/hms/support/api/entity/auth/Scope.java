/* Stand-in for an ID sign-in scope (com.huawei.hms.support.api.entity.auth.Scope). Not the maker's code. */
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
