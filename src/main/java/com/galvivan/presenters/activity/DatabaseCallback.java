/*
 * Declares a single-method callback that receives an ArrayList of DownloadTask entities.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.DownloadTask;

import java.util.ArrayList;

public interface DatabaseCallback {
    void successDataFromDataBase(ArrayList<DownloadTask> datas);
}
