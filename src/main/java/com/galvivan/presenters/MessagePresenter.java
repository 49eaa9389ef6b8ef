package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.contract.OrderContract;
import com.galvivan.models.PromoService;
import com.galvivan.models.live.LiveRepositoryImpl;
import com.galvivan.models.privateletter.PrivateLetterCacheLoader;

/**
 * Groups three models: the unfinished live and the promo time and info; ending a live; and the
 * private letter cache.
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
        privateLetterModel.initCaches();
    }

    public void loadUnfinishedLive(ContentView view) {
        userModel.queryLive(view);
    }

    /**
     * Ends the live session; livePath "true" keeps a replay of liveLength.
     */
    public void closeLive(long userId, long liveId, String livePath, long liveLength, OrderContract.Callback callback) {
        followModel.loadOrderByUser(userId, liveId, livePath, liveLength, callback);
    }


    public void loadPromoInfo(ContentView view) {
        userModel.queryPromoFirst(view);
    }

    public void loadPromoTime(ContentView view) {
        userModel.queryPromoLogin(view);
    }

    /**
     * Called on every pause: the models hold only the screen's context, which outlives a pause, so
     * nothing is dropped and later calls still work.
     */
    public void release() {

    }
}
