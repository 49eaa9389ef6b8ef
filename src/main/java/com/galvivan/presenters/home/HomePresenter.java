/*
 * Feeds the home screen from five independent sources: banners, topic list, section summaries,
 * anchors and live recommendations. Each model except the follow model is built with this
 * presenter as its HomeView and reports back through one show method. Each show method is
 * forwarded to a numbered slot on MultiSourceCallback, so the screen can tell the sources apart.
 * Loads are only started here; results and errors arrive separately, in whatever order the models
 * finish.
 */
package com.galvivan.presenters.home;

import android.content.Context;

import com.galvivan.entity.BannerItem;
import com.galvivan.bean.Feed;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.Notice;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.FollowModel;
import com.galvivan.models.content.AnchorModel;
import com.galvivan.models.content.BannerModel;
import com.galvivan.models.content.LiveRecommendModel;
import com.galvivan.models.content.SectionListModel;
import com.galvivan.models.content.TopicListModel;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.presenters.activity.MultiSourceCallback;

import java.util.List;

public class HomePresenter extends BasePresenter implements HomeView {
    private MultiSourceCallback view;
    private BannerModel bannerModel;
    private TopicListModel sectionModel;
    private SectionListModel trackModel;
    private AnchorModel userModel;
    private LiveRecommendModel albumModel;
    private FollowModel recommendModel;

    public HomePresenter(MultiSourceCallback view, Context context) {
        super();
        this.view = view;
        bannerModel = new BannerModel(this, context);
        sectionModel = new TopicListModel(this, context);
        trackModel = new SectionListModel(this, context);
        userModel = new AnchorModel(this, context);
        albumModel = new LiveRecommendModel(this, context);
        recommendModel = new FollowModel(context);
    }

    public void followUser(long uid, UserInfo sb, FollowModel.FollowCallback callback) {
        recommendModel.follow(uid, sb, callback);
    }

    /**
     * p goes to both the anchor and topic loads, while hot and size only shape the topic request;
     * banners, summaries and live recommendations take no paging arguments.
     */
    public void refresh(int p, int hot, int size) {
        //先拉banner，后拉用户，最后拉其他的数据
        bannerModel.start();
        userModel.start(p);
        sectionModel.load(p, hot, size);
        trackModel.load();
        albumModel.start();
    }

    public void loadMore() {
        // Paging further only reloads anchors, with 0 passed as the argument.
        userModel.start(0);
    }

    @Override
    public void showBanners(List<BannerItem> banners, boolean more) {
        // Slot mapping: banners One, topics Two, summaries Three, anchors Four, live rooms Five;
        // errors use the matching numbers One to Four.
        view.successDataFromHttpSocketOne(banners, more);
    }

    @Override
    public void showSections(List<Notice> sections, boolean more) {
        view.successDataFromHttpSocketTwo(sections, more);
    }

    @Override
    public void showSectionSummaries(List<Feed> summaries, boolean more) {
        view.successDataFromHttpSocketThree(summaries, more);
    }

    @Override
    public void showTracks(List<UserInfo> tracks, boolean more) {
        view.successDataFromHttpSocketFour(tracks, more);
    }

    @Override
    public void showAlbums(List<LiveInfo> albums, boolean more) {
        view.successDataFromHttpSocketFive(albums, more);
    }

    @Override
    public void onErrorOne(int code) {
        view.requestFailureOne(code);
    }

    @Override
    public void onErrorTwo(int code) {
        view.requestFailureTwo(code);
    }

    @Override
    public void onErrorThree(int code) {
        view.requestFailureThree(code);
    }


    @Override
    public void onErrorFour(int code) {
        view.requestFailureFour(code);
    }
}
