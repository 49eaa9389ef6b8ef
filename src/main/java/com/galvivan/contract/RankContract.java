/*
 * Declares the ranking contract: loadRanking passes two ids, two ints and a Callback. The Callback
 * receives loading, an error, or a total with three long ids and a List of AudioItem, which View2
 * shows.
 */
package com.galvivan.contract;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface RankContract {

    interface Callback {
        void showLoading();
        void showError(int count, String err);
        void showRanking(int total, long itemId, long user_id, long album_id, List<AudioItem> localWeiboObjList);
    }

    interface Model {
        /**
         * Adds a boolean that loadRanking does not take, so the Presenter supplies it.
         */
        void requestRanking(long user_id, long itemId, int topicNum, int rankNumbs, boolean topicId);
    }

    interface Presenter {
        void loadRanking(long itemId, long user_id, int topicNum, int rankNumbs, Callback zanListListener);
    }

    interface View2 extends BaseView {
        void showRankingList(int total, long itemId, long user_id, long album_id, List<AudioItem> localWeiboObjList);
        /**
         * Re-declares BaseView.showToast unchanged.
         */
        @Override
        void showToast(String msg);
    }

}
