/*
 * Stores one row per downloaded album in the downloadalbum table, with a downloaded_num count of
 * that album's finished audio rows (state 1) in downloadaudio. Each method opens a database
 * through DBHelper, runs one query or change, and closes it again. insert tags each row with the
 * current consumer's user id. The list query works out the count live, while
 * clearAllAlbumDownedNum resets the stored counts and broadcasts the com.download.downalbum action
 * so that listeners can refresh.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;

import java.util.ArrayList;

public class DownLoadAlbumDao {
	private DBHelper dbhelper;
	private String tableName = "downloadalbum";
	private Context context;
	public DownLoadAlbumDao(Context context){
		dbhelper = new DBHelper(context);
		this.context = context;
	}
	/**
	 * Returns 1 in both branches. When a row with this album_id already exists nothing is written;
	 * otherwise downloaded_num is seeded from the album's finished audio rows, so an album with 3
	 * finished and 1 in-progress audio starts at 3.
	 */
	public int insert(DownLoadAlbum album){
		int result = 1;
		SQLiteDatabase db= dbhelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, new String[]{"album_id"}, "album_id=?",
				new String[]{album.getAlbumId()+""}, null, null, null);
		if(cursor.moveToNext()){
			cursor.close();
			db.close();
		}else{
			cursor.close();
			Cursor audio_cursor = db.query("downloadaudio", null, "album_id=? and state=?",
					new String[]{album.getAlbumId()+"","1"}, null, null, null);
			int allDownAudio = audio_cursor.getCount();
			audio_cursor.close();
			ContentValues in = new ContentValues();
			in.put("album_id", album.getAlbumId());
			in.put("album_name", album.getAlbum_name());
			in.put("downloaded_num", allDownAudio);
			in.put("album_cover", album.getAlbum_cover());
			in.put("album_state", album.getAlbum_state());
			// Stored as a string; AppApplication.consumer must be set before this call, or the
			// getUserId call throws.
			in.put("cm_user_id", ""+AppApplication.consumer.getUserId());
			db.insert(tableName, null, in);
			db.close();
		}
		return result;
	}
	public ArrayList<DownLoadAlbum> getStateNormalAllDownLoadAlbum(){
		ArrayList<DownLoadAlbum> list = new ArrayList<DownLoadAlbum>();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// downloaded_num comes from a correlated subquery on downloadaudio rather than the stored
		// column, so the result follows the audio table even if the stored counter differs.
		Cursor cursor = db.rawQuery("select album_id,album_name,album_cover,album_state," +
				"(select count(*) from downloadaudio where album_id=downloadalbum.album_id and state=1) downloaded_num" +
				" from downloadalbum", new String[]{});
		while(cursor.moveToNext()){
			
			DownLoadAlbum album = new DownLoadAlbum();
			
			album.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
			album.setAlbum_cover(cursor.getString(cursor.getColumnIndex("album_cover")));
			album.setDownloaded_num(cursor.getInt(cursor.getColumnIndex("downloaded_num")));
			album.setAlbum_name(cursor.getString(cursor.getColumnIndex("album_name")));
			album.setAlbum_state(cursor.getInt(cursor.getColumnIndex("album_state")));
			list.add(album);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * Removes every album row and returns how many were deleted.
	 */
	public int upAllAlbumDataState(){
		int t = 0;
		SQLiteDatabase db = dbhelper.getReadableDatabase(); 
		t = db.delete(tableName,null, null);
		db.close();
		return t;
	}
	public void clearAllAlbumDownedNum(){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues inValues = new ContentValues();
		inValues.put("downloaded_num", 0);
		db.update(tableName, inValues, null, null);
		db.close();
		// Receivers of this action get the extra deleteAllAudio after all counts have been set to
		// 0.
		Intent intent = new Intent("com.download.downalbum");
		intent.putExtra("downAlbum", "deleteAllAudio");
		context.sendBroadcast(intent);
		db.close();
    }
	
	
	/**
	 * Deletes only the rows for this album_id and returns the number removed, 0 when none match.
	 */
	public int upAlbumDataStateById(int album_id){
		int t = 0;
		SQLiteDatabase db = dbhelper.getReadableDatabase(); 
		t = db.delete(tableName,"album_id=?", new String[]{album_id+""});
		db.close();
		return t;
	}
	
	/**
	 * 
	 * @Title: cleanAllMessage
	 * @Description: 清空消息
	 * @return void
	 */
	public void cleanAllMessage(){

		// Clears the whole table like upAllAlbumDataState but reports no row count.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		db.execSQL("delete from "+tableName);
		db.close();
	
	}
	
	
}
