/*
 * Loads a topic's voice list page by page. loadItems asks TopicVoiceListModel, which holds this
 * presenter as its listener, and onTrackLoaded and onError pass results on to the TrackCallback
 * unchanged.
 */
package com.galvivan.presenters.topic;

import android.content.Context;

import com.galvivan.bean.TopicDetail;
import com.galvivan.models.topic.TopicVoiceListModel;

public class TrackPresenter implements TrackEventListener {
    private TrackCallback listener;
    private TopicVoiceListModel model;

    public TrackPresenter(TrackCallback listener, Context context) {
        this.listener = listener;
        model = new TopicVoiceListModel(this, context);
    }

    public void loadItems(long topicId, int page) {
        model.loadVoiceList(topicId, page);
    }

    @Override
    public void onTrackLoaded(TopicDetail topic, int page, long topicId) {
        listener.onTrackLoaded(topic, page, topicId);
    }

    @Override
    public void onError(int type) {
        listener.onError(type);
    }
}
