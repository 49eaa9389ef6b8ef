package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.AudioItem;
import com.galvivan.model.VoiceRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices and lives each user published, one row per voiceId, voiceType (0 voice, 2 live) and
 * owner in "user_voice", newest release first.
 */
public class PublishedVoiceDao {
    private StoreHelper helper;
    private SQLiteDatabase database;
    private String tableName = "user_voice";

    public PublishedVoiceDao(Context context) {
        helper = new StoreHelper(context);
    }

    /**
     * Stores the record for its owner (its user id when it has no owner), replacing the earlier
     * row of the same voice.
     */
    public synchronized void saveVoice(VoiceRecord record) {
        database = helper.getWritableDatabase();
        try {
            long ownerId = record.getOwnerId() != 0 ? record.getOwnerId() : record.getUserId();
            ContentValues values = new ContentValues();
            values.put("ownerId", ownerId);
            values.put("voiceId", record.getVoiceId());
            values.put("voiceType", record.getVoiceType());
            values.put("userId", record.getUserId());
            values.put("nickname", record.getNickname());
            values.put("avatar", record.getAvatar());
            values.put("level", record.getLevel());
            values.put("voiceName", record.getVoiceName());
            values.put("voiceDesc", record.getVoiceDesc());
            values.put("voicePath", record.getVoicePath());
            values.put("voiceLength", record.getVoiceLength());
            values.put("voiceSize", record.getVoiceSize());
            values.put("voicePic", record.getPicsJson());
            values.put("largeVoicePic", record.getLargePicsJson());
            values.put("playCount", record.getPlayCount());
            values.put("likeCount", record.getLikeCount());
            values.put("commentCount", record.getCommentCount());
            values.put("forwardCount", record.getForwardCount());
            values.put("likeState", record.getLikeState() ? 1 : 0);
            values.put("publicState", record.getPublicState() ? 1 : 0);
            values.put("releaseTime", record.getReleaseTime());
            values.put("createTime", record.getCreateTime());
            values.put("syncTime", record.getSyncTime());
            values.put("forwardUserId", record.getForwardUserId());
            values.put("forwardNickname", record.getForwardNickname());
            values.put("forwardAvatar", record.getForwardAvatar());
            values.put("forwardLevel", record.getForwardLevel());
            values.put("forwardComment", record.getForwardComment());
            int updated = database.update(tableName, values, "voiceId=? and voiceType=? and ownerId=?",
                    new String[]{record.getVoiceId() + "", record.getVoiceType() + "", ownerId + ""});
            if (updated == 0) {
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertAll(List<VoiceRecord> records) {
        for (VoiceRecord record : records) {
            saveVoice(record);
        }
    }

    /**
     * All of the owner's private (synced) records, newest release first.
     */
    public synchronized List<VoiceRecord> queryAll(long ownerId) {
        List<VoiceRecord> records = new ArrayList<VoiceRecord>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=? and publicState=?", new String[]{ownerId + "", "0"}, null, null,
                    "releaseTime desc, _id desc");
            while (cursor.moveToNext()) {
                VoiceRecord record = new VoiceRecord();
                record.setOwnerId(ownerId);
                record.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                record.setVoiceType(cursor.getLong(cursor.getColumnIndex("voiceType")));
                record.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                record.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                record.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                record.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                record.setVoiceName(cursor.getString(cursor.getColumnIndex("voiceName")));
                record.setVoiceDesc(cursor.getString(cursor.getColumnIndex("voiceDesc")));
                record.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
                record.setVoiceLength(cursor.getLong(cursor.getColumnIndex("voiceLength")));
                record.setVoiceSize(cursor.getLong(cursor.getColumnIndex("voiceSize")));
                record.setPicsJson(cursor.getString(cursor.getColumnIndex("voicePic")));
                record.setLargePicsJson(cursor.getString(cursor.getColumnIndex("largeVoicePic")));
                record.setPlayCount(cursor.getLong(cursor.getColumnIndex("playCount")));
                record.setLikeCount(cursor.getLong(cursor.getColumnIndex("likeCount")));
                record.setCommentCount(cursor.getLong(cursor.getColumnIndex("commentCount")));
                record.setForwardCount(cursor.getLong(cursor.getColumnIndex("forwardCount")));
                record.setLikeState(cursor.getInt(cursor.getColumnIndex("likeState")) == 1);
                record.setPublicState(cursor.getInt(cursor.getColumnIndex("publicState")) == 1);
                record.setReleaseTime(cursor.getLong(cursor.getColumnIndex("releaseTime")));
                record.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                record.setSyncTime(cursor.getLong(cursor.getColumnIndex("syncTime")));
                record.setForwardUserId(cursor.getLong(cursor.getColumnIndex("forwardUserId")));
                record.setForwardNickname(cursor.getString(cursor.getColumnIndex("forwardNickname")));
                record.setForwardAvatar(cursor.getString(cursor.getColumnIndex("forwardAvatar")));
                record.setForwardLevel(cursor.getLong(cursor.getColumnIndex("forwardLevel")));
                record.setForwardComment(cursor.getString(cursor.getColumnIndex("forwardComment")));
                records.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * One page of the owner's published (public) items, newest release first. page starts at 1.
     */
    public synchronized List<AudioItem> queryPage(long ownerId, int page, int pageSize) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=? and publicState=?", new String[]{ownerId + "", "1"}, null, null,
                    "releaseTime desc, _id desc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                items.add(AudioItemRow.read(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public int countAll(long ownerId) {
        return count(ownerId, 0);
    }

    /**
     * The owner's voices of the public state (1 public, 0 private).
     */
    private synchronized int count(long ownerId, int publicState) {
        int count = 0;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select count(*) from user_voice where ownerId=? and publicState=?",
                    new String[]{ownerId + "", publicState + ""});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public int countByUser(long ownerId) {
        return count(ownerId, 1);
    }

    public synchronized List<Long> getVoiceIds(long ownerId) {
        List<Long> ids = new ArrayList<Long>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"voiceId"}, "ownerId=? and voiceType<>2",
                    new String[]{ownerId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    public synchronized boolean exists(long ownerId, long voiceId, long voiceType) {
        boolean has = false;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"_id"}, "voiceId=? and voiceType=? and ownerId=?",
                    new String[]{voiceId + "", voiceType + "", ownerId + ""}, null, null, null);
            has = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * Writes values[i] into column fields[i] of the owner's row for the voice of that type.
     */
    public synchronized void update(long ownerId, long voiceId, long voiceType, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            database.update(tableName, cv, "voiceId=? and voiceType=? and ownerId=?",
                    new String[]{voiceId + "", voiceType + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFields(long ownerId, long voiceId, long voiceType, String[] fields, String[] values) {
        update(ownerId, voiceId, voiceType, fields, values);
    }

    /**
     * Sets the upload state of the owner's voice.
     */
    public void updateState(long ownerId, long voiceId, long voiceType, long state) {
        update(ownerId, voiceId, voiceType, new String[]{"state"}, new String[]{state + ""});
    }

    public synchronized void delete(long ownerId, long voiceId, long voiceType) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "voiceId=? and voiceType=? and ownerId=?",
                    new String[]{voiceId + "", voiceType + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteVoice(long ownerId, long voiceId, long voiceType) {
        delete(ownerId, voiceId, voiceType);
    }

    public void removeVoice(long ownerId, long voiceId, long voiceType) {
        delete(ownerId, voiceId, voiceType);
    }

    public void removeById(long ownerId, long voiceId, long voiceType) {
        delete(ownerId, voiceId, voiceType);
    }
}
