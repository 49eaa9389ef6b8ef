/*
 * Backs a user list screen. LessonContract.Presenter loads pages of UserInfo and reports back to
 * this presenter as LessonContract.Callback. FollowModel, FriendManager and a PrivateLetterSender
 * built in the constructor handle follow, unfollow, friend requests and private letters. Each
 * follow or friend action reports through its own anonymous callback, which turns outcomes into
 * toasts, index flags or page updates on the View2. The Context is used only to check connectivity
 * before sending a letter.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.galvivan.entity.UserInfo;
import com.galvivan.contract.LessonContract;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.models.privateletter.PrivateLetterSendCallback;
import com.galvivan.models.privateletter.PrivateLetterSender;

import java.util.ArrayList;

public class MessageFollowPresenter implements LessonContract.Callback, LessonContract.Model {
    private LessonContract.View2 view;
    private LessonContract.Presenter model;
    private Context context;
    private FriendManager chatModel;
    private FollowModel followModel;
    private PrivateLetterSender letterSender;

    public MessageFollowPresenter(LessonContract.View2 view, LessonContract.Presenter model,
                                  FriendManager chatModel, FollowModel followModel, Context context) {
        this.context = context;
        this.view = view;
        this.model = model;
        this.chatModel = chatModel;
        this.followModel = followModel;
        // The sender is created here rather than passed in, so each presenter owns its own
        // PrivateLetterSender.
        letterSender = new PrivateLetterSender();
    }

    @Override
    public void requestLessonsCached(long capital, int isPseudonym, int course, boolean isFirst) {
        // isFirst attaches the view before the cached load.
        if(isFirst){
            view.attach();
        }
        model.loadLessons(capital, isPseudonym, course, this);
    }

    @Override
    public void requestLessons(long capital, int isPseudonym, int course) {
        // requestLessons and saveLesson differ only in calling loadLesson or loadLessonPage, and
        // both report back to this presenter.
        model.loadLesson(capital, isPseudonym, course, this);
    }

    @Override
    public void saveLesson(long capital, int isPseudonym, int course) {
        model.loadLessonPage(capital, isPseudonym, course, this);
    }

    @Override
    public void requestLessonDetail(long userId, final UserInfo note, int index) {
        // On success the row at index gets flag true, and on error flag false, each with a fixed
        // toast.
        followModel.follow(userId, note, new FollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                view.showToast("关注成功");
                view.showLessonFlag(index, true);
            }

            @Override
            public void onError(String errMsg) {
                view.showToast("关注失败");
                view.showLessonFlag(index, false);
            }
        });
    }

    @Override
    public void saveLessonDetail(long userId, final UserInfo userInfo, int index) {
        // Unfollow passes true on success and false on failure, the same values follow uses.
        followModel.unfollow(userId, userInfo, new FollowModel.FollowCallback() {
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
    public void requestLessonByTitle(long userId, UserInfo item, String name, final int messageType) {
        // Sends a friend request with 0 as the third argument and null as the fifth. Success shows
        // page 0 for the captured messageType.
        chatModel.addFriend(userId, item, 0, name, null, new FriendManager.FriendCallback() {
            @Override
            public void onSuccess() {
                view.showLessonPage(0, messageType);
            }

            @Override
            public void onFailed(String errMsg) {
                // A request that was already sent counts as sent
                if(errMsg.equals("您已经发送过此请求" )){
                    view.showLessonPage(0, messageType);
                } else {
                    // Any other failure shows the message from FriendManager.
                    view.showToast(errMsg);
                }
            }
        });
    }

    @Override
    public void deleteLesson(long userId, UserInfo msg, final int type) {
        // Calls addFriend with 3 as the third argument and an empty name. Success shows page 1 for
        // type, where requestLessonByTitle shows page 0.
        chatModel.addFriend(userId, msg, 3, "", null, new FriendManager.FriendCallback() {
            @Override
            public void onSuccess() {
                view.showLessonPage(1, type);
            }

            @Override
            public void onFailed(String errMsg) {
                view.showToast(errMsg);
            }
        });
    }

    @Override
    public void requestLesson(int type) {
        view.showLessonCount(type);
    }

    @Override
    public void requestLessonWithOwner(String course, long capital, int isPseudonym, PrivateLetterSendCallback fade) {
        // Without a connection, the callback gets a fixed error at once and nothing is sent.
        // Otherwise course, capital and isPseudonym go to sendFromJson with the same callback.
        if(!NetworkUtil2.isConnected(context)){
            fade.onError("没有网络连接");
        } else {
            letterSender.sendFromJson(course, capital, isPseudonym, fade);
        }
    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onSuccess(int userId, long iconId, long tipId, ArrayList<UserInfo> followers, boolean isPos) {
        // userId 1 with no followers hides loading; any other case shows the list with all five
        // values.
        if(userId == 1 && followers.isEmpty()){
            view.hideLoading();
        } else {
            view.showLessonList(userId, iconId, tipId, followers, isPos);
        }
    }

    @Override
    public void onForSearchSuccess(ArrayList<UserInfo> followers) {
        view.showLessons(followers);
    }

    @Override
    public void updateSuccess() {

    }

    @Override
    public void onFailure(int type, String message) {
        // The toast shows for every failure. Type 504 then detaches the view, and other types show
        // loading.
        view.showToast(message);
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
