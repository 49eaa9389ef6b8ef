/*
 * Keeps the voices each buyer owns in "voice_order" through its own StoreHelper, one row per
 * voiceId and ownerId pair. save writes an item by updating first and inserting when nothing
 * matched. findByUser and exists read rows back, and update writes chosen columns of one existing
 * row. Every public method is synchronized and reassigns the shared database field before using
 * it, so calls on one instance run one at a time. Errors are printed and swallowed, so reads then
 * return an empty list or false.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices each user bought, with their play counts: one row per voiceId and buyer (ownerId)
 * in "voice_order".
 */
public class CommentPlayCountDao {
    /**
     * Each instance builds its own helper; the class is not a singleton.
     */
    private StoreHelper helper;
    private SQLiteDatabase database;
    private String tableName = "voice_order";

    public CommentPlayCountDao(Context context) {
        helper = new StoreHelper(context);
    }

    /**
     * Stores the voice for its buyer (the item's user id), replacing the earlier row.
     */
    public synchronized void save(AudioItem item) {
        // The database field is shared by all methods; only the synchronized modifier keeps two
        // calls from swapping it mid-use.
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The owner comes from the item's user id, the same value the where clause below
            // matches, so a later save finds this row.
            values.put("ownerId", item.getUserId());
            AudioItemRow.put(values, item);
            // Update first; zero rows changed means the pair is new, so it is inserted. Example:
            // the first save of voice 7 by user 3 updates 0 rows and inserts, and a second save
            // updates that 1 row.
            int updated = database.update(tableName, values, "voiceId=? and ownerId=?",
                    new String[]{item.getVoiceId() + "", item.getUserId() + ""});
            if (updated == 0) {
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            // A failed save is only logged; callers cannot tell it did not happen.
            e.printStackTrace();
        }
    }

    /**
     * The voices the owner bought, newest first.
     */
    public synchronized List<AudioItem> findByUser(String ownerId) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        database = helper.getReadableDatabase();
        try {
            // A null column list reads every column for AudioItemRow.read; rows with equal
            // releaseTime put the later-inserted one first.
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId}, null, null,
                    "releaseTime desc, _id desc");
            while (cursor.moveToNext()) {
                items.add(AudioItemRow.read(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public synchronized boolean exists(long ownerId, long voiceId) {
        boolean has = false;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"_id"}, "voiceId=? and ownerId=?",
                    new String[]{voiceId + "", ownerId + ""}, null, null, null);
            // True as soon as one matching row exists.
            has = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * Writes values[i] into column fields[i] of the owner's row for the voice.
     */
    public synchronized void update(long ownerId, long voiceId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // fields and values pair by index, so values must be at least as long as fields, or
            // the index error is caught below and nothing is written. Example: fields
            // {"playCount"} with values {"5"}.
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            // Only an existing row changes; when the owner has no row for the voice, nothing is
            // written.
            database.update(tableName, cv, "voiceId=? and ownerId=?", new String[]{voiceId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
