/*
 * Implemented by the caller of UploadPresenter to get identified song names and the finished
 * parameter map to submit.
 */
package com.galvivan.presenters.audio;

import java.util.HashMap;

public interface UploadCallback {
    void onIdentifyResult(String librarySongName);

    void onUploadParams(HashMap<String, Object> uploadParams);
}
