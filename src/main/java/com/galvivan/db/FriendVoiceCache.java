/*
 * Caches each user's friend voice feed across two tables. save writes a fetched page's voices into
 * "friend_voice" and the page's newest time and total count into "friend_feed"; getItems, getPage
 * and contains read them back, and update and removeVoice change single voice rows. Every row is
 * scoped by ownerId, so several users' feeds share the tables. One lazily created instance opens
 * databases through StoreHelper, and its synchronized methods run one at a time.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FeedPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends' voice feed of each user: its voices in "friend_voice", one row per voiceId and
 * owner, and the feed's newest time and total count in "friend_feed".
 */
public class FriendVoiceCache {
    /**
     * Created on the first getInstance call; the Context passed on that call is the one handed to
     * StoreHelper.
     */
    private static FriendVoiceCache voiceCache;
    private StoreHelper helper;
    /**
     * Reassigned at the start of every method; each method is synchronized, so no other call
     * replaces it mid-call.
     */
    private SQLiteDatabase database;
    private String tableName = "friend_voice";

    private FriendVoiceCache(Context context) {
        helper = new StoreHelper(context);
    }

    public static synchronized FriendVoiceCache getInstance(Context context) {
        if (voiceCache == null) {
            voiceCache = new FriendVoiceCache(context);
        }
        return voiceCache;
    }

    /**
     * Stores one fetched page of the feed: each voice replaces its stored row, and the page's
     * newest time and total count replace the stored ones.
     */
    public synchronized void save(long ownerId, List<AudioItem> items, FeedPage page) {
        database = helper.getWritableDatabase();
        try {
            for (AudioItem item : items) {
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                AudioItemRow.put(values, item);
                // Update first and insert only when no row matched (update returns 0), so a voice
                // fetched twice for the same owner keeps one row instead of gaining a duplicate.
                int updated = database.update(tableName, values, "voiceId=? and ownerId=?",
                        new String[]{item.getVoiceId() + "", ownerId + ""});
                if (updated == 0) {
                    database.insert(tableName, null, values);
                }
            }
            // With a null page only the voices are stored, and the earlier newest time and count
            // stay as they were.
            if (page != null) {
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("newTime", page.getNewTime());
                values.put("allCount", page.getAllCount());
                // friend_feed keeps one row per owner through the same update-then-insert step.
                int updated = database.update("friend_feed", values, "ownerId=?", new String[]{ownerId + ""});
                if (updated == 0) {
                    database.insert("friend_feed", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the owner's feed, newest voice first. page starts at 1.
     */
    public synchronized List<AudioItem> getItems(int page, int pageSize, long ownerId) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // Pages below 1 count as page 1; page 3 with pageSize 20 gives offset 40, and the limit
        // "40,20" skips 40 rows and returns the next 20.
        int offset = (Math.max(page, 1) - 1) * pageSize;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null,
                    "releaseTime desc, _id desc", offset + "," + pageSize);
            while (cursor.moveToNext()) {
                items.add(AudioItemRow.read(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The stored newest time and total count of the owner's feed (zeros when none).
     */
    public synchronized FeedPage getPage(long ownerId) {
        FeedPage page = new FeedPage();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query("friend_feed", null, "ownerId=?", new String[]{ownerId + ""},
                    null, null, null);
            if (cursor.moveToNext()) {
                page.setNewTime(cursor.getLong(cursor.getColumnIndex("newTime")));
                page.setAllCount(cursor.getLong(cursor.getColumnIndex("allCount")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * False both when the owner's feed has no row for the voice and when the query fails.
     */
    public synchronized boolean contains(long ownerId, long voiceId) {
        boolean has = false;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"_id"}, "voiceId=? and ownerId=?",
                    new String[]{voiceId + "", ownerId + ""}, null, null, null);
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
    public synchronized void update(String[] fields, String[] values, long voiceId, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                // Every value is stored as text, and values is read in step with fields, so it
                // needs at least as many entries.
                cv.put(fields[i], values[i]);
            }
            database.update(tableName, cv, "voiceId=? and ownerId=?", new String[]{voiceId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void removeVoice(long ownerId, long voiceId) {
        database = helper.getWritableDatabase();
        try {
            // Only this owner's row goes; the same voice stays in other owners' feeds.
            database.delete(tableName, "voiceId=? and ownerId=?", new String[]{voiceId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
