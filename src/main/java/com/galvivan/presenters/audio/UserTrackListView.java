/*
 * Implemented by UserTrackListPresenter and passed to UserListModel, which reports user pages or
 * an error code.
 */
package com.galvivan.presenters.audio;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface UserTrackListView {

    void showTracks(List<UserInfo> tracks, int page, int counts);

    void onError(int code);
}
