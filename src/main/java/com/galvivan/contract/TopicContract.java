/*
 * Declares the topic contract: loadTopic passes two longs, an int mode and a Callback that
 * receives a PayOrder or an error, and View2 shows the PayOrder or an error message.
 */
package com.galvivan.contract;

import com.galvivan.entity.PayOrder;

public interface TopicContract {

    interface Callback {
        void showTopic(PayOrder payOrder);
        void showError(int wrongStatus, String yourWrongStatus);
    }

    interface Model {
        void requestTopic(long size, long groupId, int modeId);
    }

    interface Presenter {
        void loadTopic(long size, long groupId, int modeId, Callback localWeiboObjListener);
    }


    interface View2{
        void showTopicItem(PayOrder localWeiboObjList);
        void showTopicMessage(String yourWrongStatus);
    }

}
