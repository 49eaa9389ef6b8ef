/*
 * Caches, per owner, the voices filed under each favorite in the "collect_voice" table. Each row
 * holds enough of the voice and its author (name, path, length, pictures, play count, avatar,
 * level, nickname) to list it without another lookup. insertVoices writes rows keyed by voiceId,
 * collectId and ownerId. The private query builds one sorted page, either for one favorite or for
 * all of them, and the count, lookup and delete methods narrow by the same keys. Each database
 * method is synchronized on the instance and stores the fetched database in the shared database
 * field. queryUserVoices, getVoiceIds and removeVoices are only second names for other methods.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.FavoriteVoiceRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices each user keeps in a favorite, read and written as FavoriteVoiceRecord: the "collect_voice"
 * rows CollectVoiceDao also keeps, one per voiceId, favorite (collectId) and owner.
 */
public class FavoriteVoiceRecordDao {
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "collect_voice";

    public FavoriteVoiceRecordDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Each voice replaces the owner's stored row of the same voice in the same favorite.
     */
    public synchronized void insertVoices(List<FavoriteVoiceRecord> voices) {
        database = helper.getWritableDatabase();
        // The try wraps the loop, so an exception on one voice stops the remaining voices, while
        // those already written stay.
        try {
            for (FavoriteVoiceRecord voice : voices) {
                ContentValues values = new ContentValues();
                values.put("ownerId", voice.getUserId());
                values.put("collectId", voice.getFavoriteId());
                values.put("collectName", voice.getFavoriteName());
                values.put("voiceId", voice.getVoiceId());
                values.put("voiceName", voice.getVoiceName());
                values.put("voiceDesc", voice.getVoiceDesc());
                values.put("voicePath", voice.getVoicePath());
                values.put("voiceLength", voice.getVoiceLength());
                values.put("voicePic", voice.getVoicePics());
                values.put("playCount", voice.getPlayCount());
                // collectTime comes from the record and drives the page order, while updateTime is
                // the local write time in seconds.
                values.put("collectTime", voice.getCollectTime());
                values.put("updateTime", System.currentTimeMillis() / 1000);
                values.put("avatar", voice.getAvatar());
                values.put("level", voice.getLevel());
                values.put("nickname", voice.getNickname());
                StoreRows.updateOrInsert(database, tableName, values, "voiceId=? and collectId=? and ownerId=?",
                        new String[]{voice.getVoiceId() + "", voice.getFavoriteId() + "", voice.getUserId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the owner's voices in the favorite, the last collected first. page starts at 1.
     */
    public List<FavoriteVoiceRecord> queryVoices(long ownerId, long favoriteId, int page, int pageSize) {
        return query("ownerId=? and collectId=?", new String[]{ownerId + "", favoriteId + ""}, page, pageSize);
    }

    /**
     * One page of the owner's voices in all favorites, the last collected first.
     */
    public List<FavoriteVoiceRecord> queryVoices(long ownerId, int page, int pageSize) {
        return query("ownerId=?", new String[]{ownerId + ""}, page, pageSize);
    }

    public List<FavoriteVoiceRecord> queryUserVoices(long ownerId, int page, int pageSize) {
        return queryVoices(ownerId, page, pageSize);
    }

    /**
     * Shared by both queryVoices overloads. The selection's ? placeholders must match args one to
     * one.
     */
    private synchronized List<FavoriteVoiceRecord> query(String selection, String[] args, int page, int pageSize) {
        List<FavoriteVoiceRecord> voices = new ArrayList<FavoriteVoiceRecord>();
        database = helper.getReadableDatabase();
        try {
            // The limit is "offset,count": page 2 with pageSize 10 gives "10,10", and page 0 or
            // below is read as page 1. Ties in collectTime fall back to _id descending. In the
            // all-favorites page, a voice filed in two favorites appears once per row.
            Cursor cursor = database.query(tableName, null, selection, args, null, null, "collectTime desc, _id desc",
                    ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                FavoriteVoiceRecord voice = new FavoriteVoiceRecord();
                voice.setUserId(cursor.getLong(cursor.getColumnIndex("ownerId")));
                voice.setFavoriteId(cursor.getLong(cursor.getColumnIndex("collectId")));
                voice.setFavoriteName(cursor.getString(cursor.getColumnIndex("collectName")));
                voice.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                voice.setVoiceName(cursor.getString(cursor.getColumnIndex("voiceName")));
                voice.setVoiceDesc(cursor.getString(cursor.getColumnIndex("voiceDesc")));
                voice.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
                voice.setVoiceLength(cursor.getLong(cursor.getColumnIndex("voiceLength")));
                voice.setVoicePics(cursor.getString(cursor.getColumnIndex("voicePic")));
                voice.setPlayCount(cursor.getLong(cursor.getColumnIndex("playCount")));
                voice.setCollectTime(cursor.getLong(cursor.getColumnIndex("collectTime")));
                voice.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                voice.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                voice.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                voice.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                voices.add(voice);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure mid-read returns the voices built so far.
            e.printStackTrace();
        }
        return voices;
    }

    public synchronized long countVoices(long ownerId, long favoriteId) {
        database = helper.getReadableDatabase();
        // This counts one favorite's voices only. The SQL names the table literally, so it must
        // stay in step with tableName.
        return StoreRows.firstLong(database, "select count(*) from collect_voice where ownerId=? and collectId=?",
                new String[]{ownerId + "", favoriteId + ""});
    }

    /**
     * Whether the owner keeps the voice in any favorite.
     */
    public synchronized boolean hasVoice(long ownerId, long voiceId) {
        database = helper.getReadableDatabase();
        // The selection has no collectId, so filing the voice in any single favorite is enough.
        return StoreRows.exists(database, tableName, "ownerId=? and voiceId=?", new String[]{ownerId + "", voiceId + ""});
    }

    /**
     * The stored play count of the owner's collected voice, 0 when it is not collected.
     */
    public synchronized long queryPlayCount(long ownerId, long voiceId) {
        database = helper.getReadableDatabase();
        // max is used because the voice has one row per favorite, each with its own stored count.
        // For example, rows of 12 and 30 give 30.
        return StoreRows.firstLong(database, "select max(playCount) from collect_voice where ownerId=? and voiceId=?",
                new String[]{ownerId + "", voiceId + ""});
    }

    /**
     * Ids of the voices the owner collected, each once.
     */
    public synchronized List<Long> getCollectedIds(long ownerId) {
        database = helper.getReadableDatabase();
        return StoreRows.longs(database, true, tableName, "voiceId", "ownerId=?", new String[]{ownerId + ""});
    }

    public List<Long> getVoiceIds(long ownerId) {
        return getCollectedIds(ownerId);
    }

    public synchronized void deleteVoice(long ownerId, long favoriteId, long voiceId) {
        database = helper.getWritableDatabase();
        StoreRows.delete(database, tableName, "ownerId=? and collectId=? and voiceId=?",
                new String[]{ownerId + "", favoriteId + "", voiceId + ""});
    }

    /**
     * Each id goes through deleteVoice and takes the lock separately, so other calls may run
     * between ids. A null id in the list fails when it is unboxed to long.
     */
    public void deleteVoices(long ownerId, long favoriteId, List<Long> voiceIds) {
        for (Long voiceId : voiceIds) {
            deleteVoice(ownerId, favoriteId, voiceId);
        }
    }

    /**
     * Removes the voices from every favorite of the owner.
     */
    public synchronized void deleteCollected(long ownerId, List<Long> voiceIds) {
        database = helper.getWritableDatabase();
        try {
            // Unlike deleteVoices, the whole list runs under one lock. An exception stops the
            // remaining ids, and the ids already removed stay removed, since no transaction wraps
            // the loop.
            for (Long voiceId : voiceIds) {
                database.delete(tableName, "ownerId=? and voiceId=?", new String[]{ownerId + "", voiceId + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeVoices(long ownerId, List<Long> voiceIds) {
        deleteCollected(ownerId, voiceIds);
    }

    /**
     * Removes every voice of the owner's favorite.
     */
    public synchronized void deleteByFavorite(long ownerId, long favoriteId) {
        database = helper.getWritableDatabase();
        // The favorite's own row in collect, kept by FavoriteDao, is left in place.
        StoreRows.delete(database, tableName, "ownerId=? and collectId=?", new String[]{ownerId + "", favoriteId + ""});
    }
}
