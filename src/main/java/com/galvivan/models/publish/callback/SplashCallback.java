/*
 * Reports a downloaded splash entry's type, picture and jump URLs and ids, or a failure code.
 */
package com.galvivan.models.publish.callback;

public interface SplashCallback {

    void onDownloadProgress(long splashType, String picUrl, String jumpUrl, long splashId, long relType, long relId);

    void onDownloadFailed(int errCode);
}
