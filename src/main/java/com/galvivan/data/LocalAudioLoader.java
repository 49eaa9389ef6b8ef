/*
 * Keeps the last voice played and how far it got, so it can be restored later. savePlayProgress
 * clears the audio table and writes one row from an AudioItem plus the played time. loadLastAudio
 * turns the newest row back into an AudioItem with setPlayedTime applied. Both methods are
 * synchronized on the loader and open the database through its own DBHelper. Exceptions are
 * printed and swallowed, leaving the table or the result in whatever state it reached.
 */
package com.galvivan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.db.DBHelper;
import com.galvivan.entity.AudioItem;

/**
 * The last voice played and how far it was played, kept as the single row of the "audio" table.
 */
public class LocalAudioLoader {
    /**
     * Each loader builds its own DBHelper from the context it was given.
     */
    private DBHelper dbhelper;
    private String tableName = "audio";

    public LocalAudioLoader(Context context) {
        dbhelper = new DBHelper(context);
    }

    /**
     * Replaces the stored voice with this one, played up to playedTime.
     */
    public synchronized void savePlayProgress(AudioItem audio, int playedTime) {
        // A null audio leaves the saved row as it was.
        if (audio == null) {
            return;
        }
        try {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            // Deleting every row first keeps at most one saved voice; if the insert after it
            // fails, the table is left empty and loadLastAudio returns null.
            db.delete(tableName, null, null);
            ContentValues in = new ContentValues();
            in.put("voice_id", audio.getVoiceId());
            in.put("voice_name", audio.getVoiceName());
            in.put("voice_path", audio.getVoicePath());
            in.put("voice_length", audio.getVoiceLength());
            in.put("play_count", audio.getPlayCount());
            in.put("forward_count", audio.getForwardCount());
            in.put("like_count", audio.getLikeCount());
            in.put("comment_count", audio.getCommentCount());
            in.put("avatar", audio.getAvatar());
            in.put("user_id", audio.getUserId());
            in.put("nickname", audio.getNickname());
            in.put("voice_size", audio.getVoiceSize());
            in.put("level", audio.getLevel());
            // The item's single picture string is stored in the audioImage column, and
            // loadLastAudio reads it back with setVoicePic.
            in.put("audioImage", audio.getVoicePic());
            in.put("album_id", audio.getAlbumId());
            // The played time comes from the argument, not from the item; loadLastAudio puts it
            // back with setPlayedTime.
            in.put("playedTime", playedTime);
            in.put("forwardUserId", audio.getForwardUserId());
            db.insert(tableName, null, in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last voice played, or null when none was saved.
     */
    public synchronized AudioItem loadLastAudio() {
        AudioItem audio = null;
        try {
            SQLiteDatabase db = dbhelper.getReadableDatabase();
            // Ordering by _id desc with limit 1 picks the newest row, even if more than one
            // exists.
            Cursor cursor = db.query(tableName, null, null, null, null, null, "_id desc", "1");
            if (cursor.moveToNext()) {
                audio = new AudioItem();
                audio.setVoiceId(cursor.getLong(cursor.getColumnIndex("voice_id")));
                audio.setVoiceName(cursor.getString(cursor.getColumnIndex("voice_name")));
                audio.setVoicePath(cursor.getString(cursor.getColumnIndex("voice_path")));
                audio.setVoiceLength(cursor.getLong(cursor.getColumnIndex("voice_length")));
                audio.setPlayCount(cursor.getLong(cursor.getColumnIndex("play_count")));
                audio.setForwardCount(cursor.getLong(cursor.getColumnIndex("forward_count")));
                audio.setLikeCount(cursor.getLong(cursor.getColumnIndex("like_count")));
                audio.setCommentCount(cursor.getLong(cursor.getColumnIndex("comment_count")));
                audio.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                audio.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
                audio.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                audio.setVoiceSize(cursor.getLong(cursor.getColumnIndex("voice_size")));
                audio.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                audio.setVoicePic(cursor.getString(cursor.getColumnIndex("audioImage")));
                audio.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
                audio.setPlayedTime(cursor.getLong(cursor.getColumnIndex("playedTime")));
                audio.setForwardUserId(cursor.getLong(cursor.getColumnIndex("forwardUserId")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the table is empty or the read failed.
        return audio;
    }
}
