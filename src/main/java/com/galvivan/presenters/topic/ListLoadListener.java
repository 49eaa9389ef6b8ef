/*
 * Model-side listener with the same three calls as ListLoadCallback; ListPresenter implements it
 * and relays each call unchanged.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDiscuss;
import com.galvivan.entity.UserInfo;

import java.util.List;

public interface ListLoadListener {
    void onLoaded(List<TopicDiscuss> discussList, List<UserInfo> followItems, int page, int total);

    void onError(int type);

    void onFinish(int state);
}
