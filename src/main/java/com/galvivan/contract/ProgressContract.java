/*
 * Declares the progress contract: loadProgress takes a Callback that receives loading, an error,
 * or a total with three longs and a List of Album, which View2 displays in showProgressList.
 */
package com.galvivan.contract;

import com.galvivan.entity.Album;

import java.util.List;

public interface ProgressContract {

    interface Callback {
        void showLoading();
        void showError(int count, String err);
        void showProgress(int total, long count, long itemsBean, long lessonId, List<Album> localWeiboObj);
    }

    interface Model {
        /**
         * Adds a boolean that loadProgress does not take, so the Presenter has to supply its
         * value.
         */
        void requestProgress(long mArticleDetailObj, long itemsBean, int ticketId, int user_id, boolean page);
    }

    interface Presenter {
        void loadProgress(long mArticleDetailObj, long itemsBean, int ticketId, int user_id, Callback callback);
    }

    interface View2 extends BaseView {
        void showProgressList(int total, long itemsBean, long mArticleDetailObj, long lessonId, List<Album> localWeiboObj);
        /**
         * Re-declares BaseView.showToast with the same signature.
         */
        @Override
        void showToast(String msg);
    }

}
