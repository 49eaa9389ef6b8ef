package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.entity.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "related to me" notices (comments, likes, forwards) of each user: one row per noticeId and
 * owner in "mine_notice". readState is the notice's status (0 new, 1 handled).
 */
public class NoticeDao {
    private static NoticeDao noticeDao;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "mine_notice";

    private NoticeDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized NoticeDao getInstance(Context context) {
        if (noticeDao == null) {
            noticeDao = new NoticeDao(context);
        }
        return noticeDao;
    }

    /**
     * Each notice replaces the owner's stored notice with the same id.
     */
    public synchronized void insert(List<ContactItem> notices) {
        database = helper.getWritableDatabase();
        try {
            for (ContactItem notice : notices) {
                ContentValues values = new ContentValues();
                values.put("ownerId", notice.getUserId());
                values.put("noticeId", notice.getNoticeId());
                values.put("noticeType", notice.getNoticeType());
                values.put("voiceId", notice.getVoiceId());
                values.put("relId", notice.getTargetId());
                values.put("fromUserId", notice.getFromUserId());
                values.put("toUserId", notice.getToUserId());
                values.put("createTime", notice.getCreateTime() + "");
                values.put("dealTime", notice.getDealTime() + "");
                values.put("fromNickname", notice.getFromNickname());
                values.put("content", notice.getContent());
                values.put("readState", notice.getStatus());
                int updated = database.update(tableName, values, "noticeId=? and ownerId=?",
                        new String[]{notice.getNoticeId() + "", notice.getUserId() + ""});
                if (updated == 0) {
                    database.insert(tableName, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertAll(List<ContactItem> notices) {
        insert(notices);
    }

    /**
     * The owner's notices, newest first.
     */
    public synchronized List<ContactItem> getNotices(long ownerId) {
        List<ContactItem> notices = new ArrayList<ContactItem>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null,
                    "cast(createTime as integer) desc, _id desc");
            while (cursor.moveToNext()) {
                ContactItem notice = new ContactItem();
                notice.setUserId(ownerId);
                notice.setNoticeId(cursor.getLong(cursor.getColumnIndex("noticeId")));
                notice.setNoticeType(cursor.getLong(cursor.getColumnIndex("noticeType")));
                notice.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                notice.setRelId(cursor.getLong(cursor.getColumnIndex("relId")));
                notice.setFromUserId(cursor.getLong(cursor.getColumnIndex("fromUserId")));
                notice.setToUserId(cursor.getLong(cursor.getColumnIndex("toUserId")));
                notice.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                notice.setDealTime(cursor.getLong(cursor.getColumnIndex("dealTime")));
                notice.setFromNickname(cursor.getString(cursor.getColumnIndex("fromNickname")));
                notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
                notice.setStatus(cursor.getLong(cursor.getColumnIndex("readState")));
                notices.add(notice);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notices;
    }

    /**
     * Sets the status of all of the owner's notices of noticeType.
     */
    public synchronized void updateStatus(long ownerId, long noticeType, int status) {
        update("ownerId=? and noticeType=?", new String[]{ownerId + "", noticeType + ""}, status);
    }

    /**
     * Sets the status of the notice noticeId.
     */
    public synchronized void updateStatus(long noticeId, int status) {
        update("noticeId=?", new String[]{noticeId + ""}, status);
    }

    private void update(String where, String[] args, int status) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("readState", status);
            database.update(tableName, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete(long noticeId) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "noticeId=?", new String[]{noticeId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete(ContactItem notice) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "noticeId=? and ownerId=?", new String[]{notice.getNoticeId() + "", notice.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
