/*
 * Declares the video-call contract: each of the three Presenter methods (close, open, token fetch)
 * takes a Callback reporting loading, a matching success or a failure. View2 repeats the three
 * success methods and adds a toast.
 */
package com.galvivan.contract;

public interface VideoCallContract {

    interface Callback {

        void onCloseSuccess();
        void onLoading();
        void onOpenSuccess();
        /**
         * The fetched token is delivered as a String.
         */
        void onGetTokenSuccess(String token);
        void onFailure(int netError, String err);
    }

    interface Model {
        void closeVideoCall(String groupId, long userId);
        /**
         * Open takes an extra String beyond close's group and user ids, matching the Presenter's
         * openVideoCall.
         */
        void openVideoCall(String groupId, long userId, String colorNum);
        void getImToken(String content);
    }

    interface Presenter {
        void closeVideoCall(String groupId, long userId, Callback listener);
        void openVideoCall(String groupId, long userId, String colorNum, Callback listener);
        void getImToken(String content, Callback listener);
    }


    interface View2 {
        void onCloseSuccess();
        void onOpenSuccess();
        void onGetTokenSuccess(String token);
        void showToast(String msg);
    }

}
