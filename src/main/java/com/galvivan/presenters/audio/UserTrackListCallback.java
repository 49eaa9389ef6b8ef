/*
 * Receives a page of users with page and count, or an error code, from UserTrackListPresenter.
 */
package com.galvivan.presenters.audio;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface UserTrackListCallback {

    void showTracks(List<UserInfo> tracks, int page, int counts);

    void onError(int code);
}
