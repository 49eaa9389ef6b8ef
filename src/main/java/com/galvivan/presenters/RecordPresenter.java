/*
 * Loads a user's voice feed in pages of twenty through FriendVoiceModel and forwards each page or
 * error to a ResultListener. Like updates go straight to the model, either locally or with a user
 * token.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FeedPage;
import com.galvivan.models.feed.FeedCallback;
import com.galvivan.models.feed.FriendVoiceModel;

public class RecordPresenter {

    private FriendVoiceModel model;

    public RecordPresenter(Context context) {
        model = new FriendVoiceModel(context);
    }


    public void loadFirstPage(long toUserId, int userType, final ResultListener resultListener) {

        // The anonymous callback only adapts FeedCallback to ResultListener; the listener is final
        // so the inner class can use it.
        model.loadFirstPage(toUserId, userType, 20,
                new FeedCallback() {
                    @Override
                    public void onLoaded(FeedPage page) { resultListener.onLoaded(page); }

                    @Override
                    public void onError(String error) {
                        resultListener.onError(error);
                    }
                });
    }


    public void refreshPage(long toUserId, int userType, final ResultListener resultListener){
        // Sets the model's loadCount to 0 and initialized to false before refresh runs. This is
        // the same model object that loadFirstPage uses, so these fields are shared with it.
        model.loadCount = 0;
        model.initialized = false;
         model.refresh(toUserId, userType, 20,
                new FeedCallback() {
                    @Override
                    public void onLoaded(FeedPage page) { resultListener.onLoaded(page); }

                    @Override
                    public void onError(String error) { resultListener.onError(error); }
                });

    }

    public void updateLikeStateLocal(long userId,long source, AudioItem item, int num, int type) {
        model.updateLikeStateLocal(userId,source, item, num, type);
    }

    public void updateLikeState(String userToken,long source, AudioItem item, int num, int type) {
        model.updateLikeState(userToken,source, item, num, type);
    }
}
