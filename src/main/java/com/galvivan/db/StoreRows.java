package com.galvivan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The row steps the stores share, each on the database it is handed. Like the stores, every step
 * but updateOrInsert prints an exception and gives its empty answer instead of passing it on.
 */
public final class StoreRows {

    private StoreRows() {
    }

    /**
     * The first column of the first row the query reads, 0 when it reads none.
     */
    public static long firstLong(SQLiteDatabase database, String sql, String[] args) {
        long value = 0;
        try {
            Cursor cursor = database.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                value = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Whether the table has a row matching the selection.
     */
    public static boolean exists(SQLiteDatabase database, String table, String selection, String[] args) {
        boolean has = false;
        try {
            Cursor cursor = database.query(table, new String[]{"_id"}, selection, args, null, null, null);
            has = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * The column of the rows matching the selection, read as longs; each value once when distinct.
     */
    public static List<Long> longs(SQLiteDatabase database, boolean distinct, String table, String column,
                                   String selection, String[] args) {
        List<Long> values = new ArrayList<Long>();
        try {
            Cursor cursor = database.query(distinct, table, new String[]{column}, selection, args, null, null, null, null);
            while (cursor.moveToNext()) {
                values.add(cursor.getLong(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Writes values[i] into column fields[i] of the rows matching where; the rows changed, 0 on failure.
     */
    public static int update(SQLiteDatabase database, String table, String where, String[] args,
                             String[] fields, String[] values) {
        int res = 0;
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            res = database.update(table, cv, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void delete(SQLiteDatabase database, String table, String where, String[] args) {
        try {
            database.delete(table, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the values over the rows matching where, or inserts them as a new row when none
     * matches. An exception is passed on to the caller.
     */
    public static void updateOrInsert(SQLiteDatabase database, String table, ContentValues values, String where,
                                      String[] args) {
        int updated = database.update(table, values, where, args);
        if (updated == 0) {
            database.insert(table, null, values);
        }
    }
}
