/*
 * Keeps per-user notices in the "notice" table of StoreHelper through one shared instance.
 * insertNotices appends rows, queryNotices and countNotices page the current user's rows, and
 * getLastReqTime gives the newest stored pull time for the next request. Updates and deletes are
 * built as a where clause and argument array, then passed to the private update and delete, which
 * take the instance lock and reassign the shared database field. Several methods read
 * AppApplication.currentUser, so a user must be logged in when they run.
 */
package com.galvivan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.db.StoreHelper;
import com.galvivan.entity.NoticeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * System notices and group join requests of each user, one row per notice in "notice". A join
 * request has msgType 0; agreest holds how a request or invitation was answered.
 */
public class GroupJoinDao {
    private static GroupJoinDao groupJoinDao;
    private StoreHelper helper;
    private SQLiteDatabase database;
    private String tableName = "notice";

    private GroupJoinDao(Context context) {
        helper = new StoreHelper(context);
    }

    /**
     * The first context passed builds the helper; later ones are not used.
     */
    public static synchronized GroupJoinDao getInstance(Context context) {
        if (groupJoinDao == null) {
            groupJoinDao = new GroupJoinDao(context);
        }
        return groupJoinDao;
    }

    /**
     * Stores each notice for its user (the current user when it has none).
     */
    public synchronized void insertNotices(List<NoticeItem> notices) {
        database = helper.getWritableDatabase();
        try {
            // Every notice becomes a new row and nothing is matched or replaced, so saving the
            // same notice twice stores it twice. An exception ends the loop, and the notices
            // written before it stay stored.
            for (NoticeItem notice : notices) {
                ContentValues values = new ContentValues();
                // A userId of 0 counts as none, so such a notice is filed under the logged-in
                // user.
                values.put("ownerId", notice.getUserId() != 0 ? notice.getUserId() : AppApplication.currentUser.getUserId());
                values.put("title", notice.getTitle());
                values.put("content", notice.getContent());
                values.put("linkAddress", notice.getLinkAddress());
                values.put("msgType", notice.getMsgType());
                values.put("relId", notice.getRelId());
                values.put("groupId", notice.getGroupId());
                values.put("groupName", notice.getGroupName());
                values.put("applyUserId", notice.getApplyUserId());
                values.put("time", notice.getTime());
                // The read state goes to readFlag and the handling state to state; queryNotices
                // reads them back with setReadFlag and setState.
                values.put("readFlag", notice.getReadState());
                values.put("state", notice.getHandleState());
                values.put("category", notice.getCategory());
                values.put("reqTime", notice.getReqTime());
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertAll(List<NoticeItem> notices) {
        insertNotices(notices);
    }

    /**
     * One page of the current user's notices, newest first. page starts at 1.
     */
    public synchronized List<NoticeItem> queryNotices(int page, int pageSize) {
        List<NoticeItem> notices = new ArrayList<NoticeItem>();
        database = helper.getReadableDatabase();
        try {
            // Newest time comes first, with _id breaking ties. The limit is offset,count: page 3
            // with pageSize 15 gives "30,15", and a page of 0 or below is read as page 1.
            Cursor cursor = database.query(tableName, null, "ownerId=?",
                    new String[]{AppApplication.currentUser.getUserId() + ""}, null, null, "time desc, _id desc",
                    ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                NoticeItem notice = new NoticeItem();
                notice.setUserId(cursor.getLong(cursor.getColumnIndex("ownerId")));
                notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
                notice.setLinkAddress(cursor.getString(cursor.getColumnIndex("linkAddress")));
                notice.setMsgType(cursor.getLong(cursor.getColumnIndex("msgType")));
                notice.setRelId(cursor.getLong(cursor.getColumnIndex("relId")));
                notice.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
                notice.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                notice.setApplyUserId(cursor.getLong(cursor.getColumnIndex("applyUserId")));
                notice.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                notice.setReadFlag(cursor.getLong(cursor.getColumnIndex("readFlag")));
                notice.setState(cursor.getLong(cursor.getColumnIndex("state")));
                notice.setCategory(cursor.getLong(cursor.getColumnIndex("category")));
                notice.setReqTime(cursor.getLong(cursor.getColumnIndex("reqTime")));
                notices.add(notice);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notices;
    }

    /**
     * How many pages of pageSize notices the current user has.
     */
    public synchronized int countNotices(int pageSize) {
        int all = 0;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select count(*) from notice where ownerId=?",
                    new String[]{AppApplication.currentUser.getUserId() + ""});
            if (cursor.moveToNext()) {
                all = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ceiling division: 41 notices with pageSize 20 give (41+19)/20 = 3 pages, and no notices
        // give 0. It runs after the try, so pageSize must be above 0 or an ArithmeticException
        // reaches the caller.
        return (all + pageSize - 1) / pageSize;
    }

    /**
     * The request time of the last pull stored with the current user's notices, 0 when none.
     */
    public synchronized int getLastReqTime() {
        int time = 0;
        database = helper.getReadableDatabase();
        try {
            // The maximum is taken over the current user's rows only, so another user's pulls do
            // not count.
            Cursor cursor = database.rawQuery("select max(reqTime) from notice where ownerId=?",
                    new String[]{AppApplication.currentUser.getUserId() + ""});
            if (cursor.moveToNext()) {
                time = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Whether the owner has a notice of msgType about relId (a group id for group notices).
     */
    public synchronized boolean hasNotice(long ownerId, long relId, long msgType) {
        boolean has = false;
        database = helper.getReadableDatabase();
        try {
            // Only _id is fetched because existence is all that is checked; any one match makes
            // the result true.
            Cursor cursor = database.query(tableName, new String[]{"_id"}, "ownerId=? and relId=? and msgType=?",
                    new String[]{ownerId + "", relId + "", msgType + ""}, null, null, null);
            has = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    public boolean exists(long ownerId, long relId, long msgType) {
        return hasNotice(ownerId, relId, msgType);
    }

    public boolean hasStatus(long ownerId, long relId, long msgType) {
        return hasNotice(ownerId, relId, msgType);
    }

    /**
     * Writes values[i] into column fields[i] of the owner's notices about relId.
     */
    public synchronized void updateByRelId(long ownerId, long relId, String[] fields, String[] values) {
        // Matches every msgType, so a join request and a notice that share relId are both changed.
        update("ownerId=? and relId=?", new String[]{ownerId + "", relId + ""}, fields, values);
    }

    public void updateFields(long ownerId, long relId, String[] fields, String[] values) {
        updateByRelId(ownerId, relId, fields, values);
    }

    public void update(long ownerId, long relId, String[] fields, String[] values) {
        updateByRelId(ownerId, relId, fields, values);
    }

    /**
     * Writes values[i] into column fields[i] of the owner's join request of applyUserId to
     * groupId.
     */
    public void updateApply(long ownerId, long groupId, long applyUserId, String[] fields, String[] values) {
        // msgType=0 limits the change to join requests, leaving other notices about the same group
        // and user unchanged.
        update("ownerId=? and groupId=? and applyUserId=? and msgType=0",
                new String[]{ownerId + "", groupId + "", applyUserId + ""}, fields, values);
    }

    /**
     * Sets the handling state of the current user's notices about relId.
     */
    public void updateState(long relId, long state) {
        // Like updateByRelId it ignores msgType, but the owner is always the logged-in user.
        update("ownerId=? and relId=?", new String[]{AppApplication.currentUser.getUserId() + "", relId + ""},
                new String[]{"state"}, new String[]{state + ""});
    }

    /**
     * Shared by every update variant, so callers that are not synchronized themselves still run
     * the write under the instance lock.
     */
    private synchronized void update(String where, String[] args, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // fields and values are parallel. A shorter values array throws inside the try before
            // update, so nothing changes.
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            database.update(tableName, cv, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete counterpart of update: it runs under the instance lock, and errors are printed,
     * not thrown.
     */
    private synchronized void delete(String where, String[] args) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteApply(long ownerId, long groupId, long applyUserId, long msgType) {
        // Unlike deleteByRelId, all four keys must match, so only that one applicant's entry of
        // the given type is removed.
        delete("ownerId=? and groupId=? and applyUserId=? and msgType=?",
                new String[]{ownerId + "", groupId + "", applyUserId + "", msgType + ""});
    }

    public void deleteByRelId(long ownerId, long relId) {
        delete("ownerId=? and relId=?", new String[]{ownerId + "", relId + ""});
    }

    /**
     * Matches on relId exactly as deleteByRelId does.
     */
    public void deleteByUser(long ownerId, long relId) {
        deleteByRelId(ownerId, relId);
    }

    /**
     * Removes the owner's notices and join requests about the group.
     */
    public void delete(long ownerId, long groupId) {
        // A row goes if either its groupId or its relId equals groupId: with groupId 12, a notice
        // with groupId 0 and relId 12 is removed too.
        delete("ownerId=? and (groupId=? or relId=?)", new String[]{ownerId + "", groupId + "", groupId + ""});
    }

    /**
     * Removes every notice of the user, or of all users when ownerId is null.
     */
    public void deleteByUser(String ownerId) {
        if (ownerId == null) {
            // SQLiteDatabase.delete with a null where clause removes every row of the table.
            delete(null, null);
        } else {
            delete("ownerId=?", new String[]{ownerId});
        }
    }
}
