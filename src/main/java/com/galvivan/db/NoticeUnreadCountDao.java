package com.galvivan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;

/**
 * Unread counts of the message kinds (3 new friends, 4 related to me, 5 notices, 6 radio), one row
 * per kind and owner in "notice_unreadcount".
 */
public class NoticeUnreadCountDao {
    private DBHelper dbhelper;
    private String tableName = "notice_unreadcount";

    public NoticeUnreadCountDao() {
        dbhelper = new DBHelper(AppApplication.context);
    }

    /**
     * The stored count, or 0.
     */
    public synchronized long getUnreadCount(int messageType, long ownerId) {
        long count = 0;
        try {
            SQLiteDatabase db = dbhelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, new String[]{"unreadCount"}, "messageType=? and ownerId=?",
                    new String[]{messageType + "", ownerId + ""}, null, null, null);
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public synchronized void saveUnreadCount(long unreadCount, int messageType, long ownerId) {
        try {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            ContentValues in = new ContentValues();
            in.put("messageType", messageType);
            in.put("ownerId", ownerId);
            in.put("unreadCount", unreadCount);
            int updated = db.update(tableName, in, "messageType=? and ownerId=?",
                    new String[]{messageType + "", ownerId + ""});
            if (updated == 0) {
                db.insert(tableName, null, in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void closeDb() {
        dbhelper.close();
    }
}
