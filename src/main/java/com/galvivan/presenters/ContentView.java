package com.galvivan.presenters;

import com.galvivan.entity.LiveInfo;

/**
 * Callbacks for the live and promo queries: the unfinished live, the promo end time, the promo
 * with its prices, or nothing found.
 */
public interface ContentView {
    public void onLiveLoaded(LiveInfo liveInfo);

    public void onTimeLoaded(long time);

    public void onPromoLoaded(long time, double purchaseNum, double cheapestDiscount);

    public void onEmpty();
}
