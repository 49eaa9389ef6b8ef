/*
 * Declares the banner contract: loadBanners takes a Callback that can report loading, a list of
 * Feed section banners, a list of BannerItem banners, or an error code with a message; View2
 * mirrors the two list shapes.
 */
package com.galvivan.contract;

import com.galvivan.entity.BannerItem;
import com.galvivan.bean.Feed;

import java.util.List;

public interface BannerContract {

    interface Callback {
        void showLoading();
        void showSectionBanners(List<Feed> feedBanners);
        void showBanners(List<BannerItem> banners);
        void showError(int count, String err);
    }

    interface Model {
        void requestBanners(long count, long albumId);
    }

    interface Presenter {
        void loadBanners(long albumItem, long anInt, Callback localWeiboObjListener);
    }


    /**
     * View2 does not extend BaseView, so it declares its own showToast.
     */
    interface View2{
        void showSectionSummary(List<Feed> localWeiboObjList);
        void showBanner(List<BannerItem> localWeiboObjList);
        void showToast(String content);
    }

}
