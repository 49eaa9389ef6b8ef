/*
 * Implements the same LessonContract roles as a user list presenter, with fewer actions. It loads
 * pages through LessonContract.Presenter, receives the results itself as LessonContract.Callback,
 * and follows or unfollows through FollowModel. Only the two loads, the follow and unfollow calls,
 * refresh and the result callbacks act here. saveLesson, requestLesson, requestLessonWithOwner,
 * requestLessonByTitle and deleteLesson return without any effect.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.UserInfo;
import com.galvivan.contract.LessonContract;
import com.galvivan.models.FollowModel;
import com.galvivan.models.privateletter.PrivateLetterSendCallback;

import java.util.ArrayList;

public class UserFollowPresenter implements LessonContract.Callback, LessonContract.Model {
    private LessonContract.View2 view;
    private LessonContract.Presenter model;
    private FollowModel followModel;

    public UserFollowPresenter(LessonContract.View2 view, LessonContract.Presenter model, FollowModel followModel) {
        this.view = view;
        this.model = model;
        this.followModel = followModel;
    }

    @Override
    public void requestLessonsCached(long disconnection, int userId, int start, boolean isSub) {
        // isSub attaches the view before the cached load, and the page comes back to onSuccess or
        // onFailure.
        if(isSub){
            view.attach();
        }
        model.loadLessons(disconnection, userId, start, this);
    }

    @Override
    public void requestLessons(long disconnection, int userId, int start) {
        // Uncached load with the same three arguments, again with this presenter as the callback.
        model.loadLesson(disconnection, userId, start, this);
    }

    @Override
    public void saveLesson(long disconnection, int userId, int start) {

    }

    @Override
    public void requestLessonDetail(long pushId, final UserInfo item, int start) {
        // The start argument serves as the row index for showLessonFlag. The flag is true after a
        // successful follow and false after an error, each with a fixed toast.
        followModel.follow(pushId, item, new FollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                view.showToast("关注成功");
                view.showLessonFlag(start, true);
            }

            @Override
            public void onError(String errMsg) {
                view.showToast("关注失败");
                view.showLessonFlag(start, false);
            }
        });
    }

    @Override
    public void saveLessonDetail(long pushId, final UserInfo item, int index) {
        // Unfollow flags the row at index the same way: true on success, false on failure.
        followModel.unfollow(pushId, item, new FollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                view.showToast("取消关注成功");
                view.showLessonFlag(index, true);
            }

            @Override
            public void onError(String errMsg) {
                view.showToast("取消关注失败");
                view.showLessonFlag(index, false);
            }
        });
    }

    @Override
    public void requestLesson(int type) {

    }

    @Override
    public void requestLessonWithOwner(String course, long capital, int isPseudonym, PrivateLetterSendCallback fade) {

    }

    @Override
    public void requestLessonByTitle(long disconnection, UserInfo follower, String note, int emergency) {

    }

    @Override
    public void deleteLesson(long disconnection, UserInfo follower, int emergency) {

    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onSuccess(int choice, long num, long error, ArrayList<UserInfo> lessons, boolean isInitial) {
        // Choice 1 with an empty list hides loading; otherwise the list is shown with choice, num,
        // error and isInitial.
        if(choice == 1 && lessons.isEmpty()){
            view.hideLoading();
        } else {
            view.showLessonList(choice, num, error, lessons, isInitial);
        }
    }

    @Override
    public void onForSearchSuccess(ArrayList<UserInfo> lessons) {
        // Search results skip the empty check and go straight to showLessons.
        view.showLessons(lessons);
    }

    @Override
    public void updateSuccess() {

    }

    @Override
    public void onFailure(int type, String message) {
        view.showToast(message);
        // After the toast, type 504 detaches the view and any other type shows loading.
        switch (type){
            case 504:
                view.detach();
                break;
            default:
                view.showLoading();
                break;
        }
    }
}
