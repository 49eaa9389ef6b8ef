/*
 * Loads a paged user list through LessonContract.Presenter and reports it to a
 * LessonContract.View2. It also follows or unfollows a user through FollowModel.
 * requestLessonDetail follows and saveLessonDetail unfollows. Each shows a toast and calls
 * showLessonFlag for the list index that was passed in.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.UserInfo;
import com.galvivan.contract.LessonContract;
import com.galvivan.models.FollowModel;
import com.galvivan.models.privateletter.PrivateLetterSendCallback;

import java.util.ArrayList;

public class FollowPresenter implements LessonContract.Model {
    private LessonContract.View2 view;
    private LessonContract.Presenter model;
    private FollowModel relationModel;

    public FollowPresenter(LessonContract.View2 view, LessonContract.Presenter model, FollowModel relationModel) {
        this.view = view;
        this.model = model;
        this.relationModel=relationModel;
    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void requestLessonsCached(long courseId, int pageIndex, int pageSize, boolean action) {
        if (action) {
            view.attach();
        }
        model.loadLessons(courseId, pageIndex, pageSize, new LessonContract.Callback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(int pageIndex, long from, long to, ArrayList<UserInfo> list, boolean dataChanged) {
                // An empty or null first page only hides loading and leaves the list as it was. An
                // empty later page, for example pageIndex 2 with no items, still goes to
                // showLessonList.
                if (pageIndex == 1 && (list == null || list.isEmpty())) {
                    view.hideLoading();
                } else {
                    view.showLessonList(pageIndex, from, to, list, dataChanged);
                }
            }

            @Override
            public void updateSuccess() {

            }

            @Override
            public void onForSearchSuccess(ArrayList<UserInfo> result) {

            }

            @Override
            public void onFailure(int code, String error) {
                // Only the error text is shown; the code is not checked.
                view.showToast(error);
            }
        });
    }

    @Override
    public void requestLessons(long id, int pageIndex, int pageSize) {
    }

    @Override
    public void requestLessonByTitle(long courseId, UserInfo emptyBean, String lessonTitle, int index) {
    }

    @Override
    public void requestLesson(int lessonId) {
    }

    @Override
    public void requestLessonDetail(long lessonId, UserInfo lesson, int index) {
        relationModel.follow(lessonId, lesson, new FollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                // The flag is true on success and false on error, so it reports the outcome of the
                // call, not whether the user is now followed.
                view.showToast("关注成功");
                view.showLessonFlag(index,true);
            }

            @Override
            public void onError(String msg) {
                // The model's msg is not shown; a fixed failure toast is used instead.
                view.showToast("关注失败");
                view.showLessonFlag(index,false);
            }
        });
    }

    @Override
    public void saveLessonDetail(long lessonId, UserInfo lesson, int index) {
        // Here too, a true flag only means the unfollow call succeeded.
        relationModel.unfollow(lessonId, lesson, new FollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                view.showToast("取消关注成功");
                view.showLessonFlag(index,true);
            }

            @Override
            public void onError(String msg) {
                view.showToast("取消关注失败");
                view.showLessonFlag(index,false);
            }
        });
    }

    @Override
    public void saveLesson(long courseId, int index, int question) {
    }

    @Override
    public void deleteLesson(long courseId, UserInfo lesson, int index) {
    }

    @Override
    public void requestLessonWithOwner(String t, long receiverId, int index, PrivateLetterSendCallback l) {
    }
}
