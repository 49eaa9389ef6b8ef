package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.contract.OrderContract;
import com.galvivan.models.PromoService;
import com.galvivan.models.live.LiveRepositoryImpl;
import com.galvivan.models.privateletter.PrivateLetterCacheLoader;

/**
 * Groups three models: promo loading, refresh and cancel; order loading; and the private letter
 * cache.
 */
public class MessagePresenter {
    private PromoService userModel;
    private LiveRepositoryImpl followModel;
    private PrivateLetterCacheLoader privateLetterModel;

    public MessagePresenter(Context context) {
        privateLetterModel = new PrivateLetterCacheLoader();
        userModel = new PromoService(context);
        followModel = new LiveRepositoryImpl(context);
    }


    public void initCaches() {
        // Only the private letter cache is initialised here.
        privateLetterModel.initCache();
    }

    public void loadPromo(ContentView view) {
        userModel.load(view);
    }

    public void loadOrderByUser(long userId, long sourceId, String typeName, long time, OrderContract.Callback callback) {
        followModel.loadOrder(userId, sourceId, typeName, time, callback);
    }


    public void refreshPromo(ContentView view) {
        userModel.refresh(view);
    }

    public void cancelPromo(ContentView view) {
        userModel.cancel(view);
    }
}
