/*
 * Stores and reads byte blobs in the commonbold table, keyed by message type and blob id, each
 * with a time value. The constructor opens the database once through DBHelper, and every method
 * reuses that handle. Inserts replace any row with the same type and id, and trim a crowded type
 * by dropping one row first.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BoldDao {
    private DBHelper dbhelper;
    private SQLiteDatabase db;
    private String tableName = "commonbold";

    public BoldDao(Context context) {
        dbhelper = new DBHelper(context);
        db = dbhelper.getReadableDatabase();
    }

    /**
     * Returns the blob of the last row the cursor yields for this type, or null when none match.
     */
    public byte[] getblobByType(int messagetype) {
        Cursor cursor = db.query(tableName, null, "messagetype=?", new String[]{messagetype + ""}, null, null, null);
        byte[] blob = null;
        while (cursor.moveToNext()) {
            blob = cursor.getBlob(cursor.getColumnIndex("blob"));
        }
        cursor.close();
        return blob;
    }

    public byte[] getBlobByTypeID(int messagetype, int blobId) {
        byte[] blob = null;
        // A blobId of 0 means no id filter, so the lookup falls back to the type-only query.
        if (blobId == 0) {
            blob = getblobByType(messagetype);
        } else {
            Cursor cursor = db.query(tableName, null, "messagetype=? and blobid=?", new String[]{messagetype + "", blobId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                blob = cursor.getBlob(cursor.getColumnIndex("blob"));
            }
            cursor.close();
        }
        return blob;
    }

    public void insertBoldAndId(int messagetype, byte[] blob, long time, int blobId) {
        Cursor cursor = db.query(tableName, null, "messagetype=? ", new String[]{messagetype + ""}, null, null, null);
        // Once a type holds more than 20 rows, the first row returned for that type is deleted,
        // along with every other row sharing its blobid. Each call therefore removes at most one
        // blobid group.
        if (cursor.getCount() > 20) {
            if (cursor.moveToNext()) {
                db.delete(tableName, "messagetype=? and blobid=?", new String[]{messagetype + "", cursor.getString(cursor.getColumnIndex("blobid"))});
            }
        }
        cursor.close();
        // Deleting any existing row with the same type and id keeps one row per pair. With blobId
        // 0, any blob of that type triggers deletion of the blobid 0 rows.
        byte[] bold = getBlobByTypeID(messagetype, blobId);
        if (bold != null) {
            db.delete(tableName, "messagetype=? and blobid=?", new String[]{messagetype + "", blobId + ""});
        }
        ContentValues in = new ContentValues();
        in.put("messagetype", messagetype + "");
        in.put("blob", blob);
        in.put("time", time);
        in.put("blobid", blobId);
        db.insert(tableName, null, in);
    }

    /**
     * Returns the time from the last matching row, or 0 when none match.
     */
    public int getTimeByTypeAndId(int messagetype, int blobId) {
        int time = 0;
        Cursor cursor = db.query(tableName, null, "messagetype=? and blobid=?", new String[]{messagetype + "", blobId + ""}, null, null, null);
        while (cursor.moveToNext()) {
            time = cursor.getInt(cursor.getColumnIndex("time"));
        }
        cursor.close();
        return time;
    }

    public void deleteBlob(String messagetype) {
        db.delete(tableName, "messagetype=?", new String[]{messagetype});
    }

    /**
     * Closes the helper after clearing, so this should be the last call on the instance.
     */
    public void deleteBlob() {
        db.execSQL("delete from commonbold");
        closeDb();
    }
    public void closeDb() {
        dbhelper.close();
    }
}
