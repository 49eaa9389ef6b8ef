/*
 * Stores and loads RelateMe records in the SQLite table relate_me, which is reached through
 * DBHelper. insertDialogue writes one row per bean, and selectRelateMe rebuilds beans from every
 * row. updateRelateMe and deleteRelateMe select rows by commentId. Each method first fetches a
 * database handle from the helper and keeps it in a shared field. No method relies on an earlier
 * call having opened it.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.RelateMe;

import java.util.ArrayList;
import java.util.List;

public class RelateMeDao {
	/**
	 * Creates the connections. Each method asks it for a readable or writable database.
	 */
	private DBHelper helper;
	/**
	 * Handle from the most recent call. It is overwritten on every method entry rather than
	 * reused.
	 */
	private SQLiteDatabase database;
	/**
	 * Every query, insert, update and delete in this class targets this one table.
	 */
	private String tableName="relate_me";
	public RelateMeDao(Context context){
		this.helper=new DBHelper(context);
	}
	/**
	 * 插入内容到数据的方法
	 */
	public void insertDialogue(List<RelateMe> relateMeList){
		// An empty list still opens the writable database but inserts nothing.
		database=helper.getWritableDatabase();
		for (RelateMe rm : relateMeList) {
			// A fresh ContentValues per bean keeps columns from one row out of the next.
			ContentValues values=new ContentValues();
			values.put("noticeType", rm.getNoticeType());
			values.put("fromUserId", rm.getFromUserId());
			values.put("fromNickname", rm.getFromNickname());
			values.put("fromAvatar", rm.getFromAvatar());
			values.put("fromLevel", rm.getFromLevel());
			values.put("voiceId", rm.getVoiceId());
			values.put("voiceName", rm.getVoiceName());
			values.put("voicePic", rm.getVoicePic());
			values.put("toUserId", rm.getToUserId());
			values.put("toNickname", rm.getToNickname());
			values.put("commentId", rm.getCommentId());
			values.put("commentType", rm.getCommentType());
			values.put("commentLength", rm.getCommentLength());
			values.put("createTime", rm.getCreateTime());
			values.put("commentContent", rm.getCommentContent());
			values.put("replyId", rm.getReplyId());
			values.put("replyType", rm.getReplyType());
			values.put("replyLength", rm.getReplyLength());
			values.put("replyContent", rm.getReplyContent());
			values.put("replyCreateTime", rm.getReplyCreateTime());
			values.put("lastReplyId", rm.getLastReplyId());
			// The capitalised column name must match the one selectRelateMe reads.
			values.put("LastReplyType", rm.getLastReplyType());
			values.put("lastReplyLength", rm.getLastReplyLength());
			values.put("lastReplyContent", rm.getLastReplyContent());
			values.put("lastCreateTime", rm.getLastCreateTime());
			values.put("rfId", rm.getRfId());
			values.put("middleUserId", rm.getMiddleUserId());
			values.put("middleNickname", rm.getMiddleNickname());
			values.put("middleAvatar", rm.getMiddleAvatar());
			values.put("middleLevel", rm.getMiddleLevel());
			values.put("ownId", rm.getOwnId());
			values.put("updateTime", rm.getUpdateTime());
			// Each bean becomes its own insert call, so rows already written stay if a later one
			// fails.
			database.insert(tableName, null, values);
		}
	}
	
	public void deleteRelateMe(String commentId){
		database=helper.getWritableDatabase();
		// Every row sharing this commentId is removed, not just the first.
		database.delete(tableName, "commentId=?", new String[]{commentId});
	}
	
	/**
	 * fields and beUpdate are paired by index, and all values are stored as strings. For example,
	 * fields {"replyContent","replyLength"}, values {"hi","2"} and commentId "42" set those two
	 * columns on each row whose commentId is 42.
	 */
	public void updateRelateMe(String[] fields,String[] beUpdate,String commentId){
		database=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		// The loop runs over fields.length, so beUpdate must have at least that many entries or
		// indexing throws.
		for (int i = 0; i < fields.length; i++) {
			values.put(fields[i], beUpdate[i]);
		}
		database.update(tableName, values, "commentId=?", new String[]{commentId});
	}
	
	public List<RelateMe> selectRelateMe(){
		List<RelateMe> relateMeList=new ArrayList<RelateMe>();
		database=helper.getReadableDatabase();
		// Returns all rows with no ORDER BY, so list order is whatever SQLite yields.
		Cursor cursor=database.rawQuery("select * from "+tableName, null);
		while(cursor.moveToNext()){
			RelateMe rm=new RelateMe();
			rm.setNoticeType(cursor.getInt(cursor.getColumnIndex("noticeType")));
			rm.setFromUserId(cursor.getInt(cursor.getColumnIndex("fromUserId")));
			rm.setFromNickname(cursor.getString(cursor.getColumnIndex("fromNickname")));
			rm.setFromAvatar(cursor.getString(cursor.getColumnIndex("fromAvatar")));
			rm.setFromLevel(cursor.getInt(cursor.getColumnIndex("fromLevel")));
			rm.setVoiceId(cursor.getInt(cursor.getColumnIndex("voiceId")));
			rm.setVoiceName(cursor.getString(cursor.getColumnIndex("voiceName")));
			rm.setVoicePic(cursor.getString(cursor.getColumnIndex("voicePic")));
			rm.setToUserId(cursor.getInt(cursor.getColumnIndex("toUserId")));
			rm.setToNickname(cursor.getString(cursor.getColumnIndex("toNickname")));
			rm.setCommentId(cursor.getInt(cursor.getColumnIndex("commentId")));
			rm.setCommentType(cursor.getInt(cursor.getColumnIndex("commentType")));
			rm.setCommentLength(cursor.getInt(cursor.getColumnIndex("commentLength")));
			rm.setCreateTime(cursor.getInt(cursor.getColumnIndex("createTime")));
			rm.setCommentContent(cursor.getString(cursor.getColumnIndex("commentContent")));
			rm.setReplyId(cursor.getInt(cursor.getColumnIndex("replyId")));
			rm.setReplyType(cursor.getInt(cursor.getColumnIndex("replyType")));
			rm.setReplyLength(cursor.getInt(cursor.getColumnIndex("replyLength")));
			rm.setReplyContent(cursor.getString(cursor.getColumnIndex("replyContent")));
			rm.setReplyCreateTime(cursor.getInt(cursor.getColumnIndex("replyCreateTime")));
			// lastReplyId is read as a string, unlike the other id columns, which are read as
			// ints.
			rm.setLastReplyId(cursor.getString(cursor.getColumnIndex("lastReplyId")));
			rm.setLastReplyType(cursor.getInt(cursor.getColumnIndex("LastReplyType")));
			rm.setLastReplyLength(cursor.getInt(cursor.getColumnIndex("lastReplyLength")));
			rm.setLastReplyContent(cursor.getString(cursor.getColumnIndex("lastReplyContent")));
			rm.setLastCreateTime(cursor.getInt(cursor.getColumnIndex("lastCreateTime")));
			rm.setRfId(cursor.getInt(cursor.getColumnIndex("rfId")));
			rm.setMiddleUserId(cursor.getInt(cursor.getColumnIndex("middleUserId")));
			rm.setMiddleNickname(cursor.getString(cursor.getColumnIndex("middleNickname")));
			rm.setMiddleAvatar(cursor.getString(cursor.getColumnIndex("middleAvatar")));
			rm.setMiddleLevel(cursor.getInt(cursor.getColumnIndex("middleLevel")));
			rm.setOwnId(cursor.getInt(cursor.getColumnIndex("ownId")));
			rm.setUpdateTime(cursor.getInt(cursor.getColumnIndex("updateTime")));
			relateMeList.add(rm);
		}
		// Closing releases the cursor's resources. The returned list stays usable afterwards.
		cursor.close();
		return relateMeList;
	}
}
