/*
 * Saves and loads the recommended albums as rows of "recommend_album", matching rows by album id
 * so a repeated album overwrites its row instead of adding one. saveAlbums turns each Album into
 * columns with albumValues and hands them to StoreRows.updateOrInsert. getAlbums reads the rows
 * back through readAlbum and restores the subscribed flag from isSubscribe. Every method is
 * synchronized on the instance, which also guards the database field the methods reassign.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended albums last fetched, read and written as Album: the "recommend_album" rows
 * AlbumRecommendDao also keeps, one per album_id. albumValues and readAlbum also serve AlbumDao's
 * "subscribe_album" rows, which have the same album columns.
 */
public class RecommendDao {
    private DBHelper helper;
    /**
     * Reassigned from the helper by each read or write, so it holds whichever database the last
     * call opened.
     */
    private SQLiteDatabase database;
    private String tableName = "recommend_album";

    /**
     * Each instance builds its own DBHelper and is created per caller, so synchronized only orders
     * calls made on the same instance.
     */
    public RecommendDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Each album replaces the stored row with the same album id.
     */
    public synchronized void saveAlbums(List<Album> albums) {
        // updateOrInsert passes its exceptions on, so one failing album ends the loop and the
        // albums after it are not saved; those already written stay.
        database = helper.getWritableDatabase();
        try {
            for (Album album : albums) {
                ContentValues values = albumValues(album, album.isSubscribed() ? 1 : 0);
                // An album already stored is updated in place and keeps its autoincrement _id,
                // which is why getAlbums, sorting by _id, follows the order of first saves.
                StoreRows.updateOrInsert(database, tableName, values, "album_id=?", new String[]{album.getAlbumId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored albums in the order they were first saved.
     */
    public synchronized List<Album> getAlbums() {
        List<Album> albums = new ArrayList<Album>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, null, null, null, null, "_id asc");
            while (cursor.moveToNext()) {
                Album album = readAlbum(cursor);
                // readAlbum leaves subscribed unset, so it is restored here; any isSubscribe value
                // other than 1 reads as not subscribed.
                album.setSubscribed(cursor.getInt(cursor.getColumnIndex("isSubscribe")) == 1);
                albums.add(album);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albums;
    }

    /**
     * The album's columns, with isSubscribe as given and the current time as updateTime.
     */
    static ContentValues albumValues(Album album, int isSubscribe) {
        ContentValues values = new ContentValues();
        values.put("album_id", album.getAlbumId());
        values.put("albumCover", album.getCoverUrl());
        values.put("albumName", album.getAlbumName());
        // createTime is written as its decimal text, e.g. 1500 becomes "1500", and readAlbum reads
        // it back with getLong.
        values.put("createTime", album.getCreateTime() + "");
        values.put("albumDesc", album.getDescription());
        values.put("userId", album.getUserId());
        values.put("nickname", album.getAuthorName());
        values.put("avatar", album.getAuthorPic());
        values.put("level", album.getProducerVipLevel());
        values.put("albumVoiceCount", album.getAudioCount());
        values.put("albumType", album.getType());
        values.put("subscribeCount", album.getSubscribeCount());
        values.put("updateVoiceCount", album.getUpdateCount());
        values.put("isSubscribe", isSubscribe);
        // Seconds, not milliseconds: 12345678 ms is stored as 12345 after integer division.
        values.put("updateTime", System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * The album of the cursor's row, all but its subscribed state.
     */
    static Album readAlbum(Cursor cursor) {
        // isSubscribe and updateTime, which albumValues writes, are not read back here; the caller
        // sets the subscribed flag itself.
        Album album = new Album();
        album.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
        album.setAlbumCover(cursor.getString(cursor.getColumnIndex("albumCover")));
        album.setAlbumName(cursor.getString(cursor.getColumnIndex("albumName")));
        album.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        album.setAlbumDesc(cursor.getString(cursor.getColumnIndex("albumDesc")));
        album.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
        album.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        album.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        album.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
        album.setVoiceCount(cursor.getLong(cursor.getColumnIndex("albumVoiceCount")));
        album.setType(cursor.getLong(cursor.getColumnIndex("albumType")));
        album.setSubscribeCount(cursor.getLong(cursor.getColumnIndex("subscribeCount")));
        album.setUpdateCount(cursor.getLong(cursor.getColumnIndex("updateVoiceCount")));
        return album;
    }

    public synchronized void clear() {
        try {
            // Deletes every row of the table in one call; unlike the other methods it does not
            // keep the opened database in the field.
            helper.getWritableDatabase().delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
