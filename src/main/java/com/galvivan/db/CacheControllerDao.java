/*
 * Keeps per-user cache bookkeeping in the cache_controller table: for each cached data name, a row
 * holds an Update_Time and an Interval (600 for "user", 60 for any other name). Rows are scoped by
 * the current user's id from AppApplication.consumer, and optionally by a groupId, collectId or
 * serialNum column, with one family of overloads per scope. The update-time getters and setters
 * first create a missing row with Update_Time 0, so a first read returns "0". The interval methods
 * never create rows. One shared instance comes from getInstance, and its public methods are
 * synchronized on it; each method reassigns the shared db field from the helper before use, and
 * exceptions are printed and turned into default returns.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;

import java.util.HashMap;
import java.util.Map;

public class CacheControllerDao {
    private String tableName = "cache_controller";
    private SQLiteDatabase db;
    private DBHelper dbhelper;
    /**
     * Lazily created singleton; the helper keeps the context passed to the first getInstance call.
     */
    private static CacheControllerDao dao;

    /**
     * The database is not opened here; each method fetches it from the helper when called.
     */
    private CacheControllerDao(Context cxt) {
        dbhelper = new DBHelper(cxt);
    }

    /**
     * Class-level synchronization stops two threads from both seeing null and building two
     * instances.
     */
    public static synchronized CacheControllerDao getInstance(Context cxt) {
        if (dao == null) {
            dao = new CacheControllerDao(cxt);
        }
        return dao;
    }

    /**
     * Adds a row with Update_Time 0 for this name and the current user, with no scope column set.
     * Returns true when the insert yields a positive row id, and false when it returns -1 or
     * throws.
     */
    private synchronized boolean insert(String name) {
        long insert = 0;
        try {
            db = dbhelper.getWritableDatabase();
            int tmp;
            // A null name throws NullPointerException here, which the catch below turns into a
            // false return.
            if (name.equals("user")) {
                tmp = 600;//10分钟
            } else {
                tmp = 60;//1分钟
            }

            ContentValues cv = new ContentValues();
            cv.put("Table_Name", name);
            cv.put("Interval", tmp);
            cv.put("Update_Time", 0);
            // Remarks come from the fixed name map, with empty text for names not in it.
            cv.put("Remarks", getRemarkMap().containsKey(name) ? getRemarkMap().get(name) : "");
            // ownerId is stored as the text of the user id, matching the string arguments every
            // lookup passes.
            cv.put("ownerId", AppApplication.consumer.getUserId() + "");
            insert = db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert > 0;
    }
    /**
     * Also stores groupId, so this row is found by the groupId-filtered methods as well as the
     * unscoped ones.
     */
    private synchronized boolean insert(String name, long groupId) {
        long insert = 0;
        try {
            db = dbhelper.getWritableDatabase();
            int tmp;
            if (name.equals("user")) {
                tmp = 600;//10分钟
            } else {
                tmp = 60;//1分钟
            }

            ContentValues cv = new ContentValues();
            cv.put("Table_Name", name);
            cv.put("Interval", tmp);
            cv.put("Update_Time", 0);
            cv.put("Remarks", getRemarkMap().containsKey(name) ? getRemarkMap().get(name) : "");
            cv.put("ownerId", AppApplication.consumer.getUserId() + "");
            cv.put("groupId", groupId);
            insert = db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert > 0;
    }
    /**
     * The collectId variant carries a "2" suffix because a (String, long) overload already exists
     * for groupId.
     */
    private synchronized boolean insert2(String name, long collectId) {
        long insert = 0;
        try {
            db = dbhelper.getWritableDatabase();
            int tmp;
            if (name.equals("user")) {
                tmp = 600;//10分钟
            } else {
                tmp = 60;//1分钟
            }

            ContentValues cv = new ContentValues();
            cv.put("Table_Name", name);
            cv.put("Interval", tmp);
            cv.put("Update_Time", 0);
            cv.put("Remarks", getRemarkMap().containsKey(name) ? getRemarkMap().get(name) : "");
            cv.put("ownerId", AppApplication.consumer.getUserId() + "");
            cv.put("collectId", collectId);
            insert = db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert > 0;
    }
    /**
     * serialNum-scoped insert; rows made by different variants stay separate, so one name can have
     * a row per scope value.
     */
    private synchronized boolean insert(String name, String serialNum) {
        long insert = 0;
        try {
            db = dbhelper.getWritableDatabase();
            int tmp;
            if (name.equals("user")) {
                tmp = 600;//10分钟
            } else {
                tmp = 60;//1分钟
            }

            ContentValues cv = new ContentValues();
            cv.put("Table_Name", name);
            cv.put("Interval", tmp);
            cv.put("Update_Time", 0);
            cv.put("Remarks", getRemarkMap().containsKey(name) ? getRemarkMap().get(name) : "");
            cv.put("ownerId", AppApplication.consumer.getUserId() + "");
            cv.put("serialNum", serialNum);
            insert = db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert > 0;
    }

    /**
     * Ensures a row exists, then returns its Update_Time as text, or "0" on error. Example: a
     * first call for "friend" inserts a row with Update_Time 0 and Interval 60, then returns "0".
     */
    public synchronized String getUpdateTime(String name) {
        String updateTime = "0";
        try {
            db = dbhelper.getReadableDatabase();
            // hasTable(name) matches any row with this name and owner, including rows made by the
            // group, collect or serial variants. If one of those exists, no unscoped row is added.
            if (!hasTable(name)) {
                insert(name);
            }
            // Only the first matching row is read; when scoped rows share the name, which row
            // comes first depends on query order.
            Cursor cursor = db.query(tableName, new String[]{"Update_Time"}, "Table_Name=? and ownerId=?", new String[]{name, AppApplication.consumer.getUserId() + ""}, null, null, null);
            if (cursor.moveToNext()) {
                updateTime = cursor.getString(cursor.getColumnIndex("Update_Time"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateTime;
    }
    /**
     * Group-scoped read: creates the row for this groupId if absent, then returns its Update_Time.
     */
    public synchronized String getUpdateTime(String name, long groupId) {
        String updateTime = "0";
        try {
            db = dbhelper.getReadableDatabase();
            // groupId is a long, so this resolves to the insert(String, long) overload that fills
            // the groupId column.
            if (!hasTable(name, groupId)) {
                insert(name, groupId);
            }
            Cursor cursor = db.query(tableName, new String[]{"Update_Time"}, "Table_Name=? and groupId=? and ownerId=?",
                    new String[]{name, groupId + "",AppApplication.consumer.getUserId() + ""}, null, null, null);
            if (cursor.moveToNext()) {
                updateTime = cursor.getString(cursor.getColumnIndex("Update_Time"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateTime;
    }
    /**
     * Collect-scoped read, using the hasTable2 and insert2 pair that filters and fills the
     * collectId column.
     */
    public synchronized String getUpdateTime2(String name, long collectId) {
        String updateTime = "0";
        try {
            db = dbhelper.getReadableDatabase();
            if (!hasTable2(name, collectId)) {
                insert2(name, collectId);
            }
            Cursor cursor = db.query(tableName, new String[]{"Update_Time"}, "Table_Name=? and collectId=? and ownerId=?",
                    new String[]{name, collectId + "", AppApplication.consumer.getUserId() + ""}, null, null, null);
            if (cursor.moveToNext()) {
                updateTime = cursor.getString(cursor.getColumnIndex("Update_Time"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateTime;
    }
    /**
     * Serial-scoped read; the serialNum string is both the existence filter and the value stored
     * in a new row.
     */
    public synchronized String getUpdateTime(String name, String serialNum) {
        String updateTime = "0";
        try {
            db = dbhelper.getReadableDatabase();
            if (!hasTable(name, serialNum)) {
                insert(name, serialNum);
            }
            Cursor cursor = db.query(tableName, new String[]{"Update_Time"}, "Table_Name=? and serialNum=? and ownerId=?",
                    new String[]{name, serialNum,AppApplication.consumer.getUserId() + ""}, null, null, null);
            if (cursor.moveToNext()) {
                updateTime = cursor.getString(cursor.getColumnIndex("Update_Time"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateTime;
    }

    /**
     * The where clause has no scope column, so Update_Time changes on every row with this name and
     * owner, scoped rows included. Returns the changed row count, or 0 on error.
     */
    public synchronized int updateUpdateTime(String name, long updatetime) {
        int res = 0;
        try {
            db = dbhelper.getWritableDatabase();
            // Creating the row first gives the update a target, so a first call returns at least 1
            // when the insert succeeds.
            if (!hasTable(name)) {
                insert(name);
            }
            ContentValues cv = new ContentValues();
            cv.put("Update_Time", updatetime);
            res = db.update(tableName, cv, "Table_Name=? and ownerId=?", new String[]{name,AppApplication.consumer.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Only the row for this groupId changes, after one is created if missing.
     */
    public synchronized int updateUpdateTime(String name, long updatetime, long groupId) {
        int res = 0;
        try {
            db = dbhelper.getWritableDatabase();
            if (!hasTable(name, groupId)) {
                insert(name, groupId);
            }
            ContentValues cv = new ContentValues();
            cv.put("Update_Time", updatetime);
            res = db.update(tableName, cv, "Table_Name=? and groupId=? and ownerId=?",
                    new String[]{name,groupId + "",  AppApplication.consumer.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Collect-scoped counterpart of the group update, keyed by the collectId column.
     */
    public synchronized int updateUpdateTime2(String name, long updatetime, long collectId) {
        int res = 0;
        try {
            db = dbhelper.getWritableDatabase();
            if (!hasTable2(name, collectId)) {
                insert2(name, collectId);
            }
            ContentValues cv = new ContentValues();
            cv.put("Update_Time", updatetime);
            res = db.update(tableName, cv, "Table_Name=? and collectId=? and ownerId=?",
                    new String[]{name,collectId + "",  AppApplication.consumer.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Serial-scoped counterpart, keyed by the serialNum column.
     */
    public synchronized int updateUpdateTime(String name, long updatetime, String serialNum) {
        int res = 0;
        try {
            db = dbhelper.getWritableDatabase();
            if (!hasTable(name, serialNum)) {
                insert(name, serialNum);
            }
            ContentValues cv = new ContentValues();
            cv.put("Update_Time", updatetime);
            res = db.update(tableName, cv, "Table_Name=? and serialNum=? and ownerId=?",
                    new String[]{name,serialNum,  AppApplication.consumer.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Creates no row, so it returns 0 when this name has no row for the current user. Like the
     * unscoped update-time setter, it also changes scoped rows with the same name.
     */
    public synchronized int updateInterval(String name, int interval) {
        int res = 0;
        try {
            db = dbhelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Interval", interval);
            res = db.update(tableName, cv, "Table_Name=? and ownerId=?", new String[]{name, AppApplication.consumer.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the Interval of the last matching row, or 0 if none or on error. Since no row is
     * created here, calling it before any update-time method gives 0 rather than 600 or 60.
     */
    public synchronized int getInterval(String name) {
        int i = 0;
        try {
            db = dbhelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select Interval from cache_controller where Table_Name=? and ownerId=?", new String[]{name,AppApplication.consumer.getUserId() + ""});
            while (cursor.moveToNext()) {
                i = cursor.getInt(cursor.getColumnIndex("Interval"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
    /**
     * Group-scoped interval lookup with the same 0 fallback; it relies on the row made by the
     * group update-time methods.
     */
    public synchronized int getInterval(String name, long groupId) {
        int i = 0;
        try {
            db = dbhelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select Interval from cache_controller where Table_Name=? and groupId=? and ownerId=?",
                    new String[]{name,groupId + "", AppApplication.consumer.getUserId() + ""});
            while (cursor.moveToNext()) {
                i = cursor.getInt(cursor.getColumnIndex("Interval"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
    /**
     * Collect-scoped interval lookup; 0 when no collectId row exists yet.
     */
    public synchronized int getInterval2(String name, long collectId) {
        int i = 0;
        try {
            db = dbhelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select Interval from cache_controller where Table_Name=? and collectId=? and ownerId=?",
                    new String[]{name,collectId + "", AppApplication.consumer.getUserId() + ""});
            while (cursor.moveToNext()) {
                i = cursor.getInt(cursor.getColumnIndex("Interval"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
    /**
     * Serial-scoped interval lookup; 0 when no row for this serialNum exists yet.
     */
    public synchronized int getInterval(String name, String serialNum) {
        int i = 0;
        try {
            db = dbhelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select Interval from cache_controller where Table_Name=? and serialNum=? and ownerId=?",
                    new String[]{name,serialNum, AppApplication.consumer.getUserId() + ""});
            while (cursor.moveToNext()) {
                i = cursor.getInt(cursor.getColumnIndex("Interval"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
    /**
     * Existence check used before inserts. It is not synchronized itself, but its only callers are
     * synchronized methods.
     */
    private boolean hasTable(String name) {
        db = dbhelper.getReadableDatabase();
        boolean tag = false;
        String sql = "select * from " + tableName + " where Table_Name=? and ownerId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{name, AppApplication.consumer.getUserId() + ""});
        // The loop breaks after the first row, so it acts as a single moveToNext test.
        while (cursor.moveToNext()) {
            tag = true;
            break;
        }
        cursor.close();
        return tag;
    }
    /**
     * Group-scoped existence check, paired with insert(String, long).
     */
    private boolean hasTable(String name, long groupId) {
        db = dbhelper.getReadableDatabase();
        boolean tag = false;
        String sql = "select * from " + tableName + " where Table_Name=? and groupId=? and ownerId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{name,groupId + "", AppApplication.consumer.getUserId() + ""});
        while (cursor.moveToNext()) {
            tag = true;
            break;
        }
        cursor.close();
        return tag;
    }
    /**
     * Collect-scoped existence check, paired with insert2.
     */
    private boolean hasTable2(String name, long collectId) {
        db = dbhelper.getReadableDatabase();
        boolean tag = false;
        String sql = "select * from " + tableName + " where Table_Name=? and collectId=? and ownerId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{name,collectId + "", AppApplication.consumer.getUserId() + ""});
        while (cursor.moveToNext()) {
            tag = true;
            break;
        }
        cursor.close();
        return tag;
    }
    /**
     * Serial-scoped existence check, paired with insert(String, String).
     */
    private boolean hasTable(String name, String serialNum) {
        db = dbhelper.getReadableDatabase();
        boolean tag = false;
        String sql = "select * from " + tableName + " where Table_Name=? and serialNum=? and ownerId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{name, serialNum, AppApplication.consumer.getUserId() + ""});
        while (cursor.moveToNext()) {
            tag = true;
            break;
        }
        cursor.close();
        return tag;
    }

    /**
     * Closes the helper shared by the singleton; any failure while closing is printed and
     * swallowed.
     */
    public synchronized void closeDb() {
        try {
            dbhelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed per-name descriptions stored in Remarks. A new map is built on each call, and each
     * insert calls it twice.
     */
    private Map<String, String> getRemarkMap() {
        Map<String, String> remarkMap = new HashMap<String, String>();
        remarkMap.put("user", "用户数据主表，缓存当前登录用户资料");
        remarkMap.put("friend", "缓存当前登录用户好友用户资料");
        remarkMap.put("collect_voice", "缓存当前用户收藏的声音数据");
        remarkMap.put("_group", "缓存当前用户群组信息");
        remarkMap.put("discuss", "缓存当前用户群组讨论信息");
        remarkMap.put("group_voice", "缓存当前用户群组声音信息");
        remarkMap.put("group_member", "缓存当前用户群组成员用户信息");
        remarkMap.put("subscribe_album", "缓存当前用户订阅的专辑信息");
        remarkMap.put("recommend_album", "缓存推荐给当前用户的专辑信息");
        remarkMap.put("attention", "缓存用户关注");
        remarkMap.put("release_voice", "缓存用户发布或转发的声音");
        remarkMap.put("collect", "缓存当前用户的收藏夹列表");
        return remarkMap;
    }

}
