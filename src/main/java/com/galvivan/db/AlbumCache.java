/*
 * Keeps bought albums in the "album_order" table through StoreHelper. save writes a row,
 * findByUser rebuilds Album objects from one owner's rows, and updateFields changes chosen columns
 * of one row. Every row is found by the pair albumId and ownerId, so save and updateFields act on
 * the same row for the same album and owner. Every method is synchronized on the instance and
 * catches database errors by printing them, so a failed write gives the caller no signal and a
 * failed read gives an empty or partial list.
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
 * The albums each user bought, one row per albumId and buyer (ownerId) in "album_order".
 */
public class AlbumCache {
    private StoreHelper helper;
    /**
     * Reassigned at the start of every method; because the methods are synchronized, one call
     * cannot replace it while another call on the same instance is still using it.
     */
    private SQLiteDatabase database;
    private String tableName = "album_order";

    public AlbumCache(Context context) {
        helper = new StoreHelper(context);
    }

    /**
     * Stores the album for its buyer (the album's user id), replacing the earlier row.
     */
    public synchronized void save(Album album) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("ownerId", album.getUserId());
            values.put("albumId", album.getAlbumId());
            values.put("albumName", album.getAlbumName());
            values.put("albumDesc", album.getDescription());
            values.put("albumPic", album.getAlbumPic());
            values.put("voiceCount", album.getAudioCount());
            values.put("finishedStatus", album.getSerialStatus());
            values.put("isOff", album.isOffShelf() ? 1 : 0);
            values.put("createTime", album.getCreateTime());
            values.put("updateVoiceCount", album.getUpdateCount());
            // Update first and insert only when no row matched. Saving the same album for the same
            // owner twice therefore leaves one row and keeps its first _id, which findByUser sorts
            // by.
            int updated = database.update(tableName, values, "albumId=? and ownerId=?",
                    new String[]{album.getAlbumId() + "", album.getUserId() + ""});
            if (updated == 0) {
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The albums the owner bought, in the order they were first saved.
     */
    public synchronized List<Album> findByUser(String ownerId) {
        List<Album> albums = new ArrayList<Album>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId}, null, null, "_id asc");
            while (cursor.moveToNext()) {
                Album album = new Album();
                // The row's ownerId is not copied back, so each returned album carries only what
                // these setters fill.
                album.setAlbumId(cursor.getLong(cursor.getColumnIndex("albumId")));
                album.setAlbumName(cursor.getString(cursor.getColumnIndex("albumName")));
                album.setAlbumDesc(cursor.getString(cursor.getColumnIndex("albumDesc")));
                album.setAlbumPic(cursor.getString(cursor.getColumnIndex("albumPic")));
                album.setVoiceCount(cursor.getLong(cursor.getColumnIndex("voiceCount")));
                album.setFinishedStatus(cursor.getLong(cursor.getColumnIndex("finishedStatus")));
                album.setOff(cursor.getInt(cursor.getColumnIndex("isOff")) == 1);
                album.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                album.setUpdateCount(cursor.getLong(cursor.getColumnIndex("updateVoiceCount")));
                albums.add(album);
            }
            // Reached only when the loop completes; if an exception is thrown mid-read, the albums
            // already added are still returned.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albums;
    }

    /**
     * Writes values[i] into column fields[i] of the owner's row for the album.
     */
    public synchronized void updateFields(long ownerId, long albumId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // fields and values are parallel arrays. Extra values are ignored, while a shorter
            // values array throws inside the try, so nothing is updated.
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            database.update(tableName, cv, "albumId=? and ownerId=?", new String[]{albumId + "", ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
