/*
 * Declares the reply contract: submitReply passes an id, two Strings and a Callback that reports
 * only loading state and errors, while View2 can refresh replies or show a toast.
 */
package com.galvivan.contract;

public interface ReplyContract {

    interface View2 {
        void refreshReplies();
        void showToast(String msg);
    }

    interface Model {
        void deleteReply(long commentId, String content, String name);
    }

    interface Callback {

        void showLoading();
        void hideLoading();
        void showError(int code, String msg);
    }

    interface Presenter {
        void submitReply(long albumId, String reply, String title, Callback callback);
    }


}
