/*
 * Requests banners through the contract's Presenter and sends the results to View2. Plain banner
 * items and section banners arrive on the same per-request callback, and each goes to its own view
 * method.
 */
package com.galvivan.presenters.home;

import com.galvivan.entity.BannerItem;
import com.galvivan.bean.Feed;
import com.galvivan.contract.BannerContract;

import java.util.List;

public class BannerPresenter implements BannerContract.Model {
    private BannerContract.View2 view;
    private BannerContract.Presenter model;

    public BannerPresenter(BannerContract.View2 view, BannerContract.Presenter model) {
        super();
        this.view = view;
        this.model = model;
    }

    @Override
    public void requestBanners(long bannerId, long page) {
        model.loadBanners(bannerId, page, new BannerContract.Callback() {

            @Override
            public void showLoading() {

            }

            @Override
            public void showBanners(List<BannerItem> s) {
                view.showBanner(s);
            }

            @Override
            public void showSectionBanners(List<Feed> banners) {
                view.showSectionSummary(banners);
            }

            // Only the cause text is shown; the error code is not used, and the loading notice
            // above does nothing.
            @Override
            public void showError(int code, String cause) {
                view.showToast(cause);
            }
        });
    }
}
