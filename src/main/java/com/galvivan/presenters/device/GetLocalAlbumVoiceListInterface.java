/*
 * Receives a list of album audio items with a last id, or a failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface GetLocalAlbumVoiceListInterface {
    void getLocalAlbumVoiceList(List<AudioItem> list, Long lastId);

    void requestFail(int failCode);
}
