package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.entity.Album;
import com.galvivan.library.util.ToastUtil;

import java.util.ArrayList;

/**
 * The handler of the album detail screen (album info, audio pages, subscription) and of the album
 * create / edit screen (the saved album is handed back and the screen closes).
 */
class AlbumHandler extends Handler {
    /** Album detail: the album info loaded (obj, null on failure); the detail's msgLoadAudio. */
    static final int MSG_ALBUM_LOADED = 201;
    /** Album detail: a page of audio loaded (obj), page count in arg1; the detail's msgLoadMore. */
    static final int MSG_PAGE_LOADED = 202;
    /** Album detail: redraw the rows; the detail's msgRefresh. */
    static final int MSG_REFRESH = 203;
    /** Album detail: subscribe reply, arg1 the new state (1 subscribed), arg2 1 on success; msgSubscribe. */
    static final int MSG_SUBSCRIBE = 204;
    /** Album detail: a page failed to load; the detail's msgRetry. */
    static final int MSG_RETRY = 333;
    /** Album create / edit: saved, the album in obj. */
    static final int MSG_SAVED = 1;
    /** Album create / edit: the save failed. */
    static final int MSG_SAVE_FAILED = 0;

    private AlbumDetailsActivity detailsActivity;
    private AlbumAddAndEditActivity editActivity;

    AlbumHandler(AlbumDetailsActivity activity) {
        this.detailsActivity = activity;
    }

    AlbumHandler(AlbumAddAndEditActivity activity) {
        this.editActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (detailsActivity != null) {
            handleDetails(detailsActivity, msg);
        } else {
            handleEdit(editActivity, msg);
        }
    }

    private void handleDetails(AlbumDetailsActivity activity, Message msg) {
        switch (msg.what) {
            case MSG_ALBUM_LOADED:
                if (msg.obj != null) {
                    Album loaded = (Album) msg.obj;
                    if (activity.album == null) {
                        activity.album = loaded;
                    } else {
                        activity.album.setSubscribeCount(loaded.getSubscribeCount());
                        activity.album.setSubscribed(loaded.isSubscribed());
                        activity.album.setAudioCount(loaded.getAudioCount());
                    }
                    activity.bindHeadView();
                }
                break;
            case MSG_PAGE_LOADED:
                activity.loadingMore = false;
                activity.totalPages = msg.arg1;
                activity.audios.addAll((ArrayList) msg.obj);
                activity.adapter.notifyDataSetChanged();
                activity.container.removeAllViews();
                if (activity.audios.isEmpty()) {
                    activity.showNoData();
                } else {
                    activity.updateFooter(true, true);
                }
                break;
            case MSG_REFRESH:
                activity.adapter.notifyDataSetChanged();
                break;
            case MSG_SUBSCRIBE:
                activity.loadingDialog.dismiss();
                if (msg.arg2 == 1) {
                    boolean subscribed = msg.arg1 == 1;
                    activity.album.setSubscribed(subscribed);
                    activity.album.setSubscribeCount(activity.album.getSubscribeCount() + (subscribed ? 1 : -1));
                    activity.bindHeadView();
                } else {
                    ToastUtil.show(activity, "操作失败，请稍后重试");
                }
                break;
            case MSG_RETRY:
                activity.loadingMore = false;
                // The page did not load, so the next call asks for it again.
                if (activity.pageIndex > 0) {
                    activity.pageIndex--;
                }
                activity.showNetworkError();
                break;
            default:
                break;
        }
    }

    private void handleEdit(AlbumAddAndEditActivity activity, Message msg) {
        activity.loadingDialog.dismiss();
        if (msg.what == MSG_SAVED) {
            Intent data = new Intent();
            data.putExtra("album", (Album) msg.obj);
            activity.setResult(AlbumAddAndEditActivity.RESULT_OK, data);
            activity.finish();
        } else {
            ToastUtil.show(activity, "保存失败，请检查网络");
        }
    }
}
