/*
 * Declares the review contract: loadReviews takes the same six arguments as requestReviews plus a
 * Callback. The Callback receives an AudioItem list with a long, or an error, and View2 shows the
 * list.
 */
package com.galvivan.contract;

import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;

import java.util.List;

public interface ReviewContract {

    interface Callback {
        void showError(int count, String err);
        void showReviews(List<AudioItem> localWeiboObjList, long anInt);
    }

    /**
     * Refreshable adds refresh() to each Model.
     */
    interface Model extends Refreshable {
        void requestReviews(long url, Album albumItems, int user_id, int page, long albumItem, int imgGroup);
    }

    /**
     * onStart() is inherited from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void loadReviews(long url, Album albumItems, int user_id, int page, long albumItem, int imgGroup, Callback callback);
    }


    interface View2 extends BaseView {
        void showReviewList(List<AudioItem> reviews, long user_id);
    }

}
