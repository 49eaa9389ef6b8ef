/*
 * Declares the comment contract: the Presenter submits with a Callback that only reports loading
 * state and errors, and View2 has no method that receives comment data.
 */
package com.galvivan.contract;

public interface CommentContract {

    interface View2 {
        void refreshComments();
        void showToast(String msg);
    }

    interface Model {
        void deleteComment(long courseId, String key);
    }

    interface Callback {

        void showLoading();
        void hideLoading();
        void showError(int code, String msg);
    }

    interface Presenter {
        void submitComment(long courseId, String albumId, Callback callback);
    }
}
