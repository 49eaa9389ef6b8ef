/*
 * Receives a custom play list, the device's audio list and a Long code, or a failure code;
 * GetCustomPlayListPresenter forwards to it.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface CustomPlayListInterface {
    void getCustomPlayList(List<AudioItem> customPlayList, List<AudioItem> deviceAudio, Long code);

    void requestFail(int code);
}
