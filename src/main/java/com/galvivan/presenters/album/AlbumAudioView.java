package com.galvivan.presenters.album;

import com.galvivan.entity.AudioItem;

import java.util.List;

/**
 * 视图接口
 */
public interface AlbumAudioView {
    /**
     * 显示结果
     */

    void getAlbum_AudioData(List<AudioItem> data, long albumId);

    /**
     * 显示错误信息
     *
     * @param statusCode
     */
    void requestFail(int statusCode);
}
