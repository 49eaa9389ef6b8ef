/*
 * Keeps voices shared into the user's groups in "group_audio", each row keyed by voiceId,
 * voiceType, groupId and ownerId, so a voice appears once per type in each group. saveVoices
 * writes AudioItems through AudioItemRow and queryVoices reads pages back the same way. The other
 * methods check, rewrite or delete rows at one voice, one voice across all groups, or a whole
 * group. exists, update and remove only forward to other methods. One lazily created instance
 * opens databases through StoreHelper, and its synchronized methods run one at a time.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Voices shared into the user's groups, with their like state: one row per voiceId, voiceType,
 * groupId and owner in "group_audio".
 */
public class LikeStore {
    private static LikeStore likeStore;
    private StoreHelper helper;
    private SQLiteDatabase database;
    private String tableName = "group_audio";

    private LikeStore(Context context) {
        helper = new StoreHelper(context);
    }

    public static synchronized LikeStore getInstance(Context context) {
        if (likeStore == null) {
            likeStore = new LikeStore(context);
        }
        return likeStore;
    }

    /**
     * Each voice replaces the owner's stored row of the same voice, type and group.
     */
    public synchronized void saveVoices(List<AudioItem> voices, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            for (AudioItem voice : voices) {
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                AudioItemRow.put(values, voice);
                // Matches on the full four-part key, so the same voice saved with another groupId
                // or voiceType gets its own row.
                int updated = database.update(tableName, values, "voiceId=? and voiceType=? and groupId=? and ownerId=?",
                        new String[]{voice.getVoiceId() + "", voice.getVoiceType() + "", voice.getGroupId() + "", ownerId + ""});
                // No row updated means nothing is stored under this key yet, so the voice is
                // inserted.
                if (updated == 0) {
                    database.insert(tableName, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the group's voices for the owner, newest share first. page starts at 1.
     */
    public synchronized List<AudioItem> queryVoices(String ownerId, String groupId, int page, int pageSize) {
        List<AudioItem> voices = new ArrayList<AudioItem>();
        database = helper.getReadableDatabase();
        try {
            // Page 4 with pageSize 10 gives the limit "30,10"; pages below 1 count as page 1. _id
            // orders voices shared at the same time.
            Cursor cursor = database.query(tableName, null, "ownerId=? and groupId=?", new String[]{ownerId, groupId},
                    null, null, "shareTime desc, _id desc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                voices.add(AudioItemRow.read(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voices;
    }

    /**
     * Ids come back in no set order, and a voice stored under two voice types appears twice.
     */
    public synchronized List<Long> getVoiceIds(String groupId, String ownerId) {
        List<Long> ids = new ArrayList<Long>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"voiceId"}, "groupId=? and ownerId=?",
                    new String[]{groupId, ownerId}, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    public synchronized boolean hasVoice(String voiceId, String voiceType, String ownerId, String groupId) {
        boolean has = false;
        database = helper.getReadableDatabase();
        try {
            // All four arguments are bound as text; the result is true when a row is found and
            // false when none is or the query fails.
            Cursor cursor = database.query(tableName, new String[]{"_id"}, "voiceId=? and voiceType=? and ownerId=? and groupId=?",
                    new String[]{voiceId, voiceType, ownerId, groupId}, null, null, null);
            has = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    public boolean exists(String voiceId, String voiceType, String ownerId, String groupId) {
        return hasVoice(voiceId, voiceType, ownerId, groupId);
    }

    /**
     * Writes values[i] into column fields[i] of one voice of the group.
     */
    public synchronized void updateVoice(String[] fields, String[] values, long groupId, long voiceId, long ownerId, long voiceType) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            // All four key parts must match; each value is stored as text, paired by index with
            // fields.
            database.update(tableName, cv, "voiceId=? and voiceType=? and groupId=? and ownerId=?",
                    new String[]{voiceId + "", voiceType + "", groupId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(String[] fields, String[] values, long groupId, long ownerId, long voiceId, long voiceType) {
        // Takes ownerId before voiceId but passes them in updateVoice's order, so callers of
        // either method must follow its own parameter order.
        updateVoice(fields, values, groupId, voiceId, ownerId, voiceType);
    }

    public synchronized void deleteVoice(String voiceId, String voiceType, String ownerId, String groupId) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "voiceId=? and voiceType=? and ownerId=? and groupId=?",
                    new String[]{voiceId, voiceType, ownerId, groupId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the voice of this type from all of the current user's groups.
     */
    public synchronized void deleteRecord(String voiceId, String voiceType) {
        database = helper.getWritableDatabase();
        try {
            // The owner is the signed-in user, and the voice's rows of this type go from every
            // group.
            database.delete(tableName, "voiceId=? and voiceType=? and ownerId=?",
                    new String[]{voiceId, voiceType, AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the voice from all of the owner's groups.
     */
    public synchronized void removeRecord(String voiceId, String ownerId) {
        database = helper.getWritableDatabase();
        try {
            // Unlike deleteRecord, this matches every voiceType of the voice.
            database.delete(tableName, "voiceId=? and ownerId=?", new String[]{voiceId, ownerId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every voice of the group stored for the owner.
     */
    public synchronized void clearGroupVoices(String groupId, String ownerId) {
        database = helper.getWritableDatabase();
        try {
            // Clears the group only for this owner; other owners' rows for it stay.
            database.delete(tableName, "groupId=? and ownerId=?", new String[]{groupId, ownerId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String groupId, String ownerId) {
        // Forwards unchanged to clearGroupVoices.
        clearGroupVoices(groupId, ownerId);
    }
}
