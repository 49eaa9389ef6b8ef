/*
 * Keeps a record of audio downloads in the downloadaudio table, one row per voice_id, with state 0
 * while downloading and 1 once finished. It also keeps downloaded_num in downloadalbum in step and
 * broadcasts com.download.downalbum when that count changes. insert adds a state-0 row and empties
 * any file already at the save path. downFinishUpdataData then sets state 1 and adds one to the
 * album count, the query methods rebuild DownLoadAudio and Audio objects from rows, and the delete
 * methods remove files and rows. Each method opens and closes its own database handle, and insert
 * and the two list queries lock on this DAO instance.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownLoadAudioDao {
	private DBHelper dbhelper;
	private String tableName = "downloadaudio";
	private Context context;
	public DownLoadAudioDao(Context context){
		dbhelper = new DBHelper(context);
		this.context = context;
	}
	/**
	 * Returns 0 for incomplete input (null, voice id 0 or no voice path), 2 if the voice_id is
	 * already stored, and 1 after inserting. The duplicate check reads every voice_id row and
	 * compares each one in Java.
	 */
	public  synchronized int insert(DownLoadAudio au){
		if (au==null||au.getAudio()==null||au.getAudio().getVoiceId()==0L||au.getAudio().getVoicePath()==null) {
			return 0;
		}
		int result = -1;
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, new String[]{"voice_id"}, null, null, null, null, null);
		while(cursor.moveToNext()){
			if(cursor.getInt(cursor.getColumnIndex("voice_id")) == au.getAudio().getVoiceId()){
				cursor.close();
				db.close();
				return 2;
			}
		}
		cursor.close();
		// When the audio has no image, the first small picture is saved in the avatar column as
		// its cover.
		if ((au.getAudio().getAudioImage()==null||au.getAudio().getAudioImage().equals(""))&&au.getAudio().getSmallPic()!=null&&au.getAudio().getSmallPic().size()>0) {
			au.getAudio().setAudioImage(au.getAudio().getSmallPic().get(0));
		}
		ContentValues in = new ContentValues();
		in.put("downtime", au.getDowntime());
		in.put("savepath", au.getSavePath());//保存文件位置
		in.put("totalsize",au.getTotalSize()); //文件总大小
		in.put("album_id", au.getAudio().getAlbumId()); //专辑id
		// New rows start with 0 bytes finished and state 0, and only downFinishUpdataData moves
		// them to state 1.
		in.put("finishdown", 0);       //完成下载文件大小字节
		in.put("state", 0);     //下载状态0下载中1下载完成
		in.put("rf_id", au.getAudio().getForwardUserId()); //转载用户的id
		in.put("rf_user_id", au.getAudio().getForwardUserId());
		in.put("rf_time", au.getAudio().getCreateTime()); //创建时间
		in.put("voice_id", au.getAudio().getVoiceId());   //音频id
		in.put("voice_name", au.getAudio().getVoiceName());  //音频名字
		in.put("voice_path", au.getAudio().getVoicePath());  //音频地址
		in.put("voice_length", au.getAudio().getVoiceLength()); //音频时长
		in.put("play_count", au.getAudio().getPlayCount());
		in.put("forward_count",au.getAudio().getForwardCount());
		in.put("like_count", au.getAudio().getLikeCount());
		in.put("comment_count", au.getAudio().getCommentCount());
		in.put("avatar", au.getAudio().getAudioImage());
		in.put("user_id", au.getAudio().getUserId()); 
		in.put("nickname", au.getAudio().getNickname());
		in.put("z_nickname", au.getAudio().getForwardNickname()); 
		in.put("group_id", au.getAudio().getGroupId());
	
		in.put("cm_user_id", ""+AppApplication.consumer.getUserId());
		db.insert(tableName, null, in);
		
		db.close();
		// A file left at the save path is deleted and created again empty, so the download writes
		// into a zero-length file.
		File f = new File(au.getSavePath());
		if(f.exists()){
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		
		result = 1;
		return result;
	}
	
	/**
	 * Returns an audio only for a finished row whose file exists and whose length equals the
	 * stored totalsize. For example, totalsize 5000 with a 4096-byte file gives null. The voice
	 * path is set to the local save path.
	 */
	public Audio getDownedAudioFromVoiceId(int voice_id){
		if(voice_id == 0){
			return null;
		}
		Audio au = null;
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, null, "voice_id=? and state=?", new String[]{voice_id+"","1"}, null, null, null);
		if(cursor.moveToNext()){
			au = new Audio();
			au.setForwardUserId(cursor.getInt(cursor.getColumnIndex("rf_id")));
			au.setVoiceSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
			au.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
			au.setVoiceName(cursor.getString(cursor.getColumnIndex("voice_name")));
			au.setVoicePath(cursor.getString(cursor.getColumnIndex("savepath")));
			au.setNative(true);
			File f = new File(au.getVoicePath());
			if(f.exists() && f.length() == au.getVoiceSize()){
				cursor.close();
				db.close();
				return au;
			}
		}
		cursor.close();
		db.close();
		return null;
	}
	
	/**
	 * Marks the download finished by setting state 1 and making finishdown equal to totalsize,
	 * matched by voice_id; au.getAudio() must be non-null.
	 */
	public void downFinishUpdataData(DownLoadAudio au){
		if(au == null){
			return;
		}
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues in = new ContentValues();
		in.put("state", 1);
		in.put("finishdown", au.getTotalSize());
		in.put("totalsize", au.getTotalSize());
		db.update(tableName, in, "voice_id=?", new String[]{au.getAudio().getVoiceId()+""});

		// Only audio with an album id touches the album count. If no downloadalbum row exists for
		// it, nothing is incremented and no succeed broadcast is sent.
		if(au.getAudio().getAlbumId() != 0){

			Cursor cursor = db.query("downloadalbum", new String[]{"downloaded_num"}, "album_id=?", new String[]{au.getAudio().getAlbumId()+""}, null, null,null);
			if(cursor.moveToNext()){
				int num = cursor.getInt(cursor.getColumnIndex("downloaded_num"));
				ContentValues inValues = new ContentValues();
				inValues.put("downloaded_num", num + 1);
				db.update("downloadalbum",inValues, "album_id=?", new String[]{au.getAudio().getAlbumId()+""});
				Intent intent = new Intent("com.download.downalbum");
				intent.putExtra("downAlbum", "succeed");
				context.sendBroadcast(intent);
			}
			cursor.close();
		}
		db.close();
	}
	
	/**
	 * Returns rows in the given state, newest first by _id. The synchronized block and the
	 * synchronized insert both lock this instance, so the two don't run at the same time on one
	 * DAO.
	 */
	public  LinkedList<DownLoadAudio> getAllDownLoadAudioForState(int type){
		synchronized (this) {
			LinkedList<DownLoadAudio> list = new LinkedList<DownLoadAudio>();
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			Cursor cursor = db.query(tableName, null," state=?", new String[]{type	+""}, null, null, " _id desc");
			if(db.isOpen()){
				while(cursor.moveToNext()){
					DownLoadAudio auDown = new DownLoadAudio();
					auDown.setSavePath(cursor.getString(cursor.getColumnIndex("savepath")));
					auDown.setFinishDown(cursor.getLong(cursor.getColumnIndex("finishdown")));
					auDown.setDowntime(cursor.getLong(cursor.getColumnIndex("downtime")));
					auDown.setState(cursor.getInt(cursor.getColumnIndex("state")));// 0下载中1完成
					auDown.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
					Audio au = new Audio();
					au.setForwardUserId(cursor.getInt(cursor.getColumnIndex("rf_id")));
					au.setForwardUserId(cursor.getInt(cursor.getColumnIndex("rf_user_id")));
					au.setVoiceSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
					au.setCreateTime(cursor.getString(cursor.getColumnIndex("rf_time")));
					au.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
					au.setVoiceName(cursor.getString(cursor.getColumnIndex("voice_name")));
					// Finished rows (type 1) point the voice path at the local file, and other
					// states keep the remote voice_path.
					if(type==1){
						au.setVoicePath(auDown.getSavePath());//文件地址
					}else{
						au.setVoicePath(cursor.getString(cursor.getColumnIndex("voice_path")));
					}
					au.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
					au.setPlayCount(cursor.getInt(cursor.getColumnIndex("play_count")));
					au.setForwardCount(cursor.getInt(cursor.getColumnIndex("forward_count")));
					au.setLikeCount(cursor.getInt(cursor.getColumnIndex("like_count")));
					au.setCommentCount(cursor.getInt(cursor.getColumnIndex("comment_count")));
					// The image is read from the avatar column, which insert fills with the audio
					// image or the first small picture.
					au.setAvatar(null);
					au.setAudioImage(cursor.getString(cursor.getColumnIndex("avatar")));
					au.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
					au.setForwardNickname(cursor.getString(cursor.getColumnIndex("z_nickname")));
					au.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
					au.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
					au.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));										
					au.setFormPageName("DownedAudioFragment");
					au.setNative(true);
					auDown.setAudio(au);
					list.add(auDown);
				}
			}
			cursor.close();
			db.close();
			return list;
		}
	}
	
	/**
	 * 获取 专辑 已下载的Audio
	 * @Title: getAllDownLoadAudioForAlbumID
	 * @param album_id
	 * @param type 1 时按 _id 倒序
	 * @return ArrayList<DownLoadAudio>
	 */
	public  ArrayList<DownLoadAudio> getAllDownLoadAudioForAlbumID(int album_id,int type){
		synchronized (this) {
			ArrayList<DownLoadAudio> list = new ArrayList<DownLoadAudio>();
			String whereString = null;
			if(type == 1){
				whereString = " _id desc";
			}
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			Cursor cursor = db.query(tableName, null,"album_id=? and state=?", new String[]{album_id+"","1"}, null, null,whereString);
			while(cursor.moveToNext()){
				DownLoadAudio auDown = new DownLoadAudio();
				auDown.setSavePath(cursor.getString(cursor.getColumnIndex("savepath")));
				auDown.setFinishDown(cursor.getLong(cursor.getColumnIndex("finishdown")));
				auDown.setDowntime(cursor.getLong(cursor.getColumnIndex("downtime")));
				auDown.setState(cursor.getInt(cursor.getColumnIndex("state")));//0下载中1完成
				auDown.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
				Audio au = new Audio();
				au.setForwardUserId(cursor.getInt(cursor.getColumnIndex("rf_id")));
				au.setForwardUserId(cursor.getInt(cursor.getColumnIndex("rf_user_id")));
				au.setVoiceSize(cursor.getLong(cursor.getColumnIndex("totalsize")));
				au.setCreateTime(cursor.getString(cursor.getColumnIndex("rf_time")));
				au.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
				au.setVoiceName(cursor.getString(cursor.getColumnIndex("voice_name")));
				au.setAudioImage(cursor.getString(cursor.getColumnIndex("avatar")));
				au.setVoicePath(auDown.getSavePath());
				au.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
				au.setAvatar(null);
				au.setPlayCount(cursor.getInt(cursor.getColumnIndex("play_count")));
				au.setForwardCount(cursor.getInt(cursor.getColumnIndex("forward_count")));
				au.setLikeCount(cursor.getInt(cursor.getColumnIndex("like_count")));
				au.setCommentCount(cursor.getInt(cursor.getColumnIndex("comment_count")));
				au.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				au.setForwardNickname(cursor.getString(cursor.getColumnIndex("z_nickname")));
				
				au.setFormPageName("downalbum");
				au.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
				au.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				au.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));										
				au.setFormPageName("downloadaudio");
				au.setNative(true);
				auDown.setAudio(au);
				list.add(auDown);
			}
			cursor.close();
			db.close();
			return list;
		}
	}
	
	/**
	 * 获取全部下载记录 返回Map（key为voice_id）
	 * @Title: getAllDownLoadAudio
	 * @return Map<Long,DownLoadAudio>
	 */
	public  Map<Long,DownLoadAudio> getAllDownLoadAudio(){
				Map<Long,DownLoadAudio> map = new HashMap<Long, DownLoadAudio>();
				DownLoadAudio auDown;
				SQLiteDatabase db = dbhelper.getReadableDatabase();
				Cursor cursor = db.query(tableName, null,	null, null, null, null,null);
				while(cursor.moveToNext()){
					auDown = new DownLoadAudio();
					Audio au = new Audio();
					au.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
					au.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
					auDown.setAudio(au);
					map.put(au.getVoiceId(), auDown);
				}
				cursor.close();
				db.close();
				return map;
	}
	
	/**
	 * 删除单个保存文件
	 * @param au
	 */
	public void deleteSingleDownData(DownLoadAudio au){
		if(au == null){
			return ;
		}
		File f = new File(au.getSavePath());
		if(f.exists()){
			f.delete();
		}
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		/* 删除资源文件后的操作begin */
		if(au.getAudio().getAlbumId()>0){
			Cursor cursor = db.query("downloadalbum", null, "album_id=?", new String[]{au.getAudio().getAlbumId()+""}, null, null, null);
			int downAudioNum = 0;
			if(cursor.moveToNext()){
				downAudioNum = cursor.getInt(cursor.getColumnIndex("downloaded_num"));
			}
			cursor.close();
			
			// Keeps the count from going below zero, so a stored 0 stays 0 while the broadcast
			// still goes out.
			if(downAudioNum > 0){
				ContentValues inValues = new ContentValues();
				inValues.put("downloaded_num", downAudioNum-1);
				db.update("downloadalbum", inValues, "album_id=?",new String[] {au.getAudio().getAlbumId()+""});
			}
			Intent intent = new Intent("com.download.downalbum");
			intent.putExtra("downAlbum", "deleteAudio");
			context.sendBroadcast(intent);
		}
		/* 删除资源文件后的操作end */
		
		db.delete(tableName, "voice_id=?" , new String[]{au.getAudio().getVoiceId()+""});
		db.close();
	}
	
	/**
	 * Returns the save path when the row is finished and its file exists, and "downloading" for
	 * any other state. It returns null for voice id 0, no row, a missing file, or any exception
	 * thrown while reading.
	 */
	public String findAudioWhetherDownLoad(int voice_id){
		String result = null;
		if(voice_id !=0){
			try{
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			Cursor cursor = db.query(tableName, new String[]{"savepath","state"}, "voice_id=?", new String[]{voice_id+""}, null, null, null);
			if(cursor.moveToNext()){
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				if(state==1){
					String str = cursor.getString(cursor.getColumnIndex("savepath"));
					File file = new File(str);
					if(file.exists()){
						result = str;
					}
				}else{
					result = "downloading";
				}
			}else{
				result = null;
			}
			cursor.close();
			db.close();
			}catch(Exception e){
			}
		}
		
		return result;
	}
	
	
	/**
	 * Deletes each entry's file and row over one shared handle. Unlike deleteSingleDownData, it
	 * leaves the album counts as they are and sends no broadcast.
	 */
	public void deleteListDownData(List<DownLoadAudio> list){
		if(list == null || list.isEmpty()){
			return ;
		}
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		for(int i=0;i<list.size() ; i++){
			File  f = new File(list.get(i).getSavePath());
			if(f.exists()){
				f.delete();
			}
			db.delete(tableName, "voice_id=?" ,new String[] {list.get(i).getAudio().getVoiceId()+""});
		}
		db.close();
	}
	
	public void deleteListDownDataByType(int type){
		
	}

	public void updataDownAudioData(DownLoadAudio au){
		if(au == null){
			return ;
		}
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues in = new ContentValues();
		in.put("finishDown", au.getFinishDown());
		in.put("totalsize", au.getTotalSize());
		db.close();
	}
	
	/**
	 * 清空消息
	 */
	public void cleanAllMessage(){

		// Deletes every download row; files on disk and downloadalbum counts are left as they are.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		db.execSQL("delete from "+tableName);
		db.close();
	
	}
	
}
