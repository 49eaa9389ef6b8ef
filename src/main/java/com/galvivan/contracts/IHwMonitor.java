/*
 * Declares the contract for a monitor tied to a record id. Open and close report plain success,
 * while getPullAddress delivers an address string. All three Model calls share OperateCallback, so
 * onSuccess alone does not say which of open or close finished.
 */
package com.galvivan.contracts;

public interface IHwMonitor {
    interface View {
        void onSuccess();

        void onPullSuccess(String pullAddress);

        /**
         * Unlike the callback's onFailure, onFailed carries no code or message.
         */
        void onFailed();

        void showToast(String str);

        void showLoading();

        void hideLoading();
    }

    interface Presenter {
        void openMonitor(String token, long recordId);

        void closeMonitor(String token, long recordId);

        void getPullAddress(String token, long recordId);
    }

    interface Model {
        void openMonitor(String token, long recordId, OperateCallback callback);

        void closeMonitor(String token, long recordId, OperateCallback callback);

        void getPullAddress(String token, long recordId, OperateCallback callback);
    }

    interface OperateCallback {
        void onSuccess();

        void onPullSuccess(String pullAddress);

        void onFailure(int code, String msg);

        void onLoading();
    }
}
