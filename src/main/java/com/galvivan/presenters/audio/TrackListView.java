/*
 * Implemented by TrackListPresenter and handed to SectionRelListModel, which reports page results
 * or an error code.
 */
package com.galvivan.presenters.audio;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface TrackListView {

    void showTracks(List<AudioItem> tracks, int page, int counts);

    void onError(int code);
}
