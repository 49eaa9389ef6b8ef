/*
 * Stores subscribed albums per user in the subscribe_album table, where a row is identified by the
 * pair album_id and ownerId. insert and insertAlbum both replace any existing row for a pair by
 * deleting it and inserting a fresh one. insert also adds the stored updateVoiceCount to the
 * incoming album's count before the replacement, so update counts accumulate across repeated
 * syncs. selectAlbumList and getIdArray read back all rows of one owner, and updateAlbum edits
 * named columns of one row. getUpdateVoiceCount and isHasAlbum are the per-pair lookups that the
 * write paths call first.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumSubscribeDao {
	private String tableName = "subscribe_album";
	private DBHelper helper;
	private SQLiteDatabase database;

	public AlbumSubscribeDao(Context context) {
		helper = new DBHelper(context);
	}

	@SuppressWarnings("deprecation")
	public void insert(List<Album> album) {
		database = helper.getWritableDatabase();
		 try {
			// Each album is checked against its own (album_id, ownerId) pair, so the same album
			// subscribed by two owners keeps two separate rows.
			for (int i = 0; i < album.size(); i++) {
				Album albume = album.get(i);
				if (isHasAlbum(albume.getAlbumId() + "", albume.getOwnerId()
						+ "")) {
					// Accumulates counts. If the stored row has updateVoiceCount 3 and the
					// incoming album carries 2, the row written below gets 5. This must run before
					// deleteAlbum, because the old count is gone once the row is removed.
					albume.setUpdate_voice_count(albume.getUpdate_voice_count()
							+ getUpdateVoiceCount(
								albume.getAlbumId() + "", albume.getOwnerId()
										+ ""));
					deleteAlbum(albume.getAlbumId() + "",
							albume.getOwnerId() + "");
				}

				ContentValues values = new ContentValues();
				values.put("ownerId", albume.getOwnerId());
				values.put("album_id", albume.getAlbumId());
				values.put("albumCover", albume.getAlbum_cover());
				values.put("albumName", albume.getAlbum_name());
				values.put("createTime", albume.getCreate_time());
				values.put("albumDesc", albume.getAlbum_desc());
				values.put("nickname", albume.getUser_name());
				values.put("avatar", albume.getUser_avatar());
				values.put("level", albume.getLevel());
				values.put("albumVoiceCount", albume.getAlbum_voice_count());
				values.put("albumType", albume.getAlbumType());
				values.put("subscribeCount", albume.getSubscribe_count());
				values.put("updateVoiceCount", albume.getUpdate_voice_count());
				values.put("isSubscribe", albume.getSubscribe_id());
				values.put("subscribeCount", albume.getSubscribe_count());
				values.put("updateTime", albume.getUpdateTime());
				// Unlike AlbumRecommendDao, this DAO also writes the ownerId and clickTime
				// columns.
				values.put("clickTime", albume.getClickTime());
				database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every album stored for the given ownerId, or an empty list when that owner has none.
	 * ownerId and clickTime are read here as well as the columns shared with the recommend table.
	 */
	public List<Album> selectAlbumList(String id) {
		List<Album> mAlbum = new ArrayList<Album>();
		database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from subscribe_album where ownerId=?",
				new String[] { id });
		while (cursor.moveToNext()) {
			Album album = new Album();
			album.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
			album.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
			album.setAlbum_cover(cursor.getString(cursor
					.getColumnIndex("albumCover")));
			album.setAlbum_name(cursor.getString(cursor
					.getColumnIndex("albumName")));
			album.setCreate_time(cursor.getLong(cursor
					.getColumnIndex("createTime")));
			album.setAlbum_desc(cursor.getString(cursor
					.getColumnIndex("albumDesc")));
			album.setUser_name(cursor.getString(cursor
					.getColumnIndex("nickname")));
			album.setUser_avatar(cursor.getString(cursor
					.getColumnIndex("avatar")));
			album.setAlbum_voice_count(cursor.getLong(cursor
					.getColumnIndex("albumVoiceCount")));
			album.setAlbumType(cursor.getInt(cursor.getColumnIndex("albumType")));
			album.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
			album.setSubscribe_count(cursor.getLong(cursor
					.getColumnIndex("subscribeCount")));
			album.setUpdate_voice_count(cursor.getLong(cursor
					.getColumnIndex("updateVoiceCount")));
			album.setSubscribe_id(cursor.getInt(cursor
					.getColumnIndex("isSubscribe")));
			album.setSubscribe_count(cursor.getLong(cursor
					.getColumnIndex("subscribeCount")));
			album.setUpdateTime(cursor.getInt(cursor
					.getColumnIndex("updateTime")));
			album.setClickTime(cursor.getLong(cursor
					.getColumnIndex("clickTime")));
			mAlbum.add(album);
		}
		cursor.close();
		return mAlbum;
	}

	/**
	 * 插入专辑
	 */
	@SuppressWarnings("deprecation")
	public void insertAlbum(Album albume) {
		// An existing row for this pair is deleted and rewritten with the new values. Unlike
		// insert, no update count is carried over, and unlike AlbumRecommendDao.insertAlbum, the
		// existing row is replaced rather than kept.
		if (isHasAlbum(albume.getAlbumId() + "", albume.getOwnerId() + "")) {
			deleteAlbum(albume.getAlbumId() + "", albume.getOwnerId() + "");
		}

		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("ownerId", albume.getOwnerId());
		values.put("album_id", albume.getAlbumId());
		values.put("albumCover", albume.getAlbum_cover());
		values.put("albumName", albume.getAlbum_name());
		values.put("createTime", albume.getCreate_time());
		values.put("albumDesc", albume.getAlbum_desc());
		values.put("nickname", albume.getUser_name());
		values.put("avatar", albume.getUser_avatar());
		values.put("level", albume.getLevel());
		values.put("albumVoiceCount", albume.getAlbum_voice_count());
		values.put("albumType", albume.getAlbumType());
		values.put("subscribeCount", albume.getSubscribe_count());
		values.put("updateVoiceCount", albume.getUpdate_voice_count());
		values.put("isSubscribe", albume.getSubscribe_id());
		values.put("subscribeCount", albume.getSubscribe_count());
		values.put("updateTime", albume.getUpdateTime());
		values.put("clickTime", albume.getClickTime());
		database.insert(tableName, null, values);

	}

	/**
	 * key and beUpdate are parallel arrays: key[i] names a column and beUpdate[i] is its new
	 * value, stored as a string. beUpdate must be at least as long as key, otherwise the loop
	 * throws and the exception is printed without any update. Only the row matching both albumId
	 * and ownerId changes. synchronized serialises calls on the same DAO instance only.
	 */
	public synchronized void updateAlbum(String albumId, String ownerId,
			String[] key, String[] beUpdate) {
		database = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < key.length; i++) {
				values.put(key[i], beUpdate[i]);
			}
			database.update(tableName, values, "album_id=? and ownerId=?",
					new String[] { String.valueOf(albumId),
							String.valueOf(ownerId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 查询专辑ID数组
	 */
	public synchronized List<Long> getIdArray(String id) {
		Cursor cursor = null;
		// Collects the album_id of every row owned by id, in cursor order. If an exception occurs,
		// the ids gathered so far are returned.
		List<Long> array = new ArrayList<Long>();
		database = helper.getReadableDatabase();
		try {
			cursor = database.rawQuery(
					"select * from subscribe_album where ownerId=?",
					new String[] { id });
			while (cursor.moveToNext()) {
				long groupId = cursor.getLong(cursor.getColumnIndex("album_id"));
				array.add(groupId);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 查询专辑已更新播单数
	 */
	public int getUpdateVoiceCount(String aid, String uid) {
		Cursor cursor = null;
		// Stays 0 when no row matches the pair, which lets insert add 0 to the incoming count.
		int array = 0;
		database = helper.getReadableDatabase();
		try {
			cursor = database
					.rawQuery(
							"select * from subscribe_album where album_id=? and ownerId=?",
							new String[] { aid, uid });
			// If several rows matched, the loop keeps overwriting, so the last row read decides
			// the result.
			while (cursor.moveToNext()) {
				array = cursor.getInt(cursor.getColumnIndex("updateVoiceCount"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Checks for a row with this album_id and ownerId. Unlike the recommend DAO's version it
	 * leaves the shared database open, so insert can keep writing with the handle it already
	 * holds.
	 */
	public boolean isHasAlbum(String id, String uid) {
		boolean hasMember = false;
		database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from subscribe_album where album_id=? and ownerId=?",
				new String[] { id, uid });
		if (cursor.moveToNext()) {
			hasMember = true;
		}
		cursor.close();
		return hasMember;
	}

	public void deleteAlbum(String id, String uid) {
		// Removes the row for this pair only if isHasAlbum finds it; a pair with no row is a
		// no-op.
		if (isHasAlbum(id, uid)) {
			database = helper.getWritableDatabase();
			database.delete(tableName, "album_id=? and ownerId=?", new String[] { id, uid });
		}

	}

	/**
	 * Deletes the rows of all owners at once and closes the handle.
	 */
	public void deleteAlbum() {
		database = helper.getWritableDatabase();
		database.delete(tableName, null, null);
		database.close();
	}
}
