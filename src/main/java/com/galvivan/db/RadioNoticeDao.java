package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Attention;
import com.galvivan.bean.RadioNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioNoticeDao {
	private DBHelper helper;
	private static RadioNoticeDao noticeDao;
	private SQLiteDatabase database;
	private String tableName="radio_notice";
	//用来存放用户未读消息并initUnreadCount()在下面
	private HashMap<Long,Integer> radio_msg_unread_Count;
	private RadioNoticeDao(Context context) {
		radio_msg_unread_Count=new HashMap<Long,Integer>();
		helper=new DBHelper(context);
		initUnreadCount();
	}

	public static synchronized RadioNoticeDao getInstance(Context context){
		if(noticeDao==null){
			noticeDao=new RadioNoticeDao(context);
		}
		return noticeDao;
	}
	/*
	 * 初始化未读消息
	 */
	private void initUnreadCount(){
		database=helper.getWritableDatabase();
		try{
			String sql="select * from " + tableName+" where ownId="+AppApplication.consumer.getUserId();
			Cursor cursor=database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				radio_msg_unread_Count.put(cursor.getLong(cursor.getColumnIndex("userId")), cursor.getInt(cursor.getColumnIndex("unreadcount")));
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/*
	 * 插入电台消息
	 * 若之前包含发送者的消息，则更新该消息
	 */
	public synchronized void insertRadioNotice(List<RadioNotice> radioNotices,boolean flag){
		database=helper.getWritableDatabase();
		try{
			for (RadioNotice rdNt : radioNotices) {
				if(isHasSameNotice(rdNt.getUserId())){
					updateNotice(rdNt,flag);
				}else{
					ContentValues values=new ContentValues();
					values.put("userId", rdNt.getUserId());
					values.put("releaseTime",rdNt.getReleaseTime());
					values.put("voiceId", rdNt.getVoiceId());
					values.put("voiceName", rdNt.getVoiceName());
					values.put("status", rdNt.getStatus());
					values.put("ownId", rdNt.getOwnId());
					values.put("updateTime", rdNt.getUpdateTime());
					values.put("nickname", rdNt.getNickName());
					values.put("avatar", rdNt.getAvatar());
					values.put("level", rdNt.getLevel());
					if(flag==false){
						values.put("unreadcount", 0);
						radio_msg_unread_Count.put(rdNt.getUserId(), 0);
					}else{
						values.put("unreadcount", 1);
						radio_msg_unread_Count.put(rdNt.getUserId(), 1);
					}
					database.insert(tableName, null, values);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 删除与userId的所有消息
	 */
	public synchronized void deleteAll(long userId){
		database=helper.getWritableDatabase();
		try{
			radio_msg_unread_Count.remove(userId);
			String sql="delete from "+ tableName +" where userId="+userId+" and ownId="+AppApplication.consumer.getUserId();
			database.execSQL(sql);
		}catch (SQLException e){
			e.printStackTrace();
		}
	}
	/**
	 * 删除消息，releaseTime为null时删除所有消息
	 */
	public synchronized void deleteAll(String releaseTime){
		database = helper.getWritableDatabase();
		try{
			if(releaseTime==null){
				radio_msg_unread_Count.clear();
				String sql="delete from "+ tableName +" where ownId="+AppApplication.consumer.getUserId();
				database.execSQL(sql);
			}else{
				database.delete(tableName, "releaseTime=? and ownId=?", new String[]{releaseTime,AppApplication.consumer.getUserId()+""});
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
	}
	/*
	 * 判断是否已有该用户的消息
	 */
	public boolean isHasSameNotice(long userId){
		database=helper.getReadableDatabase();
		Cursor cursor=database.rawQuery("select * from "+tableName+" where userId=? and ownId=?",
				new String[]{userId+"",AppApplication.consumer.getUserId()+""});
		boolean flag=false;
		if(cursor.moveToNext()){
			flag=true;
		}
		cursor.close();
		return flag;
	}
	
	public void updateNotice(RadioNotice radioNotice,boolean flag){
		database=helper.getWritableDatabase();
		if(flag){
			//该方法会把从userId收到的所有消息更新
			try{
				ContentValues values=new ContentValues();
				values.put("releaseTime",radioNotice.getReleaseTime());
				values.put("voiceId", radioNotice.getVoiceId());
				values.put("voiceName", radioNotice.getVoiceName());
				values.put("status", radioNotice.getStatus());
				values.put("ownId", radioNotice.getOwnId());
				values.put("updateTime", radioNotice.getUpdateTime());
				int unreadcount=radio_msg_unread_Count.get(radioNotice.getUserId())+1;
				values.put("unreadcount", unreadcount);
				radio_msg_unread_Count.put(radioNotice.getUserId(), unreadcount);
				database.update(tableName, values, "userId=? and ownId=?", 
						new String[]{Long.toString(radioNotice.getUserId()),Long.toString(AppApplication.consumer.getUserId())});
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/*
	 * 更新用户未读消息数
	 */
	public synchronized void updateUnreadCount(long userId,int unreadCount){
		database=helper.getWritableDatabase();
		try{
			ContentValues values=new ContentValues();
			values.put("unreadcount", unreadCount);
			database.update(tableName, values, "userId=? and ownId=?", new String[]{Long.toString(userId),Long.toString(AppApplication.consumer.getUserId())});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/*
	 * 更新状态并清除未读消息
	 */
	public synchronized void updateStatus(long userId,int beUpdate){
		database=helper.getWritableDatabase();
		try{
			ContentValues values=new ContentValues();
			values.put("status", beUpdate);
			values.put("unreadcount", 0);
			radio_msg_unread_Count.put(userId, 0);
			database.update(tableName, values, "userId=? and ownId=?", 
					new String[]{Long.toString(userId),Long.toString(AppApplication.consumer.getUserId())});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/*
	 * 分页获取电台更新列表
	 */
	public synchronized List<RadioNotice> selectRadioNotice(int page,int pageCount){
		List<RadioNotice> frRqList=new ArrayList<RadioNotice>();
		database=helper.getReadableDatabase();
		int startNum=(page-1)*pageCount;
		int endNum=page*pageCount;
		try{
			// limit 的第二个参数是条数
			String sql="select * from "+tableName+" where ownId="+
					AppApplication.consumer.getUserId()+" order by releaseTime desc limit "+startNum+","+(endNum-startNum);
			Cursor cursor=database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				RadioNotice rdNt=new RadioNotice();
				rdNt.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				String voiceName=cursor.getString(cursor.getColumnIndex("voiceName"));
				rdNt.setVoiceName(voiceName);
				AttentionDao attentionDao=new AttentionDao(AppApplication.context);
				Attention attention=attentionDao.selectAttention(rdNt.getUserId());
				if(attention!=null){
					rdNt.setAvatar(attention.getAvatar());
					rdNt.setLevel(attention.getLevel());
					rdNt.setNickName(attention.getNickname());
					if(rdNt.getVoiceName()==null){
						if(attention.getSignature()==null||attention.getSignature().equals("")){
							rdNt.setVoiceName("TA很含蓄，都没有介绍自己");
						}else{
							rdNt.setVoiceName(attention.getSignature());
						}
					}
				}else{
					if(rdNt.getVoiceName()==null||rdNt.getVoiceName().equals("")){
						rdNt.setVoiceName("TA很含蓄，都没有介绍自己");
					}
					rdNt.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
					rdNt.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
					rdNt.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
				}
				rdNt.setReleaseTime(cursor.getLong(cursor.getColumnIndex("releaseTime")));
				rdNt.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
				rdNt.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				rdNt.setOwnId(cursor.getLong(cursor.getColumnIndex("ownId")));
				rdNt.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
				rdNt.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreadcount")));
				frRqList.add(rdNt);
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return frRqList;
	}
	/*
	 * 获取电台消息的更新时间
	 */
	public synchronized int getUpdateTime(){
		database=helper.getReadableDatabase();
		try{
			Cursor cursor=database.rawQuery("select * from radio_notice where ownId="+AppApplication.consumer.getUserId(), null);
			if(cursor.moveToFirst()){
				int i=cursor.getInt(cursor.getColumnIndex("updateTime"));
				cursor.close();
				return i;
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	/*
	 * 获取页数
	 */
	public synchronized int getPageCount(int pageCount){
		database=helper.getReadableDatabase();
		int num=0;
		try{
			Cursor cursor=database.rawQuery("select * from "+tableName+" where ownId="+AppApplication.consumer.getUserId(), null);
			num=cursor.getCount();
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		if(num%pageCount>0){
			return num/pageCount+1;
		}else{
			return num/pageCount;
		}
	}
	/*
	 * 关闭数据库连接
	 */
	public void closeDb(){
		helper.close();
	}
}
