/*
 * Loads user lists for a track and feed, and offers follow, unfollow and add-friend actions.
 * UserListModel is built with this presenter and reports through showTracks and onError, which are
 * passed unchanged to the callback. Follow and friend requests go to FollowModel and FriendManager
 * with the caller's own callbacks.
 */
package com.galvivan.presenters.audio;

import android.content.Context;

import com.galvivan.bean.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.models.feed.UserListModel;

import java.util.List;

public class UserTrackListPresenter implements UserTrackListView {
    private UserTrackListCallback view;
    private UserListModel trackModel;
    private FriendManager albumModel;
    private FollowModel userModel;

    public UserTrackListPresenter(UserTrackListCallback view, Context context) {
        super();
        this.view = view;
        trackModel = new UserListModel(this, context);
        albumModel = new FriendManager(context);
        userModel = new FollowModel(context);
    }

    public void uploadTrack(UserInfo track, long wid, String desc, FriendManager.FriendCallback callback) {
        // The request is made as the logged-in account, and null is passed as the fifth argument.
        long uid = AppApplication.account.getUserId();
        albumModel.addFriend(uid, track, wid, desc, null, callback);
    }
    public void loadTrack(AudioItem track, Album feed) {
        // Results arrive later through showTracks or onError.
        trackModel.loadUsers(track, feed);
    }

    @Override
    public void showTracks(List<UserInfo> tracks, int page, int counts) {
        view.showTracks(tracks, page, counts);
    }

    @Override
    public void onError(int code) {
        view.onError(code);
    }

    public void followUser(long uid, UserInfo sb, FollowModel.FollowCallback callback) {
        userModel.follow(uid, sb, callback);
    }

    public void unfollowUser(long uid, UserInfo sb, FollowModel.FollowCallback callback) {
        userModel.unfollow(uid, sb, callback);
    }
}
