/*
 * Model-side listener mirroring TrackCallback; TrackPresenter implements it and relays both calls.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDetail;

public interface TrackEventListener {

    void onTrackLoaded(TopicDetail topic, int page, long topicId);

    void onError(int type);
}
