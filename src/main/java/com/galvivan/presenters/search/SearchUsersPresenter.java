package com.galvivan.presenters.search;

import android.content.Context;

import com.galvivan.adapter.UserListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.interfaces.SearchUsers;

import java.util.Map;

/**
 * @describe 搜索用户的presentor类
 */
public class SearchUsersPresenter implements SearchUsers.IPresenter{

	private SearchUsers.IView mView;
	private SearchUsers.IModel mModel;
	private UserFollowModel userFollowModel;
	private FriendOperateModel friendOperateModel;
	
	public SearchUsersPresenter(SearchUsers.IView iView, SearchUsers.IModel iModel, Context context){
		this.mView = iView;
		this.mModel = iModel;
		// The follow and friend models are built from the given Context and belong to this
		// presenter.
		userFollowModel = new UserFollowModel(context);
		friendOperateModel = new FriendOperateModel(context);
	}
	
	@Override
	public void setAdapter(UserListAdapter albumListAdapter) {
		mModel.setAdapter(albumListAdapter);
	}

    @Override
    public void loadSearchResult(String query, boolean refresh, boolean isNetReport) {
        // The loading view is shown only when isNetReport is true.
        if(isNetReport) mView.showLoadingView();

        // Each callback maps to one view state: failure shows no data, error shows no network, and
        // a message becomes a toast.
        mModel.getSearchResult(query, refresh, new SearchUsers.GetSearchResultCallback() {

            @Override

            public void onSuccess(Map<String, Object> resultMap) {
                mView.showUserListView(resultMap);
            }

            @Override
            public void onFailure() {
                mView.showNoDataView();
            }

            @Override
            public void onError() {
                mView.showNoNetworkView();
            }

            @Override
            public void onMessage(String tips) {
                mView.showToast(tips);
            }

        });
    }

	@Override
	public void follow(long userid, Users users, UserFollowModel.FollowCallback followCallback) {
		// userid is passed as given. It is not filled in from the current consumer.
		userFollowModel.follow(userid, users, followCallback);
	}

	@Override
	public void unFollow(long userid, Users users, UserFollowModel.FollowCallback followCallback) {
		userFollowModel.unFollow(userid, users, followCallback);		
	}

	@Override
	public void setFriendOperate(Users users, long id, String tips, FriendOperateModel.OperateCallback operateCallback) {
		// The acting user's id is read from AppApplication.consumer when this is called, so the
		// consumer must be set by then.
		friendOperateModel.friendOperate(AppApplication.consumer.getUserId(), users, id, tips, operateCallback);
	}
	
	@Override
	public void destroy() {
		// Only the search model is destroyed.
		mModel.destroy();
	}
}
