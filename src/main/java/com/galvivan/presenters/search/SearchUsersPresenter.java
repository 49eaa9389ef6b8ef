/*
 * Presents user search and the follow and friend actions on its results. loadSearchResult sends
 * the query to the profile loader. Before the view sees the result map, its list of UserInfo
 * entities is rebuilt as Users beans. The loader's hideLoading and showLoading signals become the
 * no-data and no-network views. Follow, unfollow and friend requests pass straight to models built
 * in the constructor from the context, and each reports through the callback the caller supplies.
 */
package com.galvivan.presenters.search;

import android.content.Context;

import com.galvivan.adapter.UserListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.activity.ProfileCallbacks;
import com.galvivan.presenters.interfaces.SearchUsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @describe 搜索用户的presentor类
 */
public class SearchUsersPresenter implements SearchUsers.IPresenter{

	private SearchUsers.IView mView;
	private ProfileCallbacks.ProfileLoader mModel;
	private UserFollowModel userFollowModel;
	private FriendOperateModel friendOperateModel;
	
	public SearchUsersPresenter(SearchUsers.IView iView, ProfileCallbacks.ProfileLoader iModel, Context context){
		this.mView = iView;
		this.mModel = iModel;
		userFollowModel = new UserFollowModel(context);
		friendOperateModel = new FriendOperateModel(context);
	}
	
	@Override
	public void setAdapter(UserListAdapter albumListAdapter) {
		// The model's bind takes a FollowListAdapter and never reads it, so a UserListAdapter is not
		// handed on.
	}

    @Override
    public void loadSearchResult(String query, boolean refresh, boolean isNetReport) {
        // The loading view appears only when the load is network-reported.
        if(isNetReport) mView.showLoadingView();

        mModel.load(query, refresh, new ProfileCallbacks.ProfileCallback() {

            @Override

            public void onMap(Map<String, Object> resultMap) {
                // The model lists entity.UserInfo; the screen's list and adapter hold bean.Users.
                ArrayList<Users> users = new ArrayList<Users>();
                // The map must hold a List under "list" whose items are all UserInfo: a missing
                // key throws NullPointerException, and any other item type throws
                // ClassCastException.
                for (Object item : (List<?>) resultMap.get("list")) {
                    UserInfo info = (UserInfo) item;
                    Users user = new Users();
                    user.setUserId(info.getUserId());
                    user.setNickname(info.getNickname());
                    user.setAvatar(info.getAvatar());
                    user.setSignature(info.getSignature());
                    user.setLevel(info.getLevel());
                    // Nine fields are copied one to one, and the bean uses snake_case setters for
                    // voice count, follow state and follower count.
                    user.setVoice_count(info.getVoiceCount());
                    user.setFollow_state(info.getFollowState());
                    user.setFriendState(info.getFriendState());
                    user.setFollower_count(info.getFollowerCount());
                    users.add(user);
                }
                // The value is replaced in the same map, so the view gets the caller's map with
                // "list" now holding Users and every other key untouched.
                resultMap.put("list", users);
                mView.showUserListView(resultMap);
            }

            @Override
            public void hideLoading() {
                mView.showNoDataView();
            }

            @Override
            public void showLoading() {
                mView.showNoNetworkView();
            }

            @Override
            public void showToast(String tips) {
                mView.showToast(tips);
            }

        });
    }

	@Override
	public void follow(long userid, Users users, UserFollowModel.FollowCallback followCallback) {
		// The userid and the Users item reach the model unchanged, and the outcome returns through
		// the caller's callback rather than the view.
		userFollowModel.follow(userid, users, followCallback);
	}

	@Override
	public void unFollow(long userid, Users users, UserFollowModel.FollowCallback followCallback) {
		userFollowModel.unFollow(userid, users, followCallback);		
	}

	@Override
	public void setFriendOperate(Users users, long id, String tips, FriendOperateModel.OperateCallback operateCallback) {
		// The acting user's id comes from the application-wide consumer, so the caller supplies
		// only the target user, an id and the tip text.
		friendOperateModel.friendOperate(AppApplication.consumer.getUserId(), users, id, tips, operateCallback);
	}
	
	@Override
	public void destroy() {
		mModel.onStart();
	}
}
