/*
 * Applies the picture chooser's state changes on the UI thread. msgUpdateSelection rewrites the
 * "(n/3)" counter from selectedPaths and redraws the grid, and msgSwitchAlbum fills picturePaths
 * from the chosen album, records its position and name, and closes the loading dialog.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.models.AlbumInfo;

/**
 * The handler of PhotoAlbumChoosePictureActivity: msgUpdateSelection refreshes the "(n/3)" count
 * and the grid's marks; msgSwitchAlbum (obj: the album's position in albums) shows that album's
 * pictures in the grid and closes the loading dialog.
 */
class MainHandler extends Handler {

    private final PhotoAlbumChoosePictureActivity activity;

    MainHandler(PhotoAlbumChoosePictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message codes are activity fields rather than constants, so an if/else chain stands
        // in for a switch.
        if (msg.what == activity.msgUpdateSelection) {
            activity.selectNumText.setText("(" + activity.selectedPaths.size() + "/3)");
            if (activity.pictureAdapter != null) {
                activity.pictureAdapter.notifyDataSetChanged();
            }
        } else if (msg.what == activity.msgSwitchAlbum) {
            // obj must be an Integer position inside albums; anything else throws here or in the
            // get below.
            int position = (Integer) msg.obj;
            AlbumInfo album = (AlbumInfo) activity.albums.get(position);
            activity.selectedPosition = position;
            activity.currentAlbumName = album.getName();
            activity.showPopupButton.setText(album.getName());
            // picturePaths is cleared and refilled in place because the grid's adapter reads this
            // same list.
            activity.picturePaths.clear();
            activity.picturePaths.addAll(album.getPicturePaths());
            // The grid adapter is created on the first album switch and afterwards only told to
            // redraw.
            if (activity.pictureAdapter == null) {
                activity.pictureAdapter = activity.new PictureAdapter();
                activity.gridView.setAdapter(activity.pictureAdapter);
            } else {
                activity.pictureAdapter.notifyDataSetChanged();
            }
            if (activity.albumAdapter != null) {
                activity.albumAdapter.notifyDataSetChanged();
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }
}
