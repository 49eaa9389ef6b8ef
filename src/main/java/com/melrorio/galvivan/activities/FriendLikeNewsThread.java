package com.melrorio.galvivan.activities;

/**
 * Requests page currentPage of the friends' liked voices into pendingNews, sets totalPages and tells
 * the handler.
 */
class FriendLikeNewsThread extends Thread {
    private final FriendNewsListActivity activity;

    FriendLikeNewsThread(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FriendAlbumNewsThread.load(activity, "notice/friend_liked_voice_list", 2);
    }
}
