/*
 * Maps an AudioItem to and from one row of voice columns for the StoreHelper tables that store
 * AudioItem. COLUMNS supplies the column list for a create statement, put writes an item into
 * ContentValues, and read rebuilds an item from the cursor's current row. All 31 columns in
 * COLUMNS are written by put and read by read under the same names, so adding a field means
 * changing all three together. Booleans are stored as 1 or 0, and the two picture lists pass
 * through StringUtils join and split.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.galvivan.entity.AudioItem;
import com.galvivan.util.StringUtils;

/**
 * The voice columns shared by the StoreHelper tables that keep AudioItem rows, and how an item is
 * written to and read from them. Picture lists are stored comma separated.
 */
public class AudioItemRow {

    /**
     * Column definitions for a create table statement.
     */
    public static final String COLUMNS = "voiceId integer,voiceType integer,userId integer,nickname text,avatar text,"
            + "level integer,voiceName text,voiceDesc text,voicePath text,voiceLength integer,voiceSize integer,"
            + "voicePic text,largeVoicePic text,playCount integer,likeCount integer,commentCount integer,"
            + "forwardCount integer,likeState integer,publicState integer,shareTime integer,releaseTime integer,"
            + "forwardUserId integer,forwardNickname text,forwardAvatar text,forwardLevel integer,"
            + "forwardComment text,liveStatus integer,groupId integer,albumId integer,isFree integer,isOrder integer";

    /**
     * Only the voice columns are filled. Any key or owner column a table needs must be put into
     * the same ContentValues by the caller before writing.
     */
    public static void put(ContentValues values, AudioItem item) {
        values.put("voiceId", item.getVoiceId());
        values.put("voiceType", item.getVoiceType());
        values.put("userId", item.getUserId());
        values.put("nickname", item.getNickname());
        values.put("avatar", item.getAvatar());
        values.put("level", item.getLevel());
        values.put("voiceName", item.getVoiceName());
        values.put("voiceDesc", item.getVoiceDesc());
        values.put("voicePath", item.getVoicePath());
        values.put("voiceLength", item.getVoiceLength());
        values.put("voiceSize", item.getVoiceSize());
        // Each picture list is joined into one string column, which read turns back into a list
        // with StringUtils.splitToStringList.
        values.put("voicePic", StringUtils.joinStrings(item.getVoicePics()));
        values.put("largeVoicePic", StringUtils.joinStrings(item.getBigPicList()));
        values.put("playCount", item.getPlayCount());
        values.put("likeCount", item.getLikeCount());
        values.put("commentCount", item.getCommentCount());
        values.put("forwardCount", item.getForwardCount());
        // Flags are stored as 1 for true and 0 for false, matching the == 1 tests in read.
        values.put("likeState", item.isLiked() ? 1 : 0);
        values.put("publicState", item.isPublic() ? 1 : 0);
        values.put("shareTime", item.getShareTime());
        values.put("releaseTime", item.getReleaseTime());
        values.put("forwardUserId", item.getForwardUserId());
        values.put("forwardNickname", item.getForwardNickname());
        values.put("forwardAvatar", item.getForwardAvatar());
        values.put("forwardLevel", item.getForwardLevel());
        values.put("forwardComment", item.getForwardComment());
        values.put("liveStatus", item.getLiveStatus());
        values.put("groupId", item.getGroupId());
        values.put("albumId", item.getAlbumId());
        values.put("isFree", item.isFree() ? 1 : 0);
        values.put("isOrder", item.isOrdered() ? 1 : 0);
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first. The row must carry every column in COLUMNS, because getColumnIndex gives -1 for a
     * missing name.
     */
    public static AudioItem read(Cursor cursor) {
        AudioItem item = new AudioItem();
        item.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
        item.setVoiceType(cursor.getLong(cursor.getColumnIndex("voiceType")));
        item.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
        item.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        item.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        item.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
        item.setVoiceName(cursor.getString(cursor.getColumnIndex("voiceName")));
        item.setVoiceDesc(cursor.getString(cursor.getColumnIndex("voiceDesc")));
        item.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
        item.setVoiceLength(cursor.getLong(cursor.getColumnIndex("voiceLength")));
        item.setVoiceSize(cursor.getLong(cursor.getColumnIndex("voiceSize")));
        // getVoicePics fills voicePic in put and setVoicePics reads it back here; getBigPicList
        // and setLargeVoicePics pair up the same way for largeVoicePic.
        item.setVoicePics(StringUtils.splitToStringList(cursor.getString(cursor.getColumnIndex("voicePic"))));
        item.setLargeVoicePics(StringUtils.splitToStringList(cursor.getString(cursor.getColumnIndex("largeVoicePic"))));
        item.setPlayCount(cursor.getLong(cursor.getColumnIndex("playCount")));
        item.setLikeCount(cursor.getLong(cursor.getColumnIndex("likeCount")));
        item.setCommentCount(cursor.getLong(cursor.getColumnIndex("commentCount")));
        item.setForwardCount(cursor.getLong(cursor.getColumnIndex("forwardCount")));
        // Any stored value other than 1, including 0 or a NULL read as 0, gives false.
        item.setLiked(cursor.getInt(cursor.getColumnIndex("likeState")) == 1);
        item.setPublic(cursor.getInt(cursor.getColumnIndex("publicState")) == 1);
        item.setShareTime(cursor.getLong(cursor.getColumnIndex("shareTime")));
        item.setReleaseTime(cursor.getLong(cursor.getColumnIndex("releaseTime")));
        item.setForwardUserId(cursor.getLong(cursor.getColumnIndex("forwardUserId")));
        item.setForwardNickname(cursor.getString(cursor.getColumnIndex("forwardNickname")));
        item.setForwardAvatar(cursor.getString(cursor.getColumnIndex("forwardAvatar")));
        item.setForwardLevel(cursor.getLong(cursor.getColumnIndex("forwardLevel")));
        item.setForwardComment(cursor.getString(cursor.getColumnIndex("forwardComment")));
        item.setLiveStatus(cursor.getLong(cursor.getColumnIndex("liveStatus")));
        item.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
        item.setAlbumId(cursor.getLong(cursor.getColumnIndex("albumId")));
        item.setFree(cursor.getInt(cursor.getColumnIndex("isFree")) == 1);
        item.setOrdered(cursor.getInt(cursor.getColumnIndex("isOrder")) == 1);
        // Each call builds a new AudioItem, so reading the same row twice gives two separate
        // objects.
        return item;
    }
}
