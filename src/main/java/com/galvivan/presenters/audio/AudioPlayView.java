/*
 * Implemented by AudioPlayPresenter; VoiceInfoModel reports track changes and elapsed seconds
 * through it.
 */
package com.galvivan.presenters.audio;

import com.galvivan.entity.AudioItem;

public interface AudioPlayView {
    void onTrackChanged(AudioItem track);

    void onProgress(int secs);
}
