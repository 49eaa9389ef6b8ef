/*
 * View-side receiver for start-play, control, volume and play-mode results, each given as a recode
 * plus an id, and for integer failure codes.
 */
package com.galvivan.presenters.device;

public interface DeviceAudioPlayerActivityInterface {
    void getDeviceStartPlayAudio_state(String recode, Long userId);

    void getDeviceControlAudio_state(String recode, Long code);

    void getDeviceVolume_state(String recode, Long userId);

    void getDevicePlayMode_state(String recode, Long userId);

    void requestFail(int code);
}
