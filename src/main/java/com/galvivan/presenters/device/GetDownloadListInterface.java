/*
 * Receives a download list of audio items with a last id, or a failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface GetDownloadListInterface {
    void getDownloadList(List<AudioItem> mList, Long lastId);

    void requestFail(int failCode);
}
