/*
 * Stand-in for the Huawei billing SDK's IapApiException: a failed billing call with its Status.
 * Not the maker's code.
 */
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode(), status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
