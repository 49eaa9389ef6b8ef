/*
 * Declares the exam contract: loadExam and loadExamPage take a Callback that receives loading,
 * update success, a failure, or a success carrying a total, two longs, an ArrayList of AudioItem
 * and a hide flag. View2 mirrors that success shape in showExamList.
 */
package com.galvivan.contract;

import com.galvivan.entity.AudioItem;

import java.util.ArrayList;

public interface ExamContract {

    interface Callback {
        void onLoading();
        void updateSuccess();
        /**
         * The list is typed as ArrayList rather than List, so callers must pass that concrete
         * class or a subclass.
         */
        void onSuccess(int total, long num, long examId, ArrayList<AudioItem> feeds, boolean isHide);
        void onFailure(int netError, String err);
    }

    /**
     * Every Model also implements refresh() via Refreshable.
     */
    interface Model extends Refreshable {
        void requestExamByName(long groupId, String keyword, int count);
        void requestExamList(long groupId, int mark, int count);
        void requestExam(int groupId);
        void requestExamResult(long groupId, int page, int topBlogId, long count, boolean examId);
        void requestExamScore(long id, long topBlogId, boolean isRefresh, long itemsBean, int isForce);
    }

    /**
     * Inherits onStart() from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void loadExam(long groupId, int page, int count, long topBlogId, Callback callback);
        /**
         * Unlike the other two load methods, this one takes no Callback.
         */
        void loadExamByName(long groupId, String keyword, int count);
        void loadExamPage(long groupId, int title, int total, Callback callback);
    }


    /**
     * Extends BaseView, so attach, detach, toast and loading methods are required too.
     */
    interface View2 extends BaseView {
        void showExamCount(int groupId);
        void showExamList(int total, long id, long groupId, ArrayList<AudioItem> feeds, boolean isHide);
        void showExamResult(int page);
        void onExamEmpty();
        void onExamRefresh();
    }

}
