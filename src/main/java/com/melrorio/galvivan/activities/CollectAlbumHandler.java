package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.adapters.CollectToAlbumListAdapter;

import java.util.ArrayList;

/**
 * The collect-to-album screen's handler: the user's albums, the picked album and the add reply.
 */
class CollectAlbumHandler extends Handler {
    /** The user's albums loaded, in obj. */
    static final int MSG_LOADED = 1;
    /** The albums could not be loaded. */
    static final int MSG_LOAD_FAILED = 2;
    /** The audio was added to the album. */
    static final int MSG_ADDED = 3;
    /** The audio could not be added. */
    static final int MSG_ADD_FAILED = 4;

    private PlayAudio_CollectAudioToAlbumActivity activity;

    CollectAlbumHandler(PlayAudio_CollectAudioToAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOADED:
                activity.albums.clear();
                activity.albums.addAll((ArrayList) msg.obj);
                if (activity.albums.isEmpty()) {
                    activity.setNoDataView();
                    break;
                }
                activity.albumAdapter.notifyDataSetChanged();
                activity.container.setVisibility(View.GONE);
                activity.albumList.setVisibility(View.VISIBLE);
                break;
            case MSG_LOAD_FAILED:
                activity.notNetWorkView();
                break;
            case CollectToAlbumListAdapter.MSG_ALBUM_PICKED:
                activity.addAudioToAlbum(msg.arg1);
                break;
            case MSG_ADDED:
                activity.loadingDialog.dismiss();
                ToastUtil.show(activity, "收藏成功");
                activity.finish();
                break;
            case MSG_ADD_FAILED:
                activity.loadingDialog.dismiss();
                ToastUtil.show(activity, "收藏失败，请稍后重试");
                break;
            default:
                break;
        }
    }
}
