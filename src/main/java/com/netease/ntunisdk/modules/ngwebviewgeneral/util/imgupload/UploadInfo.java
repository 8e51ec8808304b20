/*
 * Value object for one page-requested upload, built from the request URL alone.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload;

import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

/**
 * One image upload asked for by a page's csa/upload/image URL: the image is posted to that URL,
 * and the page's function named by its "callback" parameter gets the result.
 */
public class UploadInfo {
    public String url;
    public String callback;

    public static UploadInfo obtain(String url) {
        UploadInfo info = new UploadInfo();
        info.url = url;
        // The callback name comes from the URL's own query, so the whole URL, callback parameter
        // included, is also the POST target.
        info.callback = UriUtil.getQueryParameter(url, "callback");
        return info;
    }

    @Override
    public String toString() {
        return "UploadInfo{url='" + url + "', callback='" + callback + "'}";
    }
}
