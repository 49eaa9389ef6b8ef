/*
 * Model-facing callbacks for a custom play list, the device audio list and a Long code, or a
 * failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface GetCustomPlayListInterface {

    void getCustomPlayList(List<AudioItem> customPlayList, List<AudioItem> deviceAudio, Long code);

    void requestFail(int code);
}
