/*
 * Stores each list as one Java-serialized ArrayList blob keyed by its tag, and saving a tag again
 * overwrites its row. Both methods are synchronized on the instance and print and swallow every
 * failure, so a failed save leaves the old row and a failed read returns null.
 */
package com.melrorio.galvivan.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio lists of the older screens kept for offline showing, one row per list tag in
 * "audio_list" holding the serialized items.
 */
public class AudioListDao {
    private static final String TABLE = "audio_list";
    private final SQLiteOpenHelper dbHelper;

    public AudioListDao(Context context) {
        // The helper creates the table when the database is first opened, not here.
        dbHelper = new SQLiteOpenHelper(context, "audiolist.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, items BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Replaces the list stored under the tag.
     */
    public synchronized void saveItems(List items, String tag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copied into a new ArrayList so that what is written is the ArrayList that getItems
            // casts back to. Every element must be Serializable or writeObject throws and nothing
            // is saved.
            out.writeObject(new ArrayList(items));
            out.close();
            ContentValues values = new ContentValues();
            values.put("tag", tag);
            values.put("items", bytes.toByteArray());
            // Because tag is the primary key, replace drops any old row for that tag before
            // inserting.
            dbHelper.getWritableDatabase().replace(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list stored under the tag, or null.
     */
    public synchronized ArrayList getItems(String tag) {
        ArrayList items = null;
        try {
            Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"items"}, "tag=?",
                    new String[]{tag}, null, null, null);
            // This finally closes the cursor even when reading the blob or its objects throws.
            try {
                if (cursor.moveToNext()) {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                    items = (ArrayList) in.readObject();
                    in.close();
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public void close() {
        dbHelper.close();
    }
}
