/*
 * Used by a model to deliver an album's audio items, or an error status code.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface AlbumAudioCallback {

    void onAudio(List<AudioItem> data, long albumId);

    void onError(int statusCode);
}
