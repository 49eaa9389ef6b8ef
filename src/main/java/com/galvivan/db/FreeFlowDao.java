/*
 * Keeps a single free-flow subscription record in the "freeflow" table. insert clears the table
 * before writing the new row. getLastSubscribeMessage reads back the row with the highest _id, or
 * returns null when the table is empty.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FreeFlowDao {
	private String tableName = "freeflow";
	private DBHelper dbhelper;

	public FreeFlowDao(Context context) {
		try {
			dbhelper = new DBHelper(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null message, or one whose type is 0, is ignored and leaves any stored record in place.
	 */
	public void insert(FreeFlowMessage free) {
		if (free == null || free.getType() == 0) {
			return;
		}
		// Clearing the table first is what limits it to one row after each insert.
		clearAllFreeFlowMessage();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues in = new ContentValues();
		in.put("type", free.getType());
		in.put("cellPhone", free.getCellPhone());
		in.put("state", free.getState());
		in.put("duetime", free.getDuetime());
		db.insert(tableName, null, in);
	}

	public FreeFlowMessage getLastSubscribeMessage() {
		FreeFlowMessage free = null;
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select type,cellPhone,state,duetime from freeflow  order by _id desc",
						null);
		// Only the first row of the descending order is read, which is the newest by _id.
		if (c.moveToNext()) {
			free = new FreeFlowMessage();
			free.setType(c.getInt(c.getColumnIndex("type")));
			free.setCellPhone(c.getString(c
					.getColumnIndex("cellPhone")));
			free.setState(c.getInt(c.getColumnIndex("state")));
			free.setDuetime(c.getString(c.getColumnIndex("duetime")));
		}
		c.close();
		return free;
	}

	public void clearAllFreeFlowMessage() {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		db.delete(tableName, null, null);
	}
}
