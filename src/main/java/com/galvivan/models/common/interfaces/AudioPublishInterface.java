/*
 * Declares the callbacks of a publish: success, failure with a status code, upload progress and
 * two result reports.
 */
package com.galvivan.models.common.interfaces;

public interface AudioPublishInterface {

    void publishSucceed();

    void publishFail(int statusCode);

    void uploadProgress(int progress);

    void md5CheckResult(int result);

    void baiduIdentifyResult(String result);
}
