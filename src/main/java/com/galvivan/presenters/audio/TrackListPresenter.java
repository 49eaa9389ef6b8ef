/*
 * Loads a page of section tracks for a class via SectionRelListModel. The model is built with this
 * presenter and reports back through showTracks or onError, and both are passed unchanged to the
 * TrackListCallback.
 */
package com.galvivan.presenters.audio;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.feed.SectionRelListModel;

import java.util.List;

public class TrackListPresenter implements TrackListView {
    private TrackListCallback view;
    private SectionRelListModel trackModel;

    public TrackListPresenter(TrackListCallback view, Context context) {
        super();
        this.view = view;
        trackModel = new SectionRelListModel(this, context);
    }

    public void loadTracks(int p, int classId) {
        trackModel.loadSectionRels(p, classId);
    }

    @Override
    public void showTracks(List<AudioItem> tracks, int page, int counts) {
        view.showTracks(tracks, page, counts);
    }

    @Override
    public void onError(int code) {
        view.onError(code);
    }
}
