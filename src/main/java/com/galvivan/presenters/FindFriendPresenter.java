package com.galvivan.presenters;

import com.galvivan.adapter.FindFriendAdapter;
import com.galvivan.bean.CircleMember;
import com.galvivan.presenters.interfaces.FindFriend;

import java.util.ArrayList;

public class FindFriendPresenter implements FindFriend.IPresenter{
    private FindFriend.IView mView;
    private FindFriend.IModel mModel;

    public FindFriendPresenter(FindFriend.IView view, FindFriend.IModel model){
        this.mView = view;
        this.mModel = model;
    }

    @Override
    public void setAdapter(FindFriendAdapter adapter) {
        mModel.setAdapter(adapter);
    }

    @Override
    public void loadSuggestUser(long consumerId) {
        // The loading view is shown before the request. onSuccess and onFailure then replace it
        // with the list, no-network or error view; onLoading does nothing.
        mView.showLoadingView();
        mModel.getSuggestUserData(consumerId, new FindFriend.GetSuggestUserCallback() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(ArrayList<CircleMember> datas) {
                mView.showSuggestUserListView(datas);
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
                // The server message is toasted for every failure, before the view is switched.
                mView.showToast(respMsg);
                switch (respCode){
                    // gateway timeout: treated as no network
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
    public void destroy() {
        mModel.destroy();
    }
}
