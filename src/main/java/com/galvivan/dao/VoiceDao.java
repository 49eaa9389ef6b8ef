/*
 * Stores and pages the voices shared into device groups, using the helper, database and tableName
 * inherited from DeviceGroupRows, and also reads collected voices from a second table. saveVoices
 * writes whole AudioItem rows, and queryVoices and queryCollectVoices read pages back into
 * objects. The count, id, exists, update and delete methods filter by the same serialNum and
 * ownerId keys, plus voiceId for a single row. Each synchronized method reassigns the shared
 * database field before use, and the update aliases all go through the synchronized updateVoice.
 * Where a method catches an exception it prints it and returns what it had, so a failed read gives
 * an empty list or 0.
 */
package com.galvivan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvivan.db.StoreRows;
import com.galvivan.entity.AudioItem;
import com.galvivan.model.VoiceRecord;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Voices shared into a device group, one row per voiceId, serialNum and owner in "hwgroup_voice".
 * queryCollectVoices reads the collected voices of one collection from "collect_voice".
 */
public class VoiceDao extends DeviceGroupRows {
    /**
     * The instance handed out by getInstance; the constructor is public, so other instances can
     * exist, and they lock separately from this one.
     */
    private static VoiceDao voiceDao;

    public VoiceDao(Context context) {
        super(context, "hwgroup_voice");
    }

    /**
     * Lazily creates the shared instance; only the first caller's context is used.
     */
    public static synchronized VoiceDao getInstance(Context context) {
        if (voiceDao == null) {
            voiceDao = new VoiceDao(context);
        }
        return voiceDao;
    }

