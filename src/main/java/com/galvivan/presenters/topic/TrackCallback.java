/*
 * View callback that receives a topic's detail with its page and topic id, or an error type.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDetail;

public interface TrackCallback {
    void onTrackLoaded(TopicDetail topic, int page, long topicId);

    void onError(int type);
}
