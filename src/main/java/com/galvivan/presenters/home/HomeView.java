/*
 * Callbacks the home models use to return each data set with a more flag, paired with numbered
 * error methods; HomePresenter implements it and relays each call to MultiSourceCallback.
 */
package com.galvivan.presenters.home;

import com.galvivan.entity.BannerItem;
import com.galvivan.bean.Feed;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.Notice;
import com.galvivan.entity.UserInfo;

import java.util.List;

public interface HomeView {

    /**
     * 显示banner接口
     */
    void showBanners(List<BannerItem> banners, boolean more);

    void onErrorOne(int code);

    void showSections(List<Notice> sections, boolean more);

    void onErrorTwo(int code);

    void showSectionSummaries(List<Feed> summaries, boolean more);

    void onErrorThree(int code);

    void showTracks(List<UserInfo> tracks, boolean more);

    void onErrorFour(int code);

    void showAlbums(List<LiveInfo> albums, boolean more);

}
