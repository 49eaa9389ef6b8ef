package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Server replies cached as JSON text, one row per request url in "commonjson", with the time
 * (milliseconds) they were stored.
 */
public class JsonDao {
    private DBHelper dbhelper;
    private String tableName = "commonjson";

    public JsonDao(Context context) {
        dbhelper = new DBHelper(context);
    }

    /**
     * Replaces the JSON stored for the url.
     */
    public synchronized void insertJson(String url, String json, long time) {
        try {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            db.delete(tableName, "url=?", new String[]{url});
            ContentValues in = new ContentValues();
            in.put("url", url);
            in.put("json", json);
            in.put("time", time);
            db.insert(tableName, null, in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON stored for the url, or null.
     */
    public synchronized String getJsonByUrl(String url) {
        String json = null;
        try {
            SQLiteDatabase db = dbhelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, new String[]{"json"}, "url=?", new String[]{url}, null, null, null);
            if (cursor.moveToNext()) {
                json = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * When the url's JSON was stored, or 0 when it was not.
     */
    public synchronized long getTimeByUrl(String url) {
        long time = 0;
        try {
            SQLiteDatabase db = dbhelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, new String[]{"time"}, "url=?", new String[]{url}, null, null, null);
            if (cursor.moveToNext()) {
                time = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Removes every cached reply.
     */
    public synchronized void deleteJson() {
        try {
            dbhelper.getWritableDatabase().delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void closeDb() {
        dbhelper.close();
    }
}
