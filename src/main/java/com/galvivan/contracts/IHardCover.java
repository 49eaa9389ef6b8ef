/*
 * Declares the contract for a section's banner (the hard cover). One Model call for a user and
 * section reports through HardCoverCallback. The callback has separate success methods for Banner
 * lists and for FindMoreType summaries, and each has a matching View show method.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Banner;
import com.galvivan.bean.FindMoreType;

import java.util.List;

/**
 * @Description: 专辑Banner（硬封面）接口
 */
public interface IHardCover {
    interface Model {
        void getHardcover(long uid, long sectionId, HardCoverCallback callback);
    }

    interface Presenter {
        void getHardcover(long uid, long sectionId);
    }

    interface View {
        void showBanner(List<Banner> bannerList);

        /**
         * The parameter is named bannerList but holds FindMoreType items.
         */
        void showSectionSummary(List<FindMoreType> bannerList);

        void showToast(String str);
    }

    interface HardCoverCallback {
        void onLoading();

        void onSuccessBanner(List<Banner> bannerList);

        void onSuccessSectionSummary(List<FindMoreType> bannerList);

        void onFailure(int code, String msg);
    }

}
