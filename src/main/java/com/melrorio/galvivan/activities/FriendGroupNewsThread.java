package com.melrorio.galvivan.activities;

/**
 * Requests page currentPage of the friends' circles into pendingNews, sets totalPages and tells
 * the handler.
 */
class FriendGroupNewsThread extends Thread {
    private final FriendNewsListActivity activity;

    FriendGroupNewsThread(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FriendAlbumNewsThread.load(activity, "notice/friend_joined_group_list", 1);
    }
}
