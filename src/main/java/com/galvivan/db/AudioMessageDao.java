/*
 * Saves a single audio item in the audio table, together with how far it has been played.
 * insertAddAudio clears the table before each insert, so each save replaces the previous one.
 * getAudioMessage reads the first row back into a new Audio object, and cleanAllMessage empties
 * the table.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Audio;

public class AudioMessageDao {

	private DBHelper dbhelper;
	private SQLiteDatabase db;
	private String tableName="audio";

	public AudioMessageDao(Context context) {
		dbhelper = new DBHelper(context);
	}


	/**
	 * A null audio is ignored and leaves the stored row untouched. playedTime comes from the
	 * caller, not from the Audio object.
	 */
	public void insertAddAudio(Audio audio, int playedTime) {
		
		if (audio != null) {
			try {
				db = dbhelper.getWritableDatabase();
				// Clearing before the insert keeps only the most recently saved audio.
				db.delete(tableName,null,null);
				ContentValues in = new ContentValues();
				in.put("voice_id", audio.getVoiceId());
				in.put("voice_name", audio.getVoiceName());
				in.put("voice_path", audio.getVoicePath());
				in.put("voice_length", audio.getVoiceLength());
				in.put("play_count", audio.getPlayCount());
				in.put("forward_count",audio.getForwardCount());
				in.put("like_count", audio.getLikeCount());
				in.put("comment_count", audio.getCommentCount());
				in.put("avatar", audio.getAvatar());
				in.put("user_id", audio.getUserId());
				in.put("nickname", audio.getNickname());
				in.put("voice_size", audio.getVoiceSize());
				in.put("level", audio.getLevel());
				in.put("audioImage", audio.getAudioImage());
				in.put("album_id", audio.getAlbumId());
				in.put("playedTime", playedTime);
				in.put("forwardUserId", audio.getForwardUserId());

				db.insert(tableName, null, in);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Never returns null. When the table is empty or the query fails, the returned Audio keeps the
	 * default field values of a new instance.
	 */
	public Audio getAudioMessage(){
		Audio audio=new Audio();
		SQLiteDatabase database=dbhelper.getWritableDatabase();
		String sql="select * from "+tableName;
		Cursor cursor;
		try {
			cursor = database.rawQuery(sql, null);
			// Only the first row is read; any further rows are ignored.
			if(cursor.moveToFirst()){
				audio.setVoiceId(cursor.getLong(cursor.getColumnIndex("voice_id")));
				audio.setVoiceName(cursor.getString(cursor.getColumnIndex("voice_name")));
				audio.setVoicePath(cursor.getString(cursor.getColumnIndex("voice_path")));
				audio.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
				audio.setPlayCount(cursor.getInt(cursor.getColumnIndex("play_count")));
				audio.setForwardCount(cursor.getInt(cursor.getColumnIndex("forward_count")));
				audio.setLikeCount(cursor.getInt(cursor.getColumnIndex("like_count")));
				audio.setCommentCount(cursor.getInt(cursor.getColumnIndex("comment_count")));
				audio.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				audio.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
				audio.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				audio.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				audio.setAudioImage(cursor.getString(cursor.getColumnIndex("audioImage")));
				audio.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
				audio.setPlayedTime(cursor.getInt(cursor.getColumnIndex("playedTime")));
				audio.setForwardUserId(cursor.getLong(cursor.getColumnIndex("forwardUserId")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return audio;
	}
	public void cleanAllMessage() {
		// Does nothing when dbhelper is null; otherwise it deletes every row with raw SQL, the
		// same effect as the delete in insertAddAudio.
		if (dbhelper != null) {
			db = dbhelper.getWritableDatabase();
			db.execSQL("delete from " + tableName);
		}
	}
}
