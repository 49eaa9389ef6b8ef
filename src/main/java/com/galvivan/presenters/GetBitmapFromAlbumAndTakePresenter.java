package com.galvivan.presenters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.galvivan.util.SelectHeadPhotoUtil;

import java.io.File;

/**
 * 从相册和拍摄 获取图片中间件
 */
public class GetBitmapFromAlbumAndTakePresenter {
    private Activity activity;
    private SelectHeadPhotoUtil selectPhoto;
    private String takePath;
    private String picPath;
    public final int ALBUM=1;
    public final int TAKE_PIC=2;

    public GetBitmapFromAlbumAndTakePresenter(Activity activity)
    {
        this.activity=activity;
        selectPhoto =new SelectHeadPhotoUtil(activity);
    }

    /**
     * The activity keeps the pick's paths in its saved state, so a recreation while the camera is
     * in front still finds the taken picture and the crop output.
     */
    public void saveState(Bundle outState) {
        outState.putString("takePath", takePath);
        outState.putString("picPath", picPath);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            takePath = savedInstanceState.getString("takePath");
            picPath = savedInstanceState.getString("picPath");
        }
    }

    /**
     * picPath is reset on every call, before the source is chosen, so cropping and
     * getPictureBitmap use the latest target. A from value other than ALBUM or TAKE_PIC only
     * resets picPath.
     */
    public void getPhoto(int from){
        picPath=selectPhoto.getBitMapFileNameAndPath();
        switch (from){
            case ALBUM:
                selectPhoto.getPicForSelectPhoto(1);
                break;
            case TAKE_PIC:
                takePath= selectPhoto.getTakePicPath();
                selectPhoto.getPicForTakePhoto(2, takePath);
                break;
        }
    }

    /**
     * from must match the value passed to getPhoto, because TAKE_PIC reads the takePath set by
     * that call.
     */
    public void cutPicture(int from,Intent data){

        switch (from) {
            case ALBUM:
                if (data == null || data.getData() == null) {
                    break;
                }
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = activity.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                File temp = null;
                String path;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                } else {
                    // Without a cursor, the path part of the URI itself is used.
                    path = selectedImage.getPath();
                }
                if (path != null) {
                    temp = new File(path);
                }
                // A missing or unreadable path skips cropping silently.
                if (temp != null && temp.exists()) {
                    selectPhoto.startPhotoZoom(Uri.fromFile(temp), 3, 1, 1, 640, 640, true, picPath);
                }
                break;

            case TAKE_PIC:
                // takePath is resolved against the external storage root, so it must be relative
                // to it.
                File f = new File(Environment.getExternalStorageDirectory(), takePath);
                if (f.exists()) {
                    selectPhoto.startPhotoZoom(Uri.fromFile(f), 3, 1, 1, 640, 640, true, picPath);
                }
                break;
        }
    }

    /**
     * getPhoto (or restoreState after a recreation) must have run first, since it sets picPath.
     * The callback always fires, with a null bitmap when no file exists at picPath.
     */
    public void getPictureBitmap(GetBitmapFromAlbumAndTakeInterface bitMapInterface){
        File file=new File(picPath);
        if(file.exists()){
            bitMapInterface.getBitmap(selectPhoto.decodeFile(picPath),picPath);
        }else {
            bitMapInterface.getBitmap(null,picPath);
        }
    }
}
