/*
 * Declares the watch contract: loadWatch passes six numeric arguments and a Callback that receives
 * loading, an error, or a count with two longs and a List of UserInfo, which View2 displays.
 */
package com.galvivan.contract;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface WatchContract {

    interface Callback {
        void showLoading();
        void showWatchList(int count, long page, long size, List<UserInfo> localWeiboObj);
        void showError(int count, String err);
    }

    interface Model {
        /**
         * Adds a boolean that loadWatch does not take, so the Presenter provides it.
         */
        void requestWatch(long groupId, long comments, long classes, long page, int offset, int count, boolean watchItems);
    }

    interface Presenter {
        void loadWatch(long groupId, long comments, long classes, long page, int offset, int count, Callback callback);
    }


    interface View2 extends BaseView {
        void showWatchItems(int count, long page, long size, List<UserInfo> localWeiboObj);
        /**
         * Re-declares BaseView.showToast unchanged.
         */
        @Override
        void showToast(String content);
    }

}
