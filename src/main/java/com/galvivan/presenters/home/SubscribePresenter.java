/*
 * Loads paged user lists and sends follow, unfollow and add-friend requests for them. Three lists
 * come from RadioAnchorListModel: radio stations, new anchors and recommended users. All three
 * report through the single onPage callback, so the view must track which load it last started.
 * Follow actions go to FollowModel and friend requests to FriendManager, each with the caller's
 * own callback.
 */
package com.galvivan.presenters.home;

import android.content.Context;

import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.models.RadioAnchorListModel;
import com.galvivan.presenters.activity.PagedCallback;
import com.galvivan.presenters.activity.PagedListCallback;

import java.util.List;

public class SubscribePresenter implements PagedListCallback {
    private PagedCallback view;
    private RadioAnchorListModel model;
    private FriendManager uploadModel;
    private FollowModel userModel;

    public SubscribePresenter(PagedCallback view, Context context) {
        super();
        this.view = view;
        model = new RadioAnchorListModel(this, context);
        uploadModel = new FriendManager(context);
        userModel = new FollowModel(context);
    }

    public void loadPage(int pn) {
        model.loadRadioStations(pn);
    }

    public void unsubscribe(int p) {
        // Loads the new-anchor list for page p; results arrive through onPage.
        model.loadNewAnchors(p);
    }

    public void subscribe(int p) {
        // Loads recommended users for page p, also reported through onPage.
        model.loadRecommendUsers(p);
    }

    @Override
    public void onPage(List<UserInfo> items, int page, int counts) {
        view.onPage(items, page, counts);
    }

    public void followUser(long uid, UserInfo sb, FollowModel.FollowCallback callback) {
        userModel.follow(uid, sb, callback);
    }

    public void unfollowUser(long uid, UserInfo sb, FollowModel.FollowCallback callback) {
        userModel.unfollow(uid, sb, callback);
    }

    @Override
    public void onError(int code) {
        view.onCount(code);
    }

    public void uploadTrack(UserInfo track, long wid, String desc, FriendManager.FriendCallback callback) {
        // Sent as the logged-in account, with null as the fifth argument.
        long uid = AppApplication.account.getUserId();
        uploadModel.addFriend(uid, track, wid, desc, null, callback);
    }
}
