/*
 * Declares the contract for a paged list of users with follow, friend and private-letter actions.
 * Loading goes through the Model's getUserList or refreshList, and both report via
 * GetUserListCallback. onSuccess delivers a page with hasNext, and onForSearchSuccess delivers a
 * list whose counterpart is the View's addListForSearch. Row actions take a list position so the
 * View can update that row through updateFollowState or updateFriendState.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Users;
import com.galvivan.models.privateletter.PrivateLetterSendInterface;

import java.util.ArrayList;

public interface IUserList {
    interface View extends IBaseView {
        /**
         * Only pageIndex, users and hasNext line up with the callback's onSuccess; uid and otherId
         * are not among its values.
         */
        void showUserListView(int pageIndex, long uid, long otherId, ArrayList<Users> users, boolean hasNext);

        void updateFollowState(int position, boolean follow);

        void updateFriendState(int position, int addState);

        void showConfirmCancelDialog(int position);

        void addListForSearch(ArrayList<Users> users);
    }

    interface Presenter extends IBasePresenter {
        void loadUserList(long uid, int pageIndex, int pageSize, boolean orderBy);

        void follow(long uid, Users user, int position);

        void unFollow(long uid, Users user, int position);

        void addFriend(long uid, Users user, int position);

        void delFriend(long uid, Users user, int position);

        /**
         * hasFriend is the only method here that returns a value, so it answers directly rather
         * than through a callback.
         */
        boolean hasFriend(long uid, long otherId);

        void deleteFriend(int position);

        /**
         * The result listener comes from the private-letter package and is passed in here instead
         * of going through a View method.
         */
        void sendPrivateLetter(String content, long otherId, int position, PrivateLetterSendInterface listener);

        void refreshList(long uid, int pageIndex, int pageSize);
    }

    interface Model extends IBaseModel {
        void getUserList(long uid, int pageIndex, int pageSize, GetUserListCallback callback);

        void refreshList(long uid, int pageIndex, int pageSize, GetUserListCallback callback);

    }

    interface GetUserListCallback {
        void onLoading();

        void onSuccess(int pageIndex, long totalPage, long lastRow, ArrayList<Users> users, boolean hasNext);

        void onFailure(int code, String msg);

        void onForSearchSuccess(ArrayList<Users> users);
    }
}
