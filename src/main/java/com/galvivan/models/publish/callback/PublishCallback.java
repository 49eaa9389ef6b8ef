/*
 * Publish outcome, upload progress and an identify result as a string.
 */
package com.galvivan.models.publish.callback;

public interface PublishCallback {

    void publishSucceed();

    void publishFail(int code);

    void uploadProgress(int progress);

    void baiduIdentifyResult(String result);
}
