package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;

import java.util.ArrayList;

/**
 * The album download picker's handler: selection changes, the download start and refreshes.
 */
class DownloadSelectHandler extends Handler {
    /** The screen's msgLoadAudios: redraw the rows. */
    static final int MSG_LOAD_AUDIOS = 1;
    /** The screen's msgSelectAll: a row was picked (arg1 1) or unpicked (arg1 -1). */
    static final int MSG_SELECT = 2;
    /** The screen's msgDownloadStart: the picked audio were queued for download. */
    static final int MSG_DOWNLOAD_START = 3;
    /** The screen's msgFinish: queuing ended without a download. */
    static final int MSG_FINISH = 4;
    /** The screen's msgRefresh. */
    static final int MSG_REFRESH = 5;

    private AlbumDownLoadSelectActivity activity;

    DownloadSelectHandler(AlbumDownLoadSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SELECT:
                activity.selectedCount += msg.arg1;
                activity.updateStartButton();
                break;
            case MSG_DOWNLOAD_START:
                activity.loadingDialog.dismiss();
                for (AudioItem audio : (ArrayList<AudioItem>) activity.audios) {
                    audio.setChecked(false);
                }
                activity.selectedCount = 0;
                activity.updateStartButton();
                ToastUtil.show(activity, "已添加到下载");
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
                break;
            case MSG_FINISH:
                activity.loadingDialog.dismiss();
                break;
            case MSG_LOAD_AUDIOS:
            case MSG_REFRESH:
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
