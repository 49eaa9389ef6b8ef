/*
 * Reads and changes the voices shared into a device group, stored in "hwgroup_voice" with each set
 * of rows keyed by serialNum and ownerId. selectVoiceList pages through them newest first and
 * builds an Audio from each row, updateValues rewrites columns of one voice, and deleteAll clears
 * a group for one owner. No method here inserts rows. One lazily created instance opens databases
 * through DBHelper, and its synchronized methods run one at a time.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Voices of a device group read as Audio, from the "hwgroup_voice" rows keyed by serialNum and
 * owner.
 */
public class HwGroupVoiceDao {
    private static HwGroupVoiceDao voiceDao;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "hwgroup_voice";

    private HwGroupVoiceDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized HwGroupVoiceDao getInstance(Context context) {
        if (voiceDao == null) {
            voiceDao = new HwGroupVoiceDao(context);
        }
        return voiceDao;
    }

    /**
     * Writes updValues[i] into column updItems[i] of one voice's row.
     */
    public synchronized void updateValues(String[] updItems, String[] updValues, long voiceId, String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < updItems.length; i++) {
                values.put(updItems[i], updValues[i]);
            }
            // A row matches only when voiceId, serialNum and ownerId all agree; each value is
            // stored as text, so updValues needs one entry per field.
            database.update(tableName, values, "voiceId=? and serialNum=? and ownerId=?",
                    new String[]{voiceId + "", serialNum, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the device group's voices by newest shareTime. Pages start at 1.
     */
    public synchronized List<Audio> selectVoiceList(String serialNum, int currentPage, int pageSize, long ownerId) {
        List<Audio> audios = new ArrayList<Audio>();
        database = helper.getReadableDatabase();
        try {
            // Pages below 1 count as page 1; page 2 with pageSize 15 gives startNum 15, so rows 16
            // to 30 are returned.
            int startNum = (Math.max(currentPage, 1) - 1) * pageSize;
            // Only pageSize and startNum, both ints, are joined into the SQL text; the owner and
            // serial number go in as bound arguments.
            Cursor cursor = database.rawQuery("select * from hwgroup_voice where ownerId=? and serialNum=? order by shareTime desc limit "
                    + pageSize + " offset " + startNum, new String[]{ownerId + "", serialNum});
            while (cursor.moveToNext()) {
                Audio audio = new Audio();
                // The group id and owner come from the parameters, since every row returned
                // matched them.
                audio.setHwGroupId(serialNum);
                audio.setOwnerId(ownerId);
                audio.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                audio.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                audio.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                audio.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                audio.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                audio.setVoiceName(cursor.getString(cursor.getColumnIndex("voiceName")));
                audio.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voiceLength")));
                List<String> picList = new ArrayList<String>();
                // Picture paths are kept as one comma-separated string; null or empty gives an
                // empty list, and "a.jpg,b.jpg" gives two entries.
                String voicePic = cursor.getString(cursor.getColumnIndex("voicePic"));
                if (voicePic != null && voicePic.length() > 0) {
                    Collections.addAll(picList, voicePic.split(","));
                }
                // The same list object serves as both the large and the small pictures.
                audio.setLargePic(picList);
                audio.setSmallPic(picList);
                audio.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
                audio.setForwardCount(cursor.getInt(cursor.getColumnIndex("forwardCount")));
                audio.setLikeCount(cursor.getInt(cursor.getColumnIndex("likeCount")));
                audio.setPlayCount(cursor.getInt(cursor.getColumnIndex("playCount")));
                audio.setVoiceDesc(cursor.getString(cursor.getColumnIndex("voiceDesc")));
                audio.setVoiceSize(cursor.getInt(cursor.getColumnIndex("voiceSize")));
                // Flag columns hold 1 for true; any other value, including 0 or null, reads as
                // false.
                audio.setLikeState(cursor.getInt(cursor.getColumnIndex("likeState")) == 1);
                // The row's shareTime becomes the Audio's release time, the same column the query
                // sorts by.
                audio.setReleaseTime(cursor.getLong(cursor.getColumnIndex("shareTime")));
                audio.setPublic(cursor.getInt(cursor.getColumnIndex("publicState")) == 1);
                audio.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
                audio.setForwardUserId(cursor.getLong(cursor.getColumnIndex("forwardUserId")));
                audio.setForwardNickname(cursor.getString(cursor.getColumnIndex("forwardNickname")));
                audio.setForwardAvatar(cursor.getString(cursor.getColumnIndex("forwardAvatar")));
                audio.setForwardLevel(cursor.getInt(cursor.getColumnIndex("forwardLevel")));
                audio.setForwardComment(cursor.getString(cursor.getColumnIndex("forwardComment")));
                audio.setDownloadStatus(cursor.getLong(cursor.getColumnIndex("downloadStatus")));
                audio.setCustom(cursor.getInt(cursor.getColumnIndex("isCustom")) == 1);
                audios.add(audio);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audios;
    }

    /**
     * Removes every voice of the device group for the owner.
     */
    public synchronized void deleteAll(String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            // Removes this owner's rows for the group and leaves other owners' rows.
            database.delete(tableName, "serialNum=? and ownerId=?", new String[]{serialNum, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
