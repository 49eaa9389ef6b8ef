/*
 * Declares the score contract: submitScore passes a long, a double, a String and a Callback
 * limited to loading and error signals, and saveScore takes the same three value types.
 */
package com.galvivan.contract;

public interface ScoreContract {

    interface View2 {
        void refreshScore();
        void showToast(String msg);
    }

    interface Model {
        void saveScore(long courseId, double groupId, String content);
    }

    interface Callback {

        void showLoading();
        void hideLoading();
        void showError(int code, String msg);
    }

    interface Presenter {
        void submitScore(long par2, double currentStatusBarHeight, String userId, Callback callback);
    }

}
