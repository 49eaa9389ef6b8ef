/*
 * Drives a user's home page: loads profile info, follows or unfollows the user, and adds or
 * removes them as a friend. Each action goes to its model with a per-call callback that either
 * updates the view or toasts the failure text. hasFriend is answered synchronously by the friend
 * model. Unlike the list presenters, no row positions are involved, and failures show the model's
 * message.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Users;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.interfaces.UserHomePage;

public class UserHomePagePresenter implements UserHomePage.IPresenter{

    private UserHomePage.IView mView;
    private UserHomePage.IModel mModel;
    private UserFollowModel mFollowModel;
    private FriendOperateModel mFriendModel;

    public UserHomePagePresenter(UserHomePage.IView view, UserHomePage.IModel model, UserFollowModel followModel,
                                 FriendOperateModel friendModel){
        mView = view;
        mModel = model;
        mFollowModel = followModel;
        mFriendModel = friendModel;
    }

    @Override
    public void loadUserInfo(Users user) {
        // No loading view is shown; on success the view gets the Users object from the reply, not
        // the argument.
        mModel.getUserInfo(user, new UserHomePage.GetUserInfoCallback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Users user) {
                mView.updateUserInfo(user);
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
                // On failure the text is only toasted, and the view keeps whatever info it already
                // shows.
                mView.showToast(respMsg);
            }
        });
    }

    @Override
    public void follow(long userId, Users user) {
        mFollowModel.follow(userId, user, new UserFollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                // follow and unFollow both end in updateAfterFollow with no flag, so the view has
                // to determine the new state itself.
                mView.updateAfterFollow();
            }
            @Override
            public void onFailure(String msg) {
                // The model's own message is toasted, not a fixed text.
                mView.showToast(msg);
            }
        });
    }

    @Override
    public void unFollow(long userId, Users user) {
        mFollowModel.unFollow(userId, user, new UserFollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                mView.updateAfterFollow();
            }
            @Override
            public void onFailure(String msg) {
                mView.showToast(msg);
            }
        });
    }

    @Override
    public boolean hasFriend(long userId, long friendUserId) {
        // Synchronous lookup; no view call is made.
        return mFriendModel.hasFriend(userId, friendUserId);
    }

    @Override
    public void addFriend(long userId, Users user) {
        // friendOperate gets code 0 here and 3 in delFriend. On success updateFriendState gets 0
        // here and 1 there.
        mFriendModel.friendOperate(userId, user, 0, "", new FriendOperateModel.OperateCallback() {
            @Override
            public void onSuccess() {
                mView.updateFriendState(0);
            }
            @Override
            public void onFailure(String msg) {
                // This exact text means the request was already sent, so it is treated like a
                // success. msg may be null when the server sends no text.
                if ("您已经发送过此请求".equals(msg)){
                    mView.updateFriendState(0);
                } else {
                    mView.showToast(msg);
                }
            }
        });
    }

    @Override
    public void delFriend(long userId, Users user) {
        mFriendModel.friendOperate(userId, user, 3, "", new FriendOperateModel.OperateCallback() {
            @Override
            public void onSuccess() {
                mView.updateFriendState(1);
            }
            @Override
            public void onFailure(String msg) {
                // Any failure text is toasted as is.
                mView.showToast(msg);
            }
        });
    }

    @Override
    public void destroy() {
        // Only the home page model is torn down; the follow and friend models get no call.
        mModel.destroy();
    }
}
