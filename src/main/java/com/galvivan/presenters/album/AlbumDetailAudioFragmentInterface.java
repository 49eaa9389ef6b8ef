/*
 * Callback a fragment implements to receive one page of album audio with the total page count, a
 * failure identified by message type id, and media player state updates.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Audio;
import com.galvivan.bean.MediaPlayerCase;

import java.util.List;

public interface AlbumDetailAudioFragmentInterface {
    /**
     * 获取专辑-音频数据
     * @param list
     * @param page_count
     */
    void getAlbum_AudioData(List<Audio> list, long page_count);

    void requestFail(int mMessageTypeId);
    void notifyMediaPlayerCase(MediaPlayerCase mPlayerCaseNotifyCaseUpdate);
}
