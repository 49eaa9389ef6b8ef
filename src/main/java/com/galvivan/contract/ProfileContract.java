/*
 * Declares the profile contract: loadProfile passes a user id, three List<Long> arguments, a mode
 * and a Callback. The Callback receives a PayOrder or an error, and View2 shows the PayOrder or a
 * message.
 */
package com.galvivan.contract;

import com.galvivan.entity.PayOrder;

import java.util.List;

public interface ProfileContract {

    interface Callback {
        void showError(int count, String err);
        void showProfile(PayOrder beans);
    }

    /**
     * Refreshable adds refresh() to every Model.
     */
    interface Model extends Refreshable {
        void requestProfile(long userId, List<Long> totalCount, List<Long> count, List<Long> currentTotal, int mode);
    }

    /**
     * onStart() comes from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void loadProfile(long userId, List<Long> totalCount, List<Long> count, List<Long> currentTotal, int mode, Callback presenterListener);
    }


    interface View2 {
        void showProfileData(PayOrder localWeiboObj);
        void showProfileMessage(String err);
    }

}
