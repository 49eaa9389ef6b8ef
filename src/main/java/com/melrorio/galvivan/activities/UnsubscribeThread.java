package com.melrorio.galvivan.activities;

/**
 * Cancels the current user's subscription to the album. The handler gets MSG_SUBSCRIBE with arg1
 * 0 and arg2 1 on success, 0 on failure.
 */
class UnsubscribeThread extends SubscribeThread {

    UnsubscribeThread(AlbumDetailsActivity activity) {
        super(activity, "album/cancel_subscribe_album", 0);
    }
}
