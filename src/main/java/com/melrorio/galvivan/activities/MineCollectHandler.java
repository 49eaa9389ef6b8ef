/*
 * Applies the album manage screen's background results on the UI thread. A load replaces albums
 * with the list in obj and refreshes the header, and a delete removes the row at arg1 and closes
 * the loading dialog. Failed loads show the network error, and failed deletes show a toast.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.library.util.ToastUtil;

import java.util.ArrayList;

/**
 * The album manage screen's handler: the loaded albums and the delete replies.
 */
class MineCollectHandler extends Handler {
    /** The albums loaded, AlbumItems in obj. */
    static final int MSG_LOADED = 1;
    /** The albums could not be loaded. */
    static final int MSG_LOAD_ERROR = 2;
    /** The album at index arg1 was deleted. */
    static final int MSG_DELETED = 3;
    /** The delete failed. */
    static final int MSG_DELETE_FAILED = 4;

    private MineCollectManageActivity activity;

    MineCollectHandler(MineCollectManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOADED:
                activity.albums.clear();
                // obj must be the ArrayList of loaded albums; the old contents are dropped first,
                // so a reload never duplicates rows.
                activity.albums.addAll((ArrayList) msg.obj);
                activity.updateHeadView();
                // The no-data view shows only when the list is empty and no currentAlbum is set;
                // with a currentAlbum the empty list is still shown under the header.
                if (activity.albums.isEmpty() && activity.currentAlbum == null) {
                    activity.showNoData();
                    break;
                }
                activity.adapter.notifyDataSetChanged();
                activity.stateContainer.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                break;
            case MSG_LOAD_ERROR:
                activity.showNetworkError();
                break;
            case MSG_DELETED:
                activity.loadingDialog.dismiss();
                // arg1 is checked against the current size because the list may have changed since
                // the delete started; an index at or past the end removes nothing but still closes
                // the dialog.
                if (msg.arg1 < activity.albums.size()) {
                    activity.albums.remove(msg.arg1);
                    activity.adapter.notifyDataSetChanged();
                }
                break;
            case MSG_DELETE_FAILED:
                activity.loadingDialog.dismiss();
                ToastUtil.show(activity, "删除失败，请稍后重试");
                break;
            default:
                break;
        }
    }
}
