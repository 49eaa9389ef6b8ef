/*
 * Presents a user's follow list in the view and applies follow and unfollow actions to its rows.
 * Loads and refreshes go to the list model with this presenter as the callback, so results come
 * back to this class's own onSuccess, onForSearchSuccess and onFailure, which choose between the
 * empty, list, no-network and error views. Follow actions go through UserFollowModel with per-call
 * callbacks that toast and update the row at the given position. The friend and private-letter
 * methods of the shared contract are empty here.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Users;
import com.galvivan.contracts.IUserList;
import com.galvivan.models.UserFollowModel;
import com.galvivan.models.privateletter.PrivateLetterSendInterface;

import java.util.ArrayList;

/**
 * Desc: 关注列表 Presenter
 */

public class FollowListPresenter implements IUserList.Presenter, IUserList.GetUserListCallback{

    /**
     * mView receives every outcome, and mModel calls back into this object, which is why the class
     * also implements the list callback.
     */
    private IUserList.View mView;
    private IUserList.Model mModel;
    private UserFollowModel mFollowModel;

    public FollowListPresenter(IUserList.View view, IUserList.Model model, UserFollowModel followModel){
        mView = view;
        mModel = model;
        mFollowModel = followModel;
    }

    @Override
    public void loadUserList(long userId, int page, int pageSize, boolean showLoading) {
        // The loading view appears only when the caller asks, so later page loads can run without
        // covering the list.
        if (showLoading) mView.showLoadingView();
        mModel.getUserList(userId, page, pageSize, this);
    }

    @Override
    public void refreshList(long userId, int page, int pageSize) {
        // No loading view is shown, and the reply goes through the same onSuccess branch as a
        // normal load.
        mModel.refreshList(userId, page, pageSize, this);
    }

    @Override
    public void follow(long userId, Users user, final int position) {
        // position is captured when the call is made, so the callback updates that index whenever
        // the reply arrives.
        mFollowModel.follow(userId, user, new UserFollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                mView.showToast("关注成功");
                mView.updateFollowState(position, true);
            }
            @Override
            public void onFailure(String msg) {
                mView.showToast("关注失败");
                mView.updateFollowState(position, false);
            }
        });
    }

    @Override
    public void unFollow(long userId, Users user, final int position) {
        mFollowModel.unFollow(userId, user, new UserFollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                mView.showToast("取消关注成功");
                mView.updateFollowState(position, true);
            }
            @Override
            public void onFailure(String msg) {
                mView.showToast("取消关注失败");
                mView.updateFollowState(position, false);
            }
        });
    }

    @Override
    public boolean hasFriend(long userId, long friendUserId) {
        // 不返回任何数据
        return false;
    }

    @Override
    public void addFriend(long userId, Users user, final int position) {
        // 不做任何操作
    }

    @Override
    public void delFriend(long userId, Users user, int position) {
        // 不做任何操作
    }

    @Override
    public void deleteFriend(int position) {
        // 不做任何操作
    }

    @Override
    public void sendPrivateLetter(String message, long otherUserId, int type,
                                  PrivateLetterSendInterface sharedInterface) {
        // 不做任何操作
    }

    @Override
    public void destroy() {
        mModel.destroy();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onSuccess(int page, long pageCount, long totalCount, ArrayList<Users> list, boolean update) {
        // Only an empty first page shows the empty view. An empty later page, e.g. page 3 with no
        // items, still goes to showUserListView with its counts. The null check on list only runs
        // for page 1.
        if (page == 1 && list.isEmpty()){
            mView.showNoDataView();
        } else {
            mView.showUserListView(page, pageCount, totalCount, list, update);
        }
    }

    @Override
    public void onForSearchSuccess(ArrayList<Users> list) {
        // Search results skip the page checks and are passed on as they are, even when empty.
        mView.addListForSearch(list);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        // The message is toasted before the switch, so it appears for every code. 504 is the only
        // code sent to the no-network view; any other code, known or not, gets the generic error
        // view.
        mView.showToast(respMsg);
        switch (respCode){
            case 504:
                mView.showNoNetworkView();
                break;
            default:
                mView.showGetDataErrorView();
                break;
        }
    }

}
