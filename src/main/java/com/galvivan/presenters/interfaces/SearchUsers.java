/*
 * Contracts for user search. The model's getSearchResult delivers a Map<String, Object> through
 * GetSearchResultCallback, the type the view's showUserListView takes, and presenter and model
 * both accept a UserListAdapter. Follow, unfollow and friend operations on the presenter take the
 * caller's uid, the target Users and a callback type defined in UserFollowModel or
 * FriendOperateModel.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.adapter.UserListAdapter;
import com.galvivan.bean.Users;
import com.galvivan.contracts.IBaseCallback;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;

import java.util.Map;

public interface SearchUsers {

    interface IView extends IBaseView {

        void showUserListView(Map<String, Object> resultMap);

    }

    interface IPresenter extends IBasePresenter {

        void setAdapter(UserListAdapter adapter);

        void loadSearchResult(String keyword, boolean isLoadMore, boolean isUpdateScreenInfo);

        void follow(long uid, Users targetUser, UserFollowModel.FollowCallback callback);

        void unFollow(long uid, Users targetUser, UserFollowModel.FollowCallback callback);

        /**
         * Parameter order differs from follow and unFollow: targetUser comes before uid, and
         * operate is a String.
         */
        void setFriendOperate(Users targetUser, long uid, String operate, FriendOperateModel.OperateCallback callback);

    }

    interface IModel extends IBaseModel {

        void setAdapter(UserListAdapter adapter);

        void getSearchResult(String keyword, boolean isLoadMore, GetSearchResultCallback callback);

    }

    interface GetSearchResultCallback extends IBaseCallback {

        void onSuccess(Map<String, Object> resultMap);

    }

}
