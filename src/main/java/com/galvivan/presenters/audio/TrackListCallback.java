/*
 * Receives a page of tracks with page number and total count, or an error code, from
 * TrackListPresenter.
 */
package com.galvivan.presenters.audio;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface TrackListCallback {

    void showTracks(List<AudioItem> tracks, int page, int counts);

    void onError(int code);
}
