package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums each user subscribed to, read and written as Album: the "subscribe_album" rows
 * AlbumSubscribeDao also keeps, one per album_id and owner (the subscriber).
 */
public class AlbumDao {
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "subscribe_album";

    public AlbumDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Stores the album as subscribed by the current user, replacing its earlier row.
     */
    public synchronized void saveAlbum(Album album) {
        String ownerId = AppApplication.currentUser.getUserId() + "";
        database = helper.getWritableDatabase();
        try {
            ContentValues values = RecommendDao.albumValues(album, 1);
            values.put("ownerId", ownerId);
            StoreRows.updateOrInsert(database, tableName, values, "album_id=? and ownerId=?",
                    new String[]{album.getAlbumId() + "", ownerId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAlbums(List<Album> albums) {
        for (Album album : albums) {
            saveAlbum(album);
        }
    }

    public void addAlbum(Album album) {
        saveAlbum(album);
    }

    /**
     * The owner's subscribed albums, the last clicked first.
     */
    public synchronized List<Album> getAlbums(String ownerId) {
        List<Album> albums = new ArrayList<Album>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId}, null, null,
                    "clickTime desc, _id desc");
            while (cursor.moveToNext()) {
                Album album = RecommendDao.readAlbum(cursor);
                album.setSubscribed(true);
                albums.add(album);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albums;
    }

    public synchronized boolean hasAlbum(String albumId, String ownerId) {
        database = helper.getReadableDatabase();
        return StoreRows.exists(database, tableName, "album_id=? and ownerId=?", new String[]{albumId, ownerId});
    }

    public boolean isSubscribed(String albumId, String ownerId) {
        return hasAlbum(albumId, ownerId);
    }

    public boolean exists(String albumId, String ownerId) {
        return hasAlbum(albumId, ownerId);
    }

    /**
     * Writes values[i] into column fields[i] of the owner's row for the album.
     */
    public synchronized void updateAlbum(String albumId, String ownerId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        StoreRows.update(database, tableName, "album_id=? and ownerId=?", new String[]{albumId, ownerId}, fields, values);
    }

    public void update(String albumId, String ownerId, String[] fields, String[] values) {
        updateAlbum(albumId, ownerId, fields, values);
    }

    public synchronized void deleteAlbum(String albumId, String ownerId) {
        database = helper.getWritableDatabase();
        StoreRows.delete(database, tableName, "album_id=? and ownerId=?", new String[]{albumId, ownerId});
    }

    public void removeAlbum(String albumId, String ownerId) {
        deleteAlbum(albumId, ownerId);
    }

    /**
     * Keeps the album as a downloaded album (the older download screen's call): its row goes to
     * DownLoadAlbumDao, with the album's status as the row state.
     */
    public void insert(Album album) {
        DownLoadAlbum row = new DownLoadAlbum();
        row.setAlbumId((int) album.getAlbumId());
        row.setAlbum_name(album.getAlbumName());
        row.setAlbum_cover(album.getCoverUrl());
        row.setAlbum_state((int) album.getStatus());
        new DownLoadAlbumDao(AppApplication.context).insert(row);
    }
}
