/*
 * Persists single-voice download tasks in the DBHelper table "downloadaudio" and turns the rows
 * back into AudioDownloadTask and AudioItem objects. save writes a full row by update-then-insert.
 * updateProgress and finish change only the byte counts and state, and delete removes both the row
 * and the saved file. Rows are matched on voice_id plus cm_user_id. Every method except
 * getAudioList takes the user from AppApplication.currentUser, so a current user must be set
 * before those calls. readTask is where every query turns a row into objects, and it switches a
 * finished voice to play from savepath.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.galvivan.model.AudioDownloadTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Download tasks of single voices, kept in the "downloadaudio" rows the download screens list:
 * one row per voice_id and user (cm_user_id), state 0 while downloading and 1 once finished,
 * savepath the local file.
 */
public class AudioCache {
    private DBHelper dbhelper;
    private String tableName = "downloadaudio";

    public AudioCache(Context context) {
        // Each AudioCache opens its own DBHelper, and the synchronized methods only order calls
        // made on one instance.
        dbhelper = new DBHelper(context);
    }

    /**
     * Stores the task, replacing the row of the same voice for the current user.
     */
    public synchronized void save(AudioDownloadTask task) {
        // A task without an audio item has no voice_id to key its row by, so it is ignored rather
        // than stored.
        if (task == null || task.getAudio() == null) {
            return;
        }
        AudioItem audio = task.getAudio();
        String userId = AppApplication.currentUser.getUserId() + "";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        try {
            ContentValues in = new ContentValues();
            in.put("downtime", task.getCreateTime());
            in.put("savepath", task.getPath());
            in.put("totalsize", task.getTotalSize());
            in.put("finishdown", task.getProgress());
            // Only status 1 is stored as finished. Any other status, such as 2, is stored as 0, so
            // the task lists among the downloading ones.
            in.put("state", task.getStatus() == 1 ? 1 : 0);
            in.put("album_id", audio.getAlbumId());
            // rf_id and rf_user_id both receive the forward user's id; readTask reads back only
            // rf_user_id.
            in.put("rf_id", audio.getForwardUserId());
            in.put("rf_user_id", audio.getForwardUserId());
            // rf_time holds the release time, but readTask does not read it back.
            in.put("rf_time", audio.getReleaseTime());
            in.put("voice_id", audio.getVoiceId());
            in.put("voice_name", audio.getVoiceName());
            in.put("voice_path", audio.getVoicePath());
            in.put("voice_length", audio.getVoiceLength());
            in.put("voice_size", audio.getVoiceSize());
            in.put("play_count", audio.getPlayCount());
            in.put("forward_count", audio.getForwardCount());
            in.put("like_count", audio.getLikeCount());
            in.put("comment_count", audio.getCommentCount());
            in.put("avatar", audio.getVoicePic());
            in.put("user_id", audio.getUserId());
            in.put("nickname", audio.getNickname());
            in.put("z_nickname", audio.getForwardNickname());
            in.put("group_id", audio.getGroupId());
            in.put("cm_user_id", userId);
            // Replacing a row keeps its _id, so a re-saved task keeps its place in the
            // newest-first order of getAudioList.
            int updated = db.update(tableName, in, "voice_id=? and cm_user_id=?", new String[]{audio.getVoiceId() + "", userId});
            if (updated == 0) {
                db.insert(tableName, null, in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each task is saved in its own synchronized call, so other calls may run between items. Null
     * entries are skipped by save's guard.
     */
    public void saveAll(List<AudioDownloadTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (AudioDownloadTask task : tasks) {
            save(task);
        }
    }

    /**
     * Removes the current user's row for the task's voice and the file it was saved to.
     */
    public synchronized void delete(AudioDownloadTask task) {
        if (task == null || task.getAudio() == null) {
            return;
        }
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        try {
            db.delete(tableName, "voice_id=? and cm_user_id=?",
                    new String[]{task.getAudio().getVoiceId() + "", AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is removed even if the row delete threw, because this step sits outside the
        // try.
        if (task.getPath() != null) {
            new File(task.getPath()).delete();
        }
    }

    /**
     * Marks the task's row finished, with all its bytes downloaded.
     */
    public synchronized void finish(AudioDownloadTask task) {
        if (task == null || task.getAudio() == null) {
            return;
        }
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        try {
            ContentValues in = new ContentValues();
            in.put("state", 1);
            // finishdown is set to totalsize, so a finished row reads as fully downloaded, for
            // example 2048 of 2048 bytes, whatever progress was stored before.
            in.put("finishdown", task.getTotalSize());
            in.put("totalsize", task.getTotalSize());
            db.update(tableName, in, "voice_id=? and cm_user_id=?",
                    new String[]{task.getAudio().getVoiceId() + "", AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores how many bytes of the task are downloaded.
     */
    public synchronized void updateProgress(AudioDownloadTask task) {
        if (task == null || task.getAudio() == null) {
            return;
        }
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        try {
            ContentValues in = new ContentValues();
            // Only the byte counts change and state keeps its value; only finish moves a row to
            // state 1.
            in.put("finishdown", task.getProgress());
            in.put("totalsize", task.getTotalSize());
            db.update(tableName, in, "voice_id=? and cm_user_id=?",
                    new String[]{task.getAudio().getVoiceId() + "", AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's tasks in the given state (0 downloading, 1 finished), newest first.
     */
    public synchronized LinkedList<AudioDownloadTask> getAudioList(long userId, int state) {
        LinkedList<AudioDownloadTask> list = new LinkedList<AudioDownloadTask>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        try {
            // Unlike the other queries, this one takes the user from the argument rather than the
            // current user. Ordering by _id desc puts the most recently inserted rows first.
            Cursor cursor = db.query(tableName, null, "state=? and cm_user_id=?",
                    new String[]{state + "", userId + ""}, null, null, "_id desc");
            while (cursor.moveToNext()) {
                list.add(readTask(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public LinkedList<AudioDownloadTask> queryDownloading(long userId, int state) {
        return getAudioList(userId, state);
    }

    /**
     * The current user's task for the voice, or null.
     */
    public synchronized AudioDownloadTask getById(int voiceId) {
        // Stays null when no row matches or the query throws. save never adds a second row for the
        // same voice and user, so only the first row is read.
        AudioDownloadTask task = null;
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        try {
            Cursor cursor = db.query(tableName, null, "voice_id=? and cm_user_id=?",
                    new String[]{voiceId + "", AppApplication.currentUser.getUserId() + ""}, null, null, null);
            if (cursor.moveToNext()) {
                task = readTask(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * The voice as stored for the current user, playing from the local file once finished, or
     * null when it has no row (or, with finishedOnly, no finished row).
     */
    private AudioItem findAudio(int voiceId, boolean finishedOnly) {
        AudioDownloadTask task = getById(voiceId);
        // With finishedOnly, a row still downloading counts as absent. find passes false, so it
        // may return an item whose path is still the remote voice_path.
        if (task == null || (finishedOnly && task.getStatus() != 1)) {
            return null;
        }
        return task.getAudio();
    }

    public AudioItem getAudio(int voiceId) {
        return findAudio(voiceId, true);
    }

    public AudioItem findById(int voiceId) {
        return findAudio(voiceId, true);
    }

    public AudioItem queryById(int voiceId) {
        return findAudio(voiceId, true);
    }

    public AudioItem getCached(int voiceId) {
        return findAudio(voiceId, true);
    }

    public AudioItem find(int voiceId) {
        return findAudio(voiceId, false);
    }

    public boolean exists(long voiceId, long voiceType) {
        // voiceType takes no part in the lookup; the voice id is narrowed to int so it can be
        // passed to getById.
        return getById((int) voiceId) != null;
    }

    /**
     * Writes values[i] into column fields[i] of the current user's row for the voice.
     */
    public synchronized void update(long voiceId, long voiceType, String[] fields, String[] values) {
        // voiceType is not used here. fields and values are parallel arrays, and values beyond the
        // length of fields are ignored.
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        try {
            ContentValues in = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                in.put(fields[i], values[i]);
            }
            db.update(tableName, in, "voice_id=? and cm_user_id=?",
                    new String[]{voiceId + "", AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AudioDownloadTask readTask(Cursor cursor) {
        AudioDownloadTask task = new AudioDownloadTask();
        // state is read first because it decides below whether the voice plays from savepath and
        // whether it counts as downloaded and local.
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        String savePath = cursor.getString(cursor.getColumnIndex("savepath"));
        task.setStatus(state);
        task.setPath(savePath);
        task.setCreateTime(cursor.getLong(cursor.getColumnIndex("downtime")));
        task.setAudioSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
        task.setProgress(cursor.getLong(cursor.getColumnIndex("finishdown")));
        AudioItem audio = new AudioItem();
        audio.setVoiceId(cursor.getLong(cursor.getColumnIndex("voice_id")));
        audio.setVoiceName(cursor.getString(cursor.getColumnIndex("voice_name")));
        // A finished voice points at the local file from savepath; an unfinished one keeps the
        // remote voice_path that save wrote.
        audio.setVoicePath(state == 1 ? savePath : cursor.getString(cursor.getColumnIndex("voice_path")));
        audio.setVoiceLength(cursor.getLong(cursor.getColumnIndex("voice_length")));
        // The voice size comes from totalsize, not from the stored voice_size column.
        audio.setVoiceSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
        audio.setPlayCount(cursor.getLong(cursor.getColumnIndex("play_count")));
        audio.setForwardCount(cursor.getLong(cursor.getColumnIndex("forward_count")));
        audio.setLikeCount(cursor.getLong(cursor.getColumnIndex("like_count")));
        audio.setCommentCount(cursor.getLong(cursor.getColumnIndex("comment_count")));
        audio.setVoicePic(cursor.getString(cursor.getColumnIndex("avatar")));
        audio.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        audio.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        audio.setForwardUserId(cursor.getLong(cursor.getColumnIndex("rf_user_id")));
        audio.setForwardNickname(cursor.getString(cursor.getColumnIndex("z_nickname")));
        audio.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
        audio.setGroupId(cursor.getLong(cursor.getColumnIndex("group_id")));
        audio.setDownloaded(state == 1);
        audio.setLocal(state == 1);
        task.setAudio(audio);
        return task;
    }
}
