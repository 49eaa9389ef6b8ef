package com.galvivan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.db.DBHelper;
import com.galvivan.db.StoreRows;

/**
 * A table of rows that device groups (serialNum) keep for each owner, removed a group at a time.
 */
abstract class DeviceGroupRows {
    DBHelper helper;
    SQLiteDatabase database;
    String tableName;

    DeviceGroupRows(Context context, String tableName) {
        helper = new DBHelper(context);
        this.tableName = tableName;
    }

    /**
     * Removes every row of the device group for the owner.
     */
    public synchronized void delete(String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        StoreRows.delete(database, tableName, "serialNum=? and ownerId=?", new String[]{serialNum, ownerId + ""});
    }

    public void clear(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteByGroup(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteByLink(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }
}
