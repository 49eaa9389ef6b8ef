/*
 * Declares the history contract: loadHistory takes a user id and a Callback that receives a List
 * of AudioItem, which View2 displays.
 */
package com.galvivan.contract;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface HistoryContract {

    interface Callback {
        void showHistory(List<AudioItem> localWeiboObj);
    }

    interface Model {
        void requestHistory(long userId);
    }

    interface Presenter {
        void loadHistory(long userId, Callback listener);
    }


    interface View2{
        void showHistoryList(List<AudioItem> books);

    }

}
