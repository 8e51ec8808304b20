/*
 * Stand-in for the Huawei services' failure (com.huawei.hms.common.ApiException): the status code
 * and message of a failed call. Not the maker's code: only the members that the project calls.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
