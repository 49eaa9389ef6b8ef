/*
 * Caches system notices in the system_notice table and reads them back for the signed-in user,
 * whose id comes from AppApplication.consumer. A single instance is handed out by getInstance, and
 * its methods are synchronized on it, so calls from different threads run one at a time over the
 * shared database field. Most methods catch and print their exceptions, so a failed write or read
 * gives the caller no error and, for reads, an empty list or 0.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.SystemNotice;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeDao {
	private static SystemNoticeDao noticeDao;
	private DBHelper helper;
	private SQLiteDatabase database;
	private String tableName = "system_notice";

	private SystemNoticeDao(Context context) {
		helper = new DBHelper(context);
	}
	/**
	 * The context is used only by the first call; later calls return the same instance whatever
	 * context they pass.
	 */
	public static synchronized SystemNoticeDao getInstance(Context context) {
		if (noticeDao == null) {
			noticeDao = new SystemNoticeDao(context);
		}
		return noticeDao;
	}

	public synchronized void insertSystemNotice(
			List<SystemNotice> systemNoticesList) {
		database = helper.getWritableDatabase();
		try {
			
			// Notices are appended without checking for an existing noticeId, so inserting the
			// same list twice stores each notice twice; an exception stops the loop with earlier
			// notices already written.
			for (SystemNotice stNt : systemNoticesList) {
				ContentValues values = new ContentValues();
		        values.put("noticeId", stNt.getNoticeId());
		        values.put("messageType", stNt.getMessageType());
		        values.put("releaseTime", stNt.getReleaseTime());
		        values.put("title", stNt.getTitle());
		        values.put("content", stNt.getContent());
		        values.put("linkAdress", stNt.getLinkAdress());
		        values.put("status", stNt.getStatus());
		        values.put("relId ", stNt.getRelId());
		        values.put("ownId", stNt.getOwnId());
		        values.put("updateTime", stNt.getUpdateTime());
		        database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//设置已读
	public synchronized void updateReadState(long ownerId, long status) {
		// Sets status on every notice of the given owner at once, not on a single notice.
		database = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			database.update(tableName, values, "ownId=?", new String[] { ownerId+""});
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 参数为null 清除当前用户ownId的消息，否则按发布时间删除
	 */

	public synchronized void deleteAll(String releaseTime) {
		database = helper.getWritableDatabase();
		try {
			// null clears only the current user's notices; a releaseTime deletes matching notices
			// of all owners, since that branch does not filter on ownId.
			if (releaseTime == null) {
				database.execSQL("delete from " + tableName + " where ownId="
						+ AppApplication.consumer.getUserId());
			} else {
				database.delete(tableName, "releaseTime=?", new String[] { releaseTime });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateStatus(int status, String releaseTime) {
		database = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			// Limited to the current user and to notices whose releaseTime equals the given text.
			database.update(tableName, values, "releaseTime=? and ownId=?", new String[] {
					releaseTime, Long.toString(AppApplication.consumer.getUserId())});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized List<SystemNotice> selectSystemNoticeList(int page,
			int length) {
		List<SystemNotice> list = new ArrayList<SystemNotice>();
		database = helper.getReadableDatabase();
		// page is 1-based: page 2 with length 15 gives start 15, so limit 15,15 returns the 16th
		// to 30th newest notices.
		int startNum = (page - 1) * length;
		try {
			int start = startNum;
			// limit 的第二个参数是条数
			Cursor cursor=database.rawQuery("select * from " + tableName + " where ownId="
					+ AppApplication.consumer.getUserId() + " order by releaseTime desc "+" limit "+start+","+length, null);
			while (cursor.moveToNext()) {
				SystemNotice stNt = new SystemNotice();
				stNt.setNoticeId(cursor.getInt(cursor.getColumnIndex("noticeId")));
				stNt.setMessageType(cursor.getInt(cursor.getColumnIndex("messageType")));
				stNt.setReleaseTime(cursor.getInt(cursor.getColumnIndex("releaseTime")));
				stNt.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				stNt.setContent(cursor.getString(cursor.getColumnIndex("content")));
				stNt.setLinkAdress(cursor.getString(cursor.getColumnIndex("linkAdress")));
				stNt.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				stNt.setRelId(cursor.getLong(cursor.getColumnIndex("relId")));
				stNt.setOwnId(cursor.getInt(cursor.getColumnIndex("ownId")));
				stNt.setUpdateTime(cursor.getInt(cursor.getColumnIndex("updateTime")));
		        list.add(stNt);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public synchronized int getUpdateTime() {
		database = helper.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"select * from " + tableName + " where ownId="
							+ AppApplication.consumer.getUserId(), null);
			// Returns the updateTime of whichever row the unordered query yields first, or 0 when
			// the user has no notices.
			if (cursor.moveToFirst()) {
				int updTime=cursor.getInt(cursor.getColumnIndex("updateTime"));
				cursor.close();
				return updTime;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}
	public synchronized int getPageCount(int length) {
		database = helper.getReadableDatabase();
		int count = 0;
		try {
			Cursor cursor = database.rawQuery(
					"select * from " + tableName + " where ownId="
							+ AppApplication.consumer.getUserId(), null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rounds up to whole pages: 25 notices with length 10 give 25/10 = 2 plus 1 for the
		// remainder 5, so 3; length must be non-zero since it is a divisor.
		return count % length > 0 ? count / length + 1 : count / length;

	}

	public synchronized void closeDb() {
		// Closes the helper's open database while the singleton itself stays in place.
		helper.close();
	}

}
