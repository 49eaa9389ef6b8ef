/*
 * Saves a user's profile fields through a ProfileEditModel.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.models.ProfileEditModel;
import com.galvivan.presenters.activity.FlagCallback;

public class SubmitPresenter {
    private ProfileEditModel model;
    private FlagCallback callback;

    public SubmitPresenter(
            Context context, FlagCallback callback) {
        this.callback = callback;
        model = new ProfileEditModel(context);

    }

    /**
     * The result goes to the callback passed here. The callback stored by the constructor is not
     * used by submit.
     */
    public void submit(long gender, String nickname, long userId, String birthday, String feature, FlagCallback callback) {
        model.saveProfile(gender, nickname, userId, birthday, feature, callback);
    }
}
