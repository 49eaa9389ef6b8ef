package com.galvivan.presenters;

import android.graphics.Bitmap;

/**
 * 回调接口
 */
public interface GetBitmapFromAlbumAndTakeInterface {
    /**
     * 返回的图片
     * @param bitmap
     */
    void getBitmap(Bitmap bitmap,String picPath);

}
