/*
 * Keeps a history of search keywords in the searchkeyword table, stores each keyword at most once,
 * and returns keywords in descending _id order. Every method opens the database through DBHelper
 * and closes it again before returning.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SearchKeyWordDao {
	private DBHelper dbhelper;
	private String tableName = "searchkeyword";

	public SearchKeyWordDao(Context context) {
		this.dbhelper = new DBHelper(context);
	}

	public void insert(String keyword) {
		SQLiteDatabase sqlitedb = dbhelper.getReadableDatabase();
		// Deleting an existing copy before the insert keeps a single row per keyword, and the
		// keyword is then written again as a new row.
		Cursor cursor = sqlitedb.query(tableName, new String[] { "keyword" },
				"keyword=?", new String[] { "" + keyword }, null, null, null);
		// 先去判断该条数据是否存在，如果存在则先删除
		if (cursor.moveToNext()) {
			sqlitedb.delete(tableName, "keyword=?", new String[] { ""
					+ keyword });
		}
		cursor.close();
		ContentValues in = new ContentValues();
		in.put("keyword", keyword);
		sqlitedb.insert(tableName, null, in);
		sqlitedb.close();
	}

	public int deleteAllAlbumDataState() {
		SQLiteDatabase sqlitedb = dbhelper.getReadableDatabase();
		// A null where clause deletes every row; the number of removed rows is returned.
		int t = sqlitedb.delete(tableName, null, null);
		sqlitedb.close();
		return t;
	}

	/*
	 * 删除
	 */
	public int deleteAlbumDataState(String keyword) {
		SQLiteDatabase sqlitedb = dbhelper.getReadableDatabase();
		int t = sqlitedb.delete(tableName, "keyword=?", new String[] { ""
				+ keyword });
		sqlitedb.close();
		return t;

	}

	public ArrayList<String> getSearchKeyWord(int num) {
		SQLiteDatabase sqlitedb = dbhelper.getReadableDatabase();
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = sqlitedb.rawQuery("select keyword from " + tableName
				+ " order by _id desc", null);
		// i counts the rows taken: with num 3, rows 1 to 3 are added and the fourth pass breaks,
		// so at most num keywords come back; num 0 or less gives an empty list.
		int i = 1;
		while (cursor.moveToNext()) {
			if (i > num) {
				break;
			}
			i++;
			list.add(cursor.getString(cursor.getColumnIndex("keyword")));
		}
		cursor.close();
		sqlitedb.close();
		return list;
	}

}
