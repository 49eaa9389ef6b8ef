/*
 * Callback the album audio model calls with a page of audio and the total page count, a failure
 * code, or a media player state update. AlbumDetailAudioFragmentPresenter implements it.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Audio;
import com.galvivan.bean.MediaPlayerCase;

import java.util.List;

public interface AlbumDetailAudioInterface {
    /**
     * 获取专辑音频数据
     *
     * @param mAlbumAudioList 专辑音频集
     * @param pageCount       页数
     */
    void getAlbum_AudioData(List<Audio> mAlbumAudioList, long pageCount);

    void requestFail(int respCode);
    void notifyMediaPlayerCase(MediaPlayerCase mPlayerCaseNotifyCaseUpdate);
}
