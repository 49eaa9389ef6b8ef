/*
 * Declares the lesson contract around UserInfo. Presenter load methods take a Callback that
 * reports loading, search results, update success, failure, or paged success with a total, two
 * longs, an ArrayList and a hide flag. The Model covers fetching, caching, saving and deleting,
 * and View2 shows counts, lists, a flag and page positions.
 */
package com.galvivan.contract;

import com.galvivan.entity.UserInfo;
import com.galvivan.models.privateletter.PrivateLetterSendCallback;

import java.util.ArrayList;

public interface LessonContract {

    interface Callback {

        void onLoading();
        void onForSearchSuccess(ArrayList<UserInfo> lessons);
        void onFailure(int netError, String err);
        /**
         * The ArrayList parameter type means callers must supply that concrete class or a
         * subclass, not any List.
         */
        void onSuccess(int total, long localWeiBoNum, long size, ArrayList<UserInfo> feeds, boolean isHide);
        void updateSuccess();
    }

    /**
     * Refreshable adds refresh() to each Model implementation.
     */
    interface Model extends Refreshable {

        void requestLesson(int total);
        /**
         * This is the one Model method here that takes a callback, and its type is
         * PrivateLetterSendCallback from the privateletter models package rather than this
         * contract's Callback.
         */
        void requestLessonWithOwner(String lessonId, long id, int sort, PrivateLetterSendCallback callback);
        void requestLessonByTitle(long groupId, UserInfo groupItem, String keyword, int page);
        void requestLessonDetail(long groupId, UserInfo groupItem, int count);
        void requestLessons(long groupId, int page, int count);
        void requestLessonsCached(long topBlogId, int page, int count, boolean groupItems);
        void saveLessonDetail(long groupId, UserInfo groupItem, int count);
        void saveLesson(long topBlogId, int page, int count);
        void deleteLesson(long groupId, UserInfo groupItem, int count);
    }

    /**
     * onStart() is inherited from BaseCallback.
     */
    interface Presenter extends BaseCallback {

        void loadLesson(long topBlogId, int page, int count, Callback callback);
        void loadLessons(long topBlogId, int page, int count, Callback callback);
        void loadLessonPage(long groupId, int page, int count, Callback callback);
    }


    /**
     * Extends BaseView for attach, detach, toast and loading.
     */
    interface View2 extends BaseView {

        void showLessonCount(int total);
        void showLessons(ArrayList<UserInfo> feeds);
        void showLessonFlag(int rlvData, boolean rlvDataSize);
        void showLessonList(int total, long topBlogId, long localWeiBoNum, ArrayList<UserInfo> feeds, boolean isHide);

        void showLessonPage(int lastPage, int localWeiBoNum);
    }

}
