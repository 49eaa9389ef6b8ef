/*
 * Shows a paged list of popular radio users and lets rows be followed or unfollowed. The presenter
 * does not implement the list callback itself: loadUserList creates an anonymous one per call that
 * picks the empty, list, no-network or error view. Follow actions go through UserFollowModel and
 * report back by row position with fixed toast texts. Refresh, friend and private-letter methods
 * of the shared contract are empty, so in this class the list changes only through loadUserList.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Users;
import com.galvivan.contracts.IUserList;
import com.galvivan.models.UserFollowModel;
import com.galvivan.models.privateletter.PrivateLetterSendInterface;

import java.util.ArrayList;

/**
 * Desc: 热门电台列表 Presenter
 */

public class HotRadioListPresenter implements IUserList.Presenter {

    private IUserList.View mView;
    private IUserList.Model mModel;
    private UserFollowModel mFollowModel;

    public HotRadioListPresenter(IUserList.View view, IUserList.Model model, UserFollowModel followModel){
        mView = view;
        mModel = model;
        mFollowModel = followModel;
    }

    @Override
    public void loadUserList(long userId, int page, int pageSize, boolean showLoading) {
        // The loading view is shown only when requested, so later pages can load without covering
        // the list.
        if (showLoading) mView.showLoadingView();
        mModel.getUserList(userId, page, pageSize, new IUserList.GetUserListCallback() {
            @Override
            public void onLoading() {
            }
            @Override
            public void onSuccess(int page, long pageCount, long totalCount, ArrayList<Users> list, boolean update) {
                // Only an empty first page shows the empty view. Later empty pages still reach
                // showUserListView with their counts.
                if (page == 1 && list.isEmpty()){
                    mView.showNoDataView();
                } else {
                    mView.showUserListView(page, pageCount, totalCount, list, update);
                }
            }
            // Search results are dropped; nothing is passed to the view.
            @Override
            public void onForSearchSuccess(ArrayList<Users> list) {
            }
            @Override
            public void onFailure(int respCode, String respMsg) {
                // The message is toasted for every code before 504 is sent to the no-network view
                // and anything else to the error view.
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
        });
    }

    @Override
    public void refreshList(long userId, int page, int pageSize) {
        // 不做任何操作
    }

    @Override
    public void follow(long userId, Users user, final int position) {
        // The final position is captured, so the callback updates the row that was at that index
        // when the action started.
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
    public void addFriend(long userId, Users user, int position) {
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
        // Only the list model is told to tear down; mFollowModel receives no call here.
        mModel.destroy();
    }
}
