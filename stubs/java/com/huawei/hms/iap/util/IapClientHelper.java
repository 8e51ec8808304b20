/*
 * Stand-in for the Huawei billing SDK's IapClientHelper (see com.huawei.hms.iap.IapClient): reads
 * the answer code and message that the stand-in's pages put in their result Intent. Not the
 * maker's code.
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    /** The result Intent's extras, as the stand-in's pages write them. */
    public static final String RETURN_CODE = "returnCode";
    public static final String ERR_MSG = "errMsg";

    /** A page that came back without an Intent answers -1 (failed). */
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra(RETURN_CODE, -1);
    }

    public static String parseRespMessageFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra(ERR_MSG);
    }
}
