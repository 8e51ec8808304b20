/*
 * Callback through which ImgManager reports, on the main thread, the outcome of one image upload.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload;

public interface IUploadFinishListener {

    /**
     * imgId is the server's id of the uploaded image, or empty when the upload failed; callback is
     * the page's function named in the upload URL.
     */
    void onFinish(String imgId, String callback);
}
