package com.galvivan.presenters.search;

import android.content.Context;

import com.galvivan.adapter.FollowListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.presenters.activity.ProfileCallbacks;

import java.util.Map;

/**
 * @describe 搜索好友的presentor类. Search pages from the model go to the view; follow and friend
 * requests report to the callbacks passed in.
 */
public class FriendSearchPresenter implements ProfileCallbacks.ProfileUpdater, ProfileCallbacks.ProfileCallback {

    private ProfileCallbacks.ProfileView view;
    private ProfileCallbacks.ProfileLoader model;
    private FollowModel followModel;
    private FriendManager friendManager;

    public FriendSearchPresenter(ProfileCallbacks.ProfileView view, ProfileCallbacks.ProfileLoader model, Context context) {
        this.view = view;
        this.model = model;
        followModel = new FollowModel(context);
        friendManager = new FriendManager(context);
    }

    /**
     * Loads the next page of users matching keyword, or the first one when refresh is set;
     * showLoading shows the loading view first.
     */
    public void search(String keyword, boolean refresh, boolean showLoading) {
        if (showLoading) {
            view.attach();
        }
        model.load(keyword, refresh, this);
    }

    @Override
    public void updateFlags(String keyword, boolean refresh, boolean showLoading) {
        search(keyword, refresh, showLoading);
    }

    @Override
    public void bind(FollowListAdapter adapter) {
        model.bind(adapter);
    }

    /**
     * Sends a friend request of the given type, with msg as its message, from the login user.
     */
    @Override
    public void updateWithSource(UserInfo user, long type, String msg, FriendManager.FriendCallback callback) {
        friendManager.addFriend(AppApplication.loginUser.getUserId(), user, type, msg, null, callback);
    }

    @Override
    public void remove(long userId, UserInfo followedUser, FollowModel.FollowCallback callback) {
        followModel.unfollow(userId, followedUser, callback);
    }

    @Override
    public void update(long userId, UserInfo followedUser, FollowModel.FollowCallback callback) {
        followModel.follow(userId, followedUser, callback);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onMap(Map<String, Object> map) {
        view.show(map);
    }

    @Override
    public void showToast(String msg) {
        view.showToast(msg);
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }
}
