/*
 * Keeps each user's voice drafts in the "draft_voice" table, where rows are written, counted,
 * listed, updated and deleted by owner id. Inserts go through insert(), which first deletes any
 * row with the same owner and voicePath, so inserting through this class leaves one row per owner
 * and path. Reads go through select(), which maps each cursor row to a DraftVoice. Both private
 * helpers use mDatabase as set by the public caller, so they must only run after a public method
 * has assigned it. The sync queries split rows on syncState equal to 2 versus not equal to 2.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.DraftVoice;

import java.util.ArrayList;
import java.util.List;

public class DraftVoiceDao {
	private static final String TABLE_NAME = "draft_voice";
	private SQLiteDatabase mDatabase;
	private DBHelper mHelper;

	public DraftVoiceDao(Context context) {
		mHelper = new DBHelper(context);
	}

	/**
	 * One writable handle is fetched for the whole list, but each item still goes through
	 * insert(). If two drafts in the list share owner and path, only the later one remains.
	 */
	public void insertDraftVoiceList(List<DraftVoice> draftVoiceList) {
		mDatabase = mHelper.getWritableDatabase();
		for (DraftVoice draftVoice : draftVoiceList) {
			insert(draftVoice);
		}
	}

	public void insertDraftVoice(DraftVoice draftVoice) {
		mDatabase = mHelper.getWritableDatabase();
		insert(draftVoice);
	}

	/**
	 * count(*) always returns exactly one row, so moveToFirst succeeds and getInt(0) is 0 for an
	 * owner with no drafts. ownerUserId is a long, so only its digits and sign are joined into the
	 * SQL text.
	 */
	public int getDraftVoiceCount(long ownerUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select count(*) from " + TABLE_NAME + " where ownerId="
				+ ownerUserId;
		Cursor cursor = mDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * count(syncState) skips rows whose syncState is NULL.
	 */
	public int getSyncedVoiceCount(long ownerUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select count(syncState) from " + TABLE_NAME
				+ " where syncState=2 and ownerId="
				+ ownerUserId;
		Cursor cursor = mDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * In SQL a NULL syncState makes "syncState!=2" unknown, so rows with NULL syncState are
	 * counted neither here nor by getSyncedVoiceCount.
	 */
	public int getUnSyncVoiceCount(long ownerUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select count(syncState) from " + TABLE_NAME
				+ " where syncState!=2 and ownerId="
				+ ownerUserId;
		Cursor cursor = mDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Deletes by voice name and owner; the overload below deletes by owner and file path, which is
	 * the key insert() uses to find duplicates.
	 */
	public void deleteDraftVoice(String voiceName, long ownerUserId) {
		mDatabase = mHelper.getWritableDatabase();
		mDatabase.delete(TABLE_NAME, "voiceName=? and ownerId=?", new String[] {
				voiceName, ownerUserId + "" });
	}

	public void deleteDraftVoice(long ownerUserId, String voicePath) {
		mDatabase = mHelper.getWritableDatabase();
		mDatabase.delete(TABLE_NAME, "ownerId=? and voicePath=?", new String[] {
				ownerUserId + "", voicePath });
	}

	public void deleteAll(long ownerUserId) {
		mDatabase = mHelper.getReadableDatabase();
		mDatabase.delete(TABLE_NAME, "ownerId=?",
				new String[] { ownerUserId + "" });
	}

	/**
	 * fields[i] is set to beUpdate[i], so beUpdate must be at least as long as fields, and all
	 * values are stored as strings. Rows are matched by voiceName and owner, so an owner's drafts
	 * that share a name are all updated together.
	 */
	public void updateDraftVoice(String[] fields, String[] beUpdate,
			String voiceName, long ownerUserId) {
		mDatabase = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < fields.length; i++) {
			values.put(fields[i], beUpdate[i]);
		}
		mDatabase.update(TABLE_NAME, values, "voiceName=? and ownerId=?",
				new String[] { voiceName, ownerUserId + "" });
	}

	/**
	 * pageNumber counts from 1 and the offset is (pageNumber - 1) * pageSize. With pageNumber 3
	 * and pageSize 20 the bound values are "40" and "20", which return the 41st to 60th drafts by
	 * releaseTime, newest first. Only the offset and count are bound parameters.
	 */
	public List<DraftVoice> selectDraftVoiceList(int pageNumber, int pageSize,
			long ownerUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where ownerId="
				+ ownerUserId + " order by releaseTime desc limit ?,?";
		String[] selectionArgs = new String[] {
				String.valueOf((pageNumber - 1) * pageSize),
				String.valueOf(pageSize) };
		return select(sql, selectionArgs);
	}

	/**
	 * Returns all of the owner's synced drafts at once, newest releaseTime first, with no paging.
	 */
	public List<DraftVoice> selectSyncedVoiceList(long ownerUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where syncState=2"
				+ " and ownerId=? order by releaseTime desc";
		String[] args = new String[] { String.valueOf(ownerUserId) };
		return select(sql, args);
	}

	/**
	 * Uses the same paging arithmetic as selectDraftVoiceList, limited to rows whose syncState is
	 * not 2.
	 */
	public List<DraftVoice> selectUnSyncVoiceList(int pageNumber, int pageSize,
			long ownerUserId) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where syncState!=2"
				+ " and ownerId="
				+ ownerUserId + " order by releaseTime desc limit ?,?";
		String[] selectionArgs = new String[] {
				String.valueOf((pageNumber - 1) * pageSize),
				String.valueOf(pageSize) };
		return select(sql, selectionArgs);
	}

	/**
	 * Uses the mDatabase already set by the calling public method, closes the cursor itself, and
	 * returns an empty list when nothing matches.
	 */
	private List<DraftVoice> select(String sql, String[] selectionArgs) {
		List<DraftVoice> draftVoiceList = new ArrayList<DraftVoice>();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			DraftVoice draftVoice = new DraftVoice();
			draftVoice.setVoiceName(cursor.getString(cursor
					.getColumnIndex("voiceName")));
			draftVoice.setVoiceDesc(cursor.getString(cursor
					.getColumnIndex("voiceDesc")));
			draftVoice.setVoicePath(cursor.getString(cursor
					.getColumnIndex("voicePath")));
			draftVoice.setVoiceLength(cursor.getInt(cursor
					.getColumnIndex("voiceLength")));
			draftVoice.setVoiceSize(cursor.getInt(
					cursor.getColumnIndex("voiceSize")));
			draftVoice.setVoicePic(cursor.getString(cursor
					.getColumnIndex("voicePic")));
			draftVoice.setReleaseTime(cursor.getInt(cursor
					.getColumnIndex("releaseTime")));
			draftVoice.setSyncState(cursor.getInt(cursor
					.getColumnIndex("syncState")));
			draftVoice.setOwnerId(cursor.getInt(cursor
					.getColumnIndex("ownerId")));
			draftVoice.setUpdateTime(cursor.getInt(cursor
					.getColumnIndex("updateTime")));
			draftVoiceList.add(draftVoice);
		}
		cursor.close();
		return draftVoiceList;
	}

	/**
	 * hasVoice reassigns mDatabase, and so does deleteDraftVoice when a row exists, so the insert
	 * below uses whichever handle was fetched last.
	 */
	private void insert(DraftVoice draftVoice) {
		if (hasVoice(draftVoice.getOwnerId(), draftVoice.getVoicePath())) {
			deleteDraftVoice(draftVoice.getOwnerId(),
					draftVoice.getVoicePath());
		}
		ContentValues values = new ContentValues();
		values.put("voiceName", draftVoice.getVoiceName());
		values.put("voiceDesc", draftVoice.getVoiceDesc());
		values.put("voicePath", draftVoice.getVoicePath());
		values.put("voiceLength", draftVoice.getVoiceLength());
		values.put("voiceSize", draftVoice.getVoiceSize());
		values.put("voicePic", draftVoice.getVoicePic());
		values.put("releaseTime", draftVoice.getReleaseTime());
		values.put("syncState", draftVoice.getSyncState());
		values.put("ownerId", draftVoice.getOwnerId());
		values.put("updateTime", draftVoice.getUpdateTime());
		mDatabase.insert(TABLE_NAME, null, values);
	}

	/**
	 * On a fresh cursor, moveToNext is true only if at least one row matches, so existence is
	 * reported without reading any columns.
	 */
	public boolean hasVoice(long ownerId, String voicePath) {
		mDatabase = mHelper.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME
				+ " where ownerId=? and voicePath=?";
		String[] selectionArgs = new String[] { String.valueOf(ownerId),
				voicePath };
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		boolean isHas = cursor.moveToNext();
		cursor.close();
		return isHas;
	}
}
