/*
 * Declares the monitor contract, keyed by a String topic id and a long user id. The Presenter
 * opens, closes or fetches a pull address, each with a Callback that reports loading, plain
 * success, a pull-address String, or a failure code and message.
 */
package com.galvivan.contract;

public interface MonitorContract {

    interface Callback {
        void onLoading();
        void onSuccess();
        void onPullSuccess(String count);
        void onFailure(int netError, String err);
    }

    interface Model {
        void closeMonitor(String topicId, long userId);
        void openMonitor(String topicId, long userId);
        void getPullAddress(String topicId, long userId);
    }

    interface Presenter {
        void openMonitor(String topicId, long userId, Callback listener);
        void closeMonitor(String topicId, long userId, Callback callback);
        void getPullAddress(String topicId, long userId, Callback callback);
    }



    interface View2 {
        /**
         * Each loading and result method here takes an int subjectId, unlike the Callback's
         * parameterless onLoading and onSuccess.
         */
        void hideLoading(int subjectId);
        void onSuccess(int subjectId);
        void onFailed(int subjectId);
        void onPullSuccess(String post);
        void showLoading(int subjectId);
        void showToast(String msg);
    }

}
