/*
 * Single callback handing over an ArrayList of DownLoadAlbum records.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.db.DownLoadAlbum;

import java.util.ArrayList;

/* 数据库异步加载专辑 */
public interface DownAlbumFragmentInterface {

    void successDataFromDataBase(ArrayList<DownLoadAlbum> albumArrayList);

}
