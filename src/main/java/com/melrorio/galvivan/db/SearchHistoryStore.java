package com.melrorio.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The keywords searched on the search screen, kept in their own database; each keyword once,
 * newest first.
 */
public class SearchHistoryStore extends SQLiteOpenHelper {

    public SearchHistoryStore(Context context) {
        super(context, "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table search_history(keyword text primary key,searchTime integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the keyword as the newest one; a keyword already kept moves to the front.
     */
    public void saveKeyword(String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("searchTime", System.currentTimeMillis());
        db.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public ArrayList<String> getKeywords() {
        ArrayList<String> keywords = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("search_history", new String[] { "keyword" }, null, null, null, null,
                "searchTime desc");
        while (cursor.moveToNext()) {
            keywords.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return keywords;
    }
}
