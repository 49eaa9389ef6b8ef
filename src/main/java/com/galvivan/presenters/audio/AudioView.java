/*
 * Screen-side callbacks receiving playback updates, bus events and identification results from the
 * audio presenters.
 */
package com.galvivan.presenters.audio;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;

public interface AudioView {

    void onTrackChanged(AudioItem track);

    void onProgress(int secs);

    void onPublishEvent(AudioUpdateEvent event);

    void onIdentifyResult(String name);
}
