/*
 * Keeps drafts in "draft_voice", one row per voicePath and ownerId, converting Applicant to and
 * from rows. save upserts a draft, and queryDrafts and countDrafts read an owner's drafts. The
 * delete methods remove drafts by path, by creation time and path for the current user, or by row
 * id. contains, remove and removeLocal only forward to exists and delete. Each instance opens
 * databases through its own DBHelper, so synchronized methods serialize calls only within one
 * instance.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Applicant;

import java.util.ArrayList;
import java.util.List;

/**
 * Recorded voices not yet published (drafts), read and written as Applicant: the "draft_voice"
 * rows DraftVoiceDao also keeps, one per file path (voicePath) and owner. A draft stays until it
 * is published or deleted.
 */
public class LocalVoiceStore {
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "draft_voice";

    public LocalVoiceStore(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Stores the draft for its owner, replacing the earlier row of the same file.
     */
    public synchronized void save(Applicant draft) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The owner comes from the draft itself, not from the signed-in user.
            values.put("ownerId", draft.getUserId());
            values.put("voiceName", draft.getTitle());
            values.put("voicePath", draft.getFilePath());
            values.put("voiceLength", draft.getDuration());
            values.put("voiceSize", draft.getFileSize());
            values.put("voicePic", draft.getCoverPath());
            // The creation time goes into releaseTime, which queryDrafts sorts by and deleteVoice
            // and updateVoice match on.
            values.put("releaseTime", draft.getCreateTime());
            values.put("syncState", draft.getSyncState());
            // Seconds rather than milliseconds, for example 5123 ms becomes 5.
            values.put("updateTime", System.currentTimeMillis() / 1000);
            // Update first and insert when nothing matched, so saving the same file again for its
            // owner rewrites the one row.
            int updated = database.update(tableName, values, "voicePath=? and ownerId=?",
                    new String[]{draft.getFilePath(), draft.getUserId() + ""});
            if (updated == 0) {
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the owner's drafts, newest first. page starts at 1.
     */
    public synchronized List<Applicant> queryDrafts(int page, int pageSize, long ownerId) {
        ArrayList<Applicant> drafts = new ArrayList<Applicant>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null,
                    "releaseTime desc, _id desc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                Applicant draft = new Applicant();
                // _id is kept on the draft so it can later be passed to deleteDraft or
                // updateVoice.
                draft.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // The user id comes from the parameter, since every row returned matched it.
                draft.setUserId(ownerId);
                draft.setName(cursor.getString(cursor.getColumnIndex("voiceName")));
                draft.setFilePath(cursor.getString(cursor.getColumnIndex("voicePath")));
                draft.setDuration(cursor.getLong(cursor.getColumnIndex("voiceLength")));
                draft.setFileSize(cursor.getLong(cursor.getColumnIndex("voiceSize")));
                draft.setCoverPath(cursor.getString(cursor.getColumnIndex("voicePic")));
                draft.setCreateTime(cursor.getLong(cursor.getColumnIndex("releaseTime")));
                draft.setSyncState(cursor.getLong(cursor.getColumnIndex("syncState")));
                drafts.add(draft);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drafts;
    }

    public synchronized int countDrafts(long ownerId) {
        int count = 0;
        database = helper.getReadableDatabase();
        try {
            // count(*) always yields one row, so count stays 0 only when there are no drafts or
            // the query fails.
            Cursor cursor = database.rawQuery("select count(*) from draft_voice where ownerId=?", new String[]{ownerId + ""});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public synchronized boolean exists(long ownerId, String voicePath) {
        boolean has = false;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"_id"}, "voicePath=? and ownerId=?",
                    new String[]{voicePath, ownerId + ""}, null, null, null);
            has = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    public boolean contains(long ownerId, String voicePath) {
        return exists(ownerId, voicePath);
    }

    public synchronized void delete(long ownerId, String voicePath) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "voicePath=? and ownerId=?", new String[]{voicePath, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(long ownerId, String voicePath) {
        delete(ownerId, voicePath);
    }

    public void removeLocal(long ownerId, String voicePath) {
        delete(ownerId, voicePath);
    }

    /**
     * Removes the current user's draft of this file recorded at createTime.
     */
    public synchronized void deleteVoice(long createTime, String voicePath) {
        database = helper.getWritableDatabase();
        try {
            // Needs both the creation time and the path to match, for the signed-in user only.
            database.delete(tableName, "releaseTime=? and voicePath=? and ownerId=?",
                    new String[]{createTime + "", voicePath, AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteDraft(long id, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            // Matches the row id together with the owner.
            database.delete(tableName, "_id=? and ownerId=?", new String[]{id + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes values[i] into column fields[i] of the draft id recorded at createTime.
     */
    public synchronized void updateVoice(String[] fields, String[] values, long id, long createTime) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            // The row is matched by _id and releaseTime; each value is stored as text, paired by
            // index with fields.
            database.update(tableName, cv, "_id=? and releaseTime=?", new String[]{id + "", createTime + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
