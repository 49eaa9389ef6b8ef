/*
 * Checks and edits rows of the "radio_notice" table, where a followed user is matched by userId
 * and the owning account by ownId. contains takes the owner from AppApplication.currentUser, while
 * update takes it as an argument. Both go through one synchronized singleton and its shared
 * database field.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;

/**
 * The followed users the current user keeps in the radio list ("radio_notice", one row per user
 * and owner), looked up and refreshed by user id.
 */
public class UserDatabase {
    private static UserDatabase userDatabase;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "radio_notice";

    private UserDatabase(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized UserDatabase getInstance(Context context) {
        if (userDatabase == null) {
            userDatabase = new UserDatabase(context);
        }
        return userDatabase;
    }

    public synchronized boolean contains(long userId) {
        boolean has = false;
        database = helper.getReadableDatabase();
        try {
            // With no current user the id lookup throws inside the try, so contains prints the
            // exception and returns false.
            Cursor cursor = database.query(tableName, new String[]{"_id"}, "userId=? and ownId=?",
                    new String[]{userId + "", AppApplication.currentUser.getUserId() + ""}, null, null, null);
            has = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * Writes values[i] into column fields[i] of the owner's row for userId.
     */
    public synchronized void update(long ownerId, long userId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            // Only updates: when no row matches, nothing is written. If values is shorter than
            // fields, the loop throws before the update and no column changes.
            database.update(tableName, cv, "userId=? and ownId=?", new String[]{userId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
