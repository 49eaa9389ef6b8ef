/*
 * Maps FavoriteEntity objects to rows of the "collect" table and back, through a DBHelper built
 * per instance. Each database method is synchronized on the instance and first fetches a readable
 * or writable database into the shared database field. insert is the single write path for whole
 * favorites, keyed by collectId and ownerId, and addFavorite and insertAll only route to it. The
 * query methods then read rows back for one owner. Some members are second names for others:
 * getVoiceIds forwards to getVoiceIdArray, and deleteFavorite to delete.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.FavoriteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each user's favorites (voice folders), read and written as FavoriteEntity: the "collect" rows
 * CollectDao also keeps, one per collectId and owner, with the folder's voice ids as a comma list.
 */
public class FavoriteDao {
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "collect";

    public FavoriteDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Stores the favorite for its owner, replacing the earlier row of the same id.
     */
    public synchronized void insert(FavoriteEntity favorite) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The entity's userId becomes ownerId and its id becomes collectId, and together they
            // pick the row to replace.
            values.put("ownerId", favorite.getUserId());
            values.put("collectId", favorite.getId());
            values.put("collectName", favorite.getName());
            values.put("collectCover", favorite.getCover());
            values.put("voiceIdArray", favorite.getVoiceIds());
            values.put("voiceCount", favorite.getVoiceCount());
            // updateTime comes from the entity, not the clock, so queryLastUpdateTime reports the
            // newest time a caller supplied.
            values.put("updateTime", favorite.getUpdateTime());
            StoreRows.updateOrInsert(database, tableName, values, "collectId=? and ownerId=?",
                    new String[]{favorite.getId() + "", favorite.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFavorite(FavoriteEntity favorite) {
        insert(favorite);
    }

    public void insertAll(List<FavoriteEntity> favorites) {
        // Each item takes the lock and fetches the database on its own, so other calls can run
        // between items. A failure inside one insert is printed and the loop goes on to the next
        // item.
        for (FavoriteEntity favorite : favorites) {
            insert(favorite);
        }
    }

    /**
     * The owner's favorites in the order they were first saved.
     */
    public synchronized List<FavoriteEntity> queryByUser(long ownerId) {
        List<FavoriteEntity> favorites = new ArrayList<FavoriteEntity>();
        database = helper.getReadableDatabase();
        try {
            // Ascending _id gives first-saved order. No limit is set, so the owner's whole list is
            // loaded at once.
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null, "_id asc");
            while (cursor.moveToNext()) {
                FavoriteEntity favorite = new FavoriteEntity();
                // The owner comes from the argument rather than the ownerId column; the selection
                // already makes the two equal.
                favorite.setUserId(ownerId);
                favorite.setId(cursor.getLong(cursor.getColumnIndex("collectId")));
                favorite.setName(cursor.getString(cursor.getColumnIndex("collectName")));
                favorite.setCover(cursor.getString(cursor.getColumnIndex("collectCover")));
                favorite.setVoiceIds(cursor.getString(cursor.getColumnIndex("voiceIdArray")));
                favorite.setVoiceCount(cursor.getLong(cursor.getColumnIndex("voiceCount")));
                favorite.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                favorites.add(favorite);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure mid-read returns the favorites built so far.
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * The newest update time among the owner's favorites, 0 when there are none.
     */
    public synchronized long queryLastUpdateTime(long ownerId) {
        database = helper.getReadableDatabase();
        // The SQL names the collect table literally, so it must stay in step with tableName.
        return StoreRows.firstLong(database, "select max(updateTime) from collect where ownerId=?", new String[]{ownerId + ""});
    }

    public synchronized long getVoiceCount(long ownerId, long favoriteId) {
        database = helper.getReadableDatabase();
        return StoreRows.firstLong(database, "select voiceCount from collect where collectId=? and ownerId=?",
                new String[]{favoriteId + "", ownerId + ""});
    }

    /**
     * The favorite's voice ids as a comma list, or null when there is no such favorite.
     */
    public synchronized String getVoiceIdArray(long ownerId, long favoriteId) {
        String ids = null;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"voiceIdArray"}, "collectId=? and ownerId=?",
                    new String[]{favoriteId + "", ownerId + ""}, null, null, null);
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                ids = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    public String getVoiceIds(long ownerId, long favoriteId) {
        return getVoiceIdArray(ownerId, favoriteId);
    }

    /**
     * Writes values[i] into column fields[i] of the owner's favorite.
     */
    public synchronized void updateFields(long ownerId, long favoriteId, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        StoreRows.update(database, tableName, "collectId=? and ownerId=?", new String[]{favoriteId + "", ownerId + ""},
                fields, values);
    }

    public synchronized void delete(long ownerId, long favoriteId) {
        database = helper.getWritableDatabase();
        // Only the row in collect goes; the favorite's voices in collect_voice are not touched
        // here.
        StoreRows.delete(database, tableName, "collectId=? and ownerId=?", new String[]{favoriteId + "", ownerId + ""});
    }

    public void deleteFavorite(long ownerId, long favoriteId) {
        delete(ownerId, favoriteId);
    }

    public synchronized void deleteByUser(long ownerId) {
        database = helper.getWritableDatabase();
        // Removes every favorite row of the owner in collect, and no voice rows in collect_voice.
        StoreRows.delete(database, tableName, "ownerId=?", new String[]{ownerId + ""});
    }
}
