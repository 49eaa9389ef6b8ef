/*
 * Model-facing callbacks for four player requests: start play, control, volume and play mode, each
 * reporting a recode and an id.
 */
package com.galvivan.presenters.device;

public interface DeviceAudioPlayerInterface {
    void getStartPlayState(String recode, Long userId);

    void getcControlPlayState(String recode, Long userId);

    void getControlVolumeState(String recode, Long userId);

    void getControlPlayModeState(String recode, Long userId);
}
