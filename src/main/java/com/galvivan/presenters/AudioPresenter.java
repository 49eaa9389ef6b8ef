/*
 * Loads voice tracks for a tag name through a TagVoiceModel and forwards the tracks, position and
 * total it reports to the TrackListCallback.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.feed.TagVoiceModel;
import com.galvivan.presenters.audio.TrackListCallback;
import com.galvivan.presenters.audio.TrackListView;

import java.util.List;

public class AudioPresenter implements TrackListView {
    private TrackListCallback callback;
    private TagVoiceModel model;

    public AudioPresenter(TrackListCallback callback, Context context) {
        this.callback = callback;
        model = new TagVoiceModel(this, context);
    }

    /**
     * Error codes from the model stop here, so the callback is never told of them.
     */
    @Override
    public void onError(int errorCode) {

    }

    public void loadTagVoices(String tagName) {
        model.loadTagVoices(tagName);
    }

    @Override
    public void showTracks(List<AudioItem> tracks, int position, int total) {
        callback.showTracks(tracks, position, total);
    }

}
