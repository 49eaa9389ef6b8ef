package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.view.View;

/**
 * A tap on the header opens the user's own album in the album detail screen.
 */
class AlbumHeadClickListener implements View.OnClickListener {
    private MineCollectManageActivity activity;

    AlbumHeadClickListener(MineCollectManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("album", activity.currentAlbum);
        intent.setClass(activity, AlbumDetailsActivity.class);
        activity.startActivityForResult(intent, activity.requestEditAlbum);
    }
}