    /**
     * Each voice replaces the stored row with the same voiceId, serialNum and owner.
     */
    public synchronized void saveVoices(List<AudioItem> voices, String serialNum, long ownerId) {
        // The inherited database field is reassigned here; synchronized stops another call on this
        // instance from replacing it while the loop runs.
        database = helper.getWritableDatabase();
        try {
            for (AudioItem item : voices) {
                // Deleting before inserting means saving the same voice twice leaves one row, not
                // two; the same voiceId under another serialNum or owner is a separate row.
                database.delete(tableName, "voiceId=? and serialNum=? and ownerId=?",
                        new String[]{item.getVoiceId() + "", serialNum, ownerId + ""});
                // A fresh ContentValues for each voice, so no column carries over from the
                // previous item.
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("serialNum", serialNum);
                values.put("userId", item.getUserId());
                values.put("nickname", item.getNickname());
                values.put("avatar", item.getAvatar());
                values.put("level", item.getLevel());
                values.put("voiceId", item.getVoiceId());
                values.put("voiceName", item.getVoiceName());
                values.put("voiceLength", item.getVoiceLength());
                // The picture list is stored as one joined string, and queryVoices splits it back
                // with StringUtils.splitToStringList.
                values.put("voicePic", StringUtils.joinStrings(item.getVoicePics()));
                values.put("commentCount", item.getCommentCount());
                values.put("forwardCount", item.getForwardCount());
                values.put("likeCount", item.getLikeCount());
                values.put("playCount", item.getPlayCount());
                values.put("voiceDesc", item.getVoiceDesc());
                values.put("voiceSize", item.getVoiceSize());
                // Booleans are stored as 1 or 0; queryVoices reads them back as true only when the
                // column equals 1.
                values.put("likeState", item.isLiked() ? 1 : 0);
                values.put("shareTime", item.getShareTime());
                values.put("publicState", item.isPublic() ? 1 : 0);
                values.put("voicePath", item.getVoicePath());
                values.put("forwardUserId", item.getForwardUserId());
                values.put("forwardNickname", item.getForwardNickname());
                values.put("forwardAvatar", item.getForwardAvatar());
                values.put("forwardLevel", item.getForwardLevel());
                values.put("forwardComment", item.getForwardComment());
                values.put("downloadStatus", item.getDownloadStatus());
                values.put("isCustom", item.isCustom() ? 1 : 0);
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            // Voices written before an exception stay written, and the rest of the list is not
            // saved.
            e.printStackTrace();
        }
    }

    /**
     * One page of the device group's voices, newest share first. page starts at 1.
     */
    public synchronized List<AudioItem> queryVoices(String serialNum, int page, int pageSize, long ownerId) {
        List<AudioItem> list = new ArrayList<AudioItem>();
        database = helper.getReadableDatabase();
        try {
            // Sorting on _id after shareTime puts the later-inserted row first when two voices
            // share the same time, which keeps page boundaries stable.
            Cursor cursor = database.query(tableName, null, "serialNum=? and ownerId=?",
                    new String[]{serialNum, ownerId + ""}, null, null, "shareTime desc, _id desc",
                    ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                // serialNum comes from the argument, not from a column, because every matched row
                // has that value.
                item.setSerialNum(serialNum);
                item.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                item.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                item.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                item.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                item.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                item.setVoiceName(cursor.getString(cursor.getColumnIndex("voiceName")));
                item.setVoiceLength(cursor.getLong(cursor.getColumnIndex("voiceLength")));
                // Turns the joined picture string written by saveVoices back into a list.
                item.setVoicePics(StringUtils.splitToStringList(cursor.getString(cursor.getColumnIndex("voicePic"))));
                item.setCommentCount(cursor.getLong(cursor.getColumnIndex("commentCount")));
                item.setForwardCount(cursor.getLong(cursor.getColumnIndex("forwardCount")));
                item.setLikeCount(cursor.getLong(cursor.getColumnIndex("likeCount")));
                item.setPlayCount(cursor.getLong(cursor.getColumnIndex("playCount")));
                item.setVoiceDesc(cursor.getString(cursor.getColumnIndex("voiceDesc")));
                item.setVoiceSize(cursor.getLong(cursor.getColumnIndex("voiceSize")));
                item.setLiked(cursor.getInt(cursor.getColumnIndex("likeState")) == 1);
                item.setShareTime(cursor.getLong(cursor.getColumnIndex("shareTime")));
                item.setPublic(cursor.getInt(cursor.getColumnIndex("publicState")) == 1);
                item.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
                item.setForwardUserId(cursor.getLong(cursor.getColumnIndex("forwardUserId")));
                item.setForwardNickname(cursor.getString(cursor.getColumnIndex("forwardNickname")));
                item.setForwardAvatar(cursor.getString(cursor.getColumnIndex("forwardAvatar")));
                item.setForwardLevel(cursor.getLong(cursor.getColumnIndex("forwardLevel")));
                item.setForwardComment(cursor.getString(cursor.getColumnIndex("forwardComment")));
                item.setDownloadStatus(cursor.getLong(cursor.getColumnIndex("downloadStatus")));
                item.setCustom(cursor.getInt(cursor.getColumnIndex("isCustom")) == 1);
                list.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds whatever rows were read before any exception, and is empty when none were.
        return list;
    }

    public synchronized int queryCount(String serialNum, long ownerId) {
        int count = 0;
        database = helper.getReadableDatabase();
        try {
            // The SQL names the table directly instead of going through tableName.
            Cursor cursor = database.rawQuery("select count(*) from hwgroup_voice where serialNum=? and ownerId=?",
                    new String[]{serialNum, ownerId + ""});
            // count(*) always returns one row, so count stays 0 only for an empty group or a
            // failed query.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same result as queryCount, without adding a lock of its own.
     */
    public int countVoices(String serialNum, long ownerId) {
        return queryCount(serialNum, ownerId);
    }

    public synchronized List<Long> queryVoiceIds(String serialNum, long ownerId) {
        database = helper.getReadableDatabase();
        // Reads the voiceId of every row stored for the group and owner, using the same filter as
        // queryCount.
        return StoreRows.longs(database, false, tableName, "voiceId", "serialNum=? and ownerId=?",
                new String[]{serialNum, ownerId + ""});
    }

    public synchronized boolean exists(long voiceId, String serialNum, long ownerId) {
        database = helper.getReadableDatabase();
        // True when a row matches all three keys, the same key saveVoices replaces on.
        return StoreRows.exists(database, tableName, "voiceId=? and serialNum=? and ownerId=?",
                new String[]{voiceId + "", serialNum, ownerId + ""});
    }

    /**
     * Writes values[i] into column fields[i] of one voice's row.
     */
    public synchronized void updateVoice(String[] fields, String[] values, long voiceId, String serialNum, long ownerId) {
        // fields and values are paired by index, so fields {"likeState"} with values {"1"} sets
        // one column of the voice's row.
        database = helper.getWritableDatabase();
        StoreRows.update(database, tableName, "voiceId=? and serialNum=? and ownerId=?",
                new String[]{voiceId + "", serialNum, ownerId + ""}, fields, values);
    }

    /**
     * Does the same as updateVoice.
     */
    public void update(String[] fields, String[] values, long voiceId, String serialNum, long ownerId) {
        updateVoice(fields, values, voiceId, serialNum, ownerId);
    }

    /**
     * Does the same as updateVoice.
     */
    public void updateColumns(String[] fields, String[] values, long voiceId, String serialNum, long ownerId) {
        updateVoice(fields, values, voiceId, serialNum, ownerId);
    }

    /**
     * Does the same as updateVoice.
     */
    public void updateVoiceFlags(String[] fields, String[] values, long voiceId, String serialNum, long ownerId) {
        updateVoice(fields, values, voiceId, serialNum, ownerId);
    }

    public synchronized void deleteVoice(long voiceId, String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        // Removes only the row matching voiceId, serialNum and ownerId, so other groups holding
        // the same voice keep it.
        StoreRows.delete(database, tableName, "voiceId=? and serialNum=? and ownerId=?",
                new String[]{voiceId + "", serialNum, ownerId + ""});
    }

    public void deleteVoices(String serialNum, long ownerId) {
        // Calls the inherited delete with the group and owner; this method itself is not
        // synchronized.
        delete(serialNum, ownerId);
    }

    /**
     * One page of the voices kept in the collection collectId, newest collected first.
     */
    public synchronized List<VoiceRecord> queryCollectVoices(long collectId, int page, int pageSize) {
        List<VoiceRecord> list = new ArrayList<VoiceRecord>();
        database = helper.getReadableDatabase();
        try {
            // collect_voice is filtered by collectId alone, with no owner condition.
            Cursor cursor = database.query("collect_voice", null, "collectId=?", new String[]{collectId + ""},
                    null, null, "collectTime desc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                VoiceRecord record = new VoiceRecord();
                record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // The row's ownerId goes into the record's userId, and the updateTime column
                // becomes its createTime.
                record.setUserId(cursor.getLong(cursor.getColumnIndex("ownerId")));
                record.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                record.setName(cursor.getString(cursor.getColumnIndex("voiceName")));
                record.setContent(cursor.getString(cursor.getColumnIndex("voiceDesc")));
                record.setVoiceUrl(cursor.getString(cursor.getColumnIndex("voicePath")));
                record.setCreateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                record.setCollectTime(cursor.getLong(cursor.getColumnIndex("collectTime")));
                list.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
