/*
 * Serves the list of users who discussed a topic, along with friend and follow actions on them.
 * loadItem asks TopicDiscussUserModel, which was built with this as its ItemsListener. Its results
 * come back through onLoaded and onError and go unchanged to the ItemsCallback. Friend requests
 * and follows go straight to FriendManager and FollowModel and report to the callback passed with
 * each call, not to the view.
 */
package com.galvivan.presenters.topic;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.models.topic.TopicDiscussUserModel;

import java.util.List;

public class ItemsPresenter implements ItemsListener {
    private ItemsCallback listener;
    private TopicDiscussUserModel model;
    private FriendManager userModel;
    private FollowModel notifyModel;

    public ItemsPresenter(ItemsCallback listener, Context context) {
        this.listener = listener;
        model = new TopicDiscussUserModel(this, context);
        userModel = new FriendManager(context);
        notifyModel = new FollowModel(context);
    }

    /**
     * 加载讨论了话题的用户列表
     */
    public void loadItem(long topicId) {
        model.loadDiscussUsers(topicId);
    }

    /**
     * 发送好友请求
     */
    public void sendItem(UserInfo userInfo, long notifyUserId, String message,
                         FriendManager.FriendCallback callback) {

        // The sender is the logged-in user, and the fifth argument is passed as null.
        userModel.addFriend(AppApplication.loginUser.getUserId(), userInfo, notifyUserId, message, null, callback);
    }

    /**
     * 关注用户
     */
    public void likeItem(long id, UserInfo src, FollowModel.FollowCallback callback) {
        notifyModel.follow(id, src, callback);
    }

    /**
     * 取消关注用户
     */
    public void unlikeItem(long id, UserInfo src, FollowModel.FollowCallback callback) {
        notifyModel.unfollow(id, src, callback);
    }

    @Override
    public void onLoaded(List<UserInfo> users, int page, long count) {
        listener.onLoaded(users, page, count);
    }

    /**
     * 发生错误，显示错误消息
     */
    @Override
    public void onError(int type) {
        listener.onError(type);
    }
}
