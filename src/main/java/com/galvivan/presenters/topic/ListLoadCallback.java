/*
 * View callback for a page of topic discussions with related users and a total, plus an error type
 * and a finish state.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDiscuss;
import com.galvivan.entity.UserInfo;

import java.util.List;

public interface ListLoadCallback {
    void onLoaded(List<TopicDiscuss> discussList, List<UserInfo> followItems, int page, int total);

    void onError(int type);

    void onFinish(int state);
}
