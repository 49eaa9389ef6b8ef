/*
 * Adapts video-call requests to a delegate: each request method forwards its arguments to mModel
 * and passes this object as the callback, and each callback outcome is routed to the View2 view.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.contract.VideoCallContract;

public class HwAvChatPresenter implements VideoCallContract.Model, VideoCallContract.Callback {
    /**
     * Typed as the contract's Presenter but used as the backend that performs the token, open and
     * close requests.
     */
    private VideoCallContract.Presenter mModel;
    private VideoCallContract.View2 mView;
    private Context mContext;

    public HwAvChatPresenter(Context context, VideoCallContract.View2 view, VideoCallContract.Presenter model) {
        this.mContext = context;
        this.mView = view;
        this.mModel = model;
    }

    @Override
    public void getImToken(String accid) {
        mModel.getImToken(accid, this);
    }

    @Override
    public void openVideoCall(String sn, long type, String channelName) {
        mModel.openVideoCall(sn, type, channelName, this);
    }

    @Override
    public void closeVideoCall(String sn, long type) {
        mModel.closeVideoCall(sn, type, this);
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onGetTokenSuccess(String token) {
        mView.onGetTokenSuccess(token);
    }

    @Override
    public void onOpenSuccess() {
        mView.onOpenSuccess();
    }

    @Override
    public void onCloseSuccess() {
        mView.onCloseSuccess();
    }

    /**
     * The failure code is dropped; only the message reaches the user, as a toast.
     */
    @Override
    public void onFailure(int code, String msg) {
        mView.showToast(msg);
    }
}
