/*
 * Worker thread that deletes one of the user's albums on the server. It reads the album id from
 * the manage screen's list at position, posts it with the user id to album/delete_album and
 * reports the result; this thread does not change the list.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AlbumItem;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the album at index position of the list. The handler gets MSG_DELETED with the index as
 * arg1, or MSG_DELETE_FAILED.
 */
class AlbumDeleteThread extends Thread {
    private MineCollectManageActivity activity;
    private int position;

    AlbumDeleteThread(MineCollectManageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        AlbumItem item = (AlbumItem) activity.albums.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_id", item.getAlbumId() + "");
        // Uses the same success test as the other album threads: the reply must be readable and
        // have code 200.
        boolean deleted = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("album/delete_album", params, null, null)) != null;
        if (deleted) {
            // arg1 carries the index so the handler knows which row was deleted; arg2 is unused
            // and set to 0.
            activity.handler.obtainMessage(MineCollectHandler.MSG_DELETED, position, 0).sendToTarget();
        } else {
            activity.handler.sendEmptyMessage(MineCollectHandler.MSG_DELETE_FAILED);
        }
    }
}
