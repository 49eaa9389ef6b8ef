/*
 * Presents a user's friend list and carries out follow, friend add/remove and shared
 * private-letter actions for its rows. Loading and refreshing pass this presenter to the list
 * model, so replies come back to its own callback methods. Every row action goes to its own model
 * with a per-call callback that reports back to the view by row position. Friend removal is split:
 * deleteFriend only asks the view for confirmation, and delFriend sends the request.
 */
package com.galvivan.presenters.my;

import android.content.Context;

import com.galvivan.bean.Users;
import com.galvivan.contracts.IUserList;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.models.privateletter.PrivateLetterSendInterface;
import com.galvivan.models.privateletter.PrivateLetterSendModel;

import java.util.ArrayList;

/**
 * Desc: 好友列表 Presenter
 */

public class FriendListPresenter implements IUserList.Presenter, IUserList.GetUserListCallback {

    /**
     * Used only for the network check in sendPrivateLetter.
     */
    private Context context;
    private IUserList.View mView;
    private IUserList.Model mModel;
    private FriendOperateModel mFriendModel;
    private UserFollowModel mFollowModel;
    /**
     * Built in the constructor instead of being passed in, so each presenter has its own sender.
     */
    private PrivateLetterSendModel sendModel;

    public FriendListPresenter(IUserList.View view, IUserList.Model model, FriendOperateModel friendModel,
                               UserFollowModel followModel, Context context) {
        this.context = context;
        mView = view;
        mModel = model;
        mFriendModel = friendModel;
        mFollowModel = followModel;
        sendModel = new PrivateLetterSendModel();
    }

    @Override
    public void loadUserList(long userId, int page, int pageSize, boolean showLoading) {
        if (showLoading) mView.showLoadingView();
        // The list model replies to this object's onSuccess or onFailure, not to an anonymous
        // callback.
        mModel.getUserList(userId, page, pageSize, this);
    }

    @Override
    public void refreshList(long userId, int page, int pageSize) {
        mModel.refreshList(userId, page, pageSize, this);
    }

    @Override
    public boolean hasFriend(long userId, long friendUserId){
        // Answered synchronously by the friend model; neither the view nor a callback is involved.
        return mFriendModel.hasFriend(userId, friendUserId);
    }

    @Override
    public void follow(long userId, Users user, final int position) {
        // position is captured at call time, so the callback updates that row index when the reply
        // arrives.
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
    public void addFriend(long userId, Users user, final int position) {
        // addFriend and delFriend both use friendOperate with an empty string. They differ only in
        // the operation code (0 here, 3 in delFriend) and in the state value sent to
        // updateFriendState.
        mFriendModel.friendOperate(userId, user, 0, "", new FriendOperateModel.OperateCallback() {
            @Override
            public void onSuccess() {
                mView.updateFriendState(0, position);
            }
            @Override
            public void onFailure(String msg) {
                // This exact server text means the request was already sent, so it is handled like
                // a success. msg may be null when the server sends no text.
                if ("您已经发送过此请求".equals(msg)){
                    mView.updateFriendState(0, position);
                } else {
                    mView.showToast(msg);
                }
            }
        });
    }

    @Override
    public void delFriend(long userId, Users user, final int position) {
        mFriendModel.friendOperate(userId, user, 3, "", new FriendOperateModel.OperateCallback() {
            @Override
            public void onSuccess() {
                mView.updateFriendState(1, position);
            }
            @Override
            public void onFailure(String msg) {
                // Every failure text is toasted as is, including the already-sent text that
                // addFriend absorbs.
                mView.showToast(msg);
            }
        });
    }

    @Override
    public void deleteFriend(int position) {
        // Nothing is removed here; the view only gets the row position so it can ask for
        // confirmation.
        mView.showConfirmCancelDialog(position);
    }

    @Override
    public void sendPrivateLetter(String message, long otherUserId, int type,
                                  PrivateLetterSendInterface sharedInterface) {
        // Connectivity is checked first, so when offline the sender model is skipped and the
        // caller's interface gets the failure synchronously on this thread.
        if (!NetworkUtil.checkNetworkState(context)){
            sharedInterface.failed("没有网络连接");
        } else {
            sendModel.sendSharedLetter(message, otherUserId, type, sharedInterface);
        }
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
        // An empty first page shows the empty view. An empty later page, e.g. page 2 with zero
        // items, still reaches showUserListView.
        if (page == 1 && list.isEmpty()){
            mView.showNoDataView();
        } else {
            mView.showUserListView(page, pageCount, totalCount, list, update);
        }
    }

    @Override
    public void onForSearchSuccess(ArrayList<Users> list) {
        mView.addListForSearch(list);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        // The toast comes before the switch, so it shows for every code. Only 504 leads to the
        // no-network view; all other codes lead to the error view.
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
