package com.galvivan.presenters.activity;

import com.galvivan.model.DownloadTask2;

import java.util.LinkedList;

/**
 * Delivers a LinkedList, not an ArrayList, so it does not clash with DatabaseCallback.
 */
public interface LinkedDatabaseCallback {
    void successDataFromDataBase(LinkedList<DownloadTask2> datas);
}
