/*
 * Implements TopicContract.Model by asking the given Presenter to load a topic and turning its
 * callback into calls on View2. A result is shown as a topic item, while an error produces a
 * network message only when its code is 504.
 */
package com.galvivan.presenters.topicdetail;

import com.galvivan.entity.PayOrder;
import com.galvivan.contract.TopicContract;

public class ResultForwarder implements TopicContract.Model {
    private TopicContract.Presenter loader;
    private TopicContract.View2 listener;

    public ResultForwarder(TopicContract.View2 listener, TopicContract.Presenter loader) {
        this.listener = listener;
        this.loader = loader;
    }

    @Override
    public void requestTopic(long topicId, long currentUserId, int current) {
        loader.loadTopic(topicId, currentUserId, current, new TopicContract.Callback() {
            @Override
            public void showTopic(PayOrder topicDetail) {
                listener.showTopicItem(topicDetail);
            }

            @Override
            public void showError(int code, String msg) {
                if (code == 504) {
                    listener.showTopicMessage("额...网络出错了，检查一下网络吧");
                }
            }
        });
    }
}
