/*
 * Runs three monitor actions on a device: open, get the pull address, and close. Each action wraps
 * a model call in its own MonitorContract.Callback and maps the results onto the view with a fixed
 * index. The index is 0 for open, 1 for the pull address and 2 for close, and it is passed to
 * showLoading, hideLoading, onSuccess and onFailed so the view can tell which action answered.
 * Failures always hide loading, show the error text as a toast, then call onFailed with the same
 * index.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.contract.MonitorContract;

public class HwMonitorPresenter implements MonitorContract.Model {

    private MonitorContract.Presenter mModel;
    private MonitorContract.View2 mView;
    private Context mContext;

    public HwMonitorPresenter(Context context, MonitorContract.View2 mView, MonitorContract.Presenter mModel) {
        this.mContext=context;
        this.mView = mView;
        this.mModel = mModel;
    }

    @Override
    public void openMonitor(String serialNum, long optUserId) {
        // Unlike the other two actions, onLoading shows nothing here, but onSuccess and onFailure
        // still call hideLoading(0).
        mModel.openMonitor(serialNum,optUserId,new MonitorContract.Callback() {

            @Override
            public void onLoading() {

            }
            @Override
            public void onSuccess() {
                mView.hideLoading(0);
                mView.onSuccess(0);
            }

            @Override
            public void onPullSuccess(String url) {
            }

            @Override
            public void onFailure(int errCode,String errString) {
                mView.hideLoading(0);
                mView.showToast(errString);
                mView.onFailed(0);
            }
        });
    }

    @Override
    public void getPullAddress(String serialNum,long optUserId) {
        mModel.getPullAddress(serialNum, optUserId,new MonitorContract.Callback() {

            @Override
            public void onLoading() {
                mView.showLoading(1);
            }

            @Override
            public void onSuccess() {
            }

            // The URL arrives only through onPullSuccess. onSuccess is empty for this request, so
            // a plain success answer would leave the index 1 loading state shown.
            @Override
            public void onPullSuccess(String url) {
                mView.hideLoading(1);
                mView.onPullSuccess(url);
            }

            @Override
            public void onFailure(int errCode,String errString) {
                mView.hideLoading(1);
                mView.showToast(errString);
                mView.onFailed(1);
            }
        });
    }

    @Override
    public void closeMonitor(String serialNum,long optUserId) {
        mModel.closeMonitor(serialNum, optUserId,new MonitorContract.Callback() {

            @Override
            public void onLoading() {
                mView.showLoading(2);
            }

            @Override
            public void onSuccess() {
                mView.hideLoading(2);
                mView.onSuccess(2);
            }

            @Override
            public void onPullSuccess(String url) {
            }

            @Override
            public void onFailure(int errCode,String errString) {
                mView.hideLoading(2);
                mView.showToast(errString);
                mView.onFailed(2);
            }
        });
    }
}
