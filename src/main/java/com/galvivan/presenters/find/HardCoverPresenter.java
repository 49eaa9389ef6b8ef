/*
 * Requests banner and section-summary data for a user and phone type from the model and routes
 * each outcome to the view through an anonymous callback. Banners and summaries arrive through
 * separate callbacks, so the view may show one without the other. Failures reach the user only as
 * a toast of the message, and the code is dropped.
 */
package com.galvivan.presenters.find;

import com.galvivan.bean.Banner;
import com.galvivan.bean.FindMoreType;
import com.galvivan.contracts.IHardCover;

import java.util.List;

public class HardCoverPresenter implements IHardCover.Presenter {

    private IHardCover.View view;
    private IHardCover.Model  model;

    public HardCoverPresenter(IHardCover.View view, IHardCover.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getHardcover(long userId, long phoneType) {
        model.getHardcover(userId, phoneType, new IHardCover.HardCoverCallback() {
            // Loading state is ignored; no progress is shown.
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccessBanner(List<Banner> bannerList) {
                view.showBanner(bannerList);
            }

            @Override
            public void onSuccessSectionSummary(List<FindMoreType> findMoreTypeList) {
                view.showSectionSummary(findMoreTypeList);
            }

            @Override
            public void onFailure(int code, String msg) {
                view.showToast(msg);
            }
        });
    }
}
