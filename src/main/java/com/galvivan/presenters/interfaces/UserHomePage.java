/*
 * Contracts for a user's profile page. IView here does not extend IBaseView and declares its own
 * showToast. The model's getUserInfo returns a Users object through GetUserInfoCallback, the type
 * updateUserInfo takes; follow, unfollow, add and delete friend take the caller's uid and the
 * target Users, and hasFriend returns its answer directly from uid and attr.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Users;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;

public interface UserHomePage {

    interface IView {

        void updateUserInfo(Users userInfo);

        void updateFriendState(int state);

        void updateAfterFollow();

        void showToast(String message);

    }

    interface IPresenter extends IBasePresenter {

        void loadUserInfo(Users targetUser);

        void follow(long uid, Users targetUser);

        void unFollow(long uid, Users targetUser);

        void addFriend(long uid, Users targetUser);

        void delFriend(long uid, Users targetUser);

        boolean hasFriend(long uid, long attr);

    }

    interface IModel extends IBaseModel {

        void getUserInfo(Users targetUser, GetUserInfoCallback callback);

    }

    interface GetUserInfoCallback {

        void onLoading();

        void onSuccess(Users userInfo);

        void onFailure(int code, String message);

    }

}
