/*
 * View-facing receiver for download and delete-download states, each as recode and user id, or an
 * integer failure code.
 */
package com.galvivan.presenters.device;

public interface DownDeviceAudioInterface {
    void getDownloadAudioState(String recode, Long userId);

    void getDeleteDwonloadAudioState(String recode, Long userId);

    void requestFail(int code);
}
