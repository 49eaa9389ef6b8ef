/*
 * Single-method callback that receives a LinkedList of AudioDownloadTask models.
 */
package com.galvivan.presenters.activity;

import com.galvivan.model.AudioDownloadTask;

import java.util.LinkedList;

public interface LinkedDatabaseCallback {
    void successDataFromDataBase(LinkedList<AudioDownloadTask> datas);
}
