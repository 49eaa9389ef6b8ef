/*
 * Caches recommended albums in the recommend_album table, mapping each Album field to a column on
 * write and back again on read. insert replaces the whole table with a new list. insertAlbum adds
 * one row, but only when no row with that album_id exists yet. setAlbumData reads every row back
 * into Album objects. isHasAlbum is the existence check that insertAlbum and deleteAlbum(String)
 * run first, and it closes the handle it opened, so those callers fetch a new handle after the
 * check.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumRecommendDao {
	/**
	 * Every query in this DAO targets this table, and the column names below are looked up by
	 * these same strings when reading.
	 */
	private String tableName="recommend_album";
	private DBHelper helper;
	private SQLiteDatabase database;
	public AlbumRecommendDao(Context context) {
		helper=new DBHelper(context);
	}
	@SuppressWarnings("deprecation")
	public void insert(List<Album> album){
		database=helper.getWritableDatabase();
		// Clears every row first, so after the loop the table holds only the rows of the given
		// list; an empty list leaves the table empty.
		database.delete(tableName, null, null);
		for (Album albume : album) {
			ContentValues values=new ContentValues();
			// The keys here are the column names that setAlbumData later reads back with
			// getColumnIndex, so a key renamed on one side must be renamed on the other.
			values.put("album_id", albume.getAlbumId());
			values.put("albumCover",albume.getAlbum_cover() );
			values.put("albumName",albume.getAlbum_name());
			values.put("createTime",albume.getCreate_time() );
			values.put("albumDesc",albume.getAlbum_desc() );
			values.put("nickname",albume.getUser_name() );
			values.put("avatar",albume.getUser_avatar() );
			values.put("level",albume.getLevel() );
			values.put("albumVoiceCount", albume.getAlbum_voice_count());
			values.put("albumType", albume.getAlbumType());
			values.put("subscribeCount", albume.getSubscribe_count());
			values.put("updateVoiceCount", albume.getUpdate_voice_count());
			// The isSubscribe column holds the album's subscribe id and is read back with getInt.
			values.put("isSubscribe", albume.getSubscribe_id());
			values.put("subscribeCount", albume.getSubscribe_count());
			values.put("updateTime", albume.getUpdateTime());
			database.insert(tableName, null, values);
		}
	}
	@SuppressWarnings("deprecation")
	public List<Album> setAlbumData(){
		List<Album> mAlbum=new ArrayList<Album>();
		SQLiteDatabase database=helper.getReadableDatabase();
		// All-null arguments select every column of every row, with no ordering.
		Cursor cursor=database.query(tableName, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			Album album=new Album();
			// Columns are found by name through getColumnIndex, so the physical column order of
			// the table does not matter here.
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
			album.setAlbumType(cursor.getInt(cursor
					.getColumnIndex("albumType")));
			album.setLevel(cursor.getLong(cursor
					.getColumnIndex("level")));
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
			mAlbum.add(album);
		}
		cursor.close();
		return mAlbum;
	}
	/**
	 * 插入专辑
	 */
	@SuppressWarnings("deprecation")
	public void insertAlbum(Album albume){
		// The id is turned into a string for the bound query. If a row with this album_id already
		// exists nothing is written, so an existing row is never overwritten by this method.
		if(!isHasAlbum(""+albume.getAlbumId())){
			// isHasAlbum closed the shared handle, so a writable one is fetched again before
			// inserting.
			database=helper.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("album_id", albume.getAlbumId());
			values.put("albumCover",albume.getAlbum_cover() );
			values.put("albumName",albume.getAlbum_name());
			values.put("createTime",albume.getCreate_time() );
			values.put("albumDesc",albume.getAlbum_desc() );
			values.put("nickname",albume.getUser_name() );
			values.put("avatar",albume.getUser_avatar() );
			values.put("level",albume.getLevel() );
			values.put("albumVoiceCount", albume.getAlbum_voice_count());
			values.put("albumType", albume.getAlbumType());
			values.put("subscribeCount", albume.getSubscribe_count());
			values.put("updateVoiceCount", albume.getUpdate_voice_count());
			values.put("isSubscribe", albume.getSubscribe_id());
			values.put("subscribeCount", albume.getSubscribe_count());
			values.put("updateTime", albume.getUpdateTime());
			database.insert(tableName, null, values);
			database.close();
		}
	}
	 public boolean isHasAlbum(String id)
	    {
	        boolean hasMember = false;
	        database = helper.getReadableDatabase();
	        // The id is bound as a selection argument rather than concatenated into the SQL; one
	        // matching row is enough to return true.
	        Cursor cursor = database.rawQuery("select * from " + tableName + " where album_id=?", new String[] {id});
	        if (cursor.moveToNext())
	        {
	            hasMember = true;
	        }
	        cursor.close();
	        // Closes the shared handle, which is why insertAlbum and deleteAlbum reopen it after
	        // calling this.
	        database.close();
	        return hasMember;
	    }
	 public void deleteAlbum(String id) {
		// The row is removed only when isHasAlbum returns true for this id.
		if(isHasAlbum(id)){
			database = helper.getWritableDatabase();
			database.delete(tableName, "album_id=?", new String[] { id });
			database.close();
		}
			
		}
		/**
		 * Overload without an id: deletes every row of the table unconditionally and closes the
		 * handle.
		 */
		public void deleteAlbum() {
			database = helper.getWritableDatabase();
			database.delete(tableName, null, null);
			database.close();
		}
}
