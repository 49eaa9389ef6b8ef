/*
 * Stores and reads group members in the group_member table through one shared instance, whose
 * public methods are all synchronized on it. In practice a row is identified by userId, groupId
 * and ownerId together: insertMember removes any row with the same three ids before inserting, so
 * inserting again replaces a member instead of duplicating it. Every method first fetches a
 * database handle from the helper into the shared database field. Failures are caught and printed,
 * so callers get an empty or partial result instead of an exception.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.GroupMember;
import com.galvivan.library.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDao {
    private DBHelper helper;
    /**
     * Every method reassigns this at its start, so it holds only the handle from the latest call
     * and no method relies on an earlier value.
     */
    private SQLiteDatabase database;
    private static GroupMemberDao memberDao;
    private String tableName = "group_member";

    private GroupMemberDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Only the first call's context builds the helper; context arguments on later calls are
     * ignored. Because the method is static synchronized, two first calls cannot create two
     * instances.
     */
    public static synchronized GroupMemberDao getInstance(Context context) {
        if (memberDao == null) {
            memberDao = new GroupMemberDao(context);
        }
        return memberDao;
    }

    /**
     * Each element is stored under the ownerId argument, not an owner taken from the element. The
     * ids are turned into strings because the lookup and delete bind string arguments. No
     * transaction wraps the loop, so an exception partway through keeps the elements already
     * inserted and skips the rest.
     */
    public synchronized void insertMember(List<GroupMember> list, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            for (int i = 0; i < list.size(); i++) {
                GroupMember Group = list.get(i);
                String userId = Group.getUserId() + "";
                String groupId = Group.getGroupId() + "";
                String ownerIdStr = ownerId + "";
                // Delete-then-insert gives replace behaviour: inserting user 7 of group 3 for
                // owner 1 twice leaves one row, holding the values from the second call.
                if (hasMember(userId, groupId, ownerIdStr)) {
                    deleteMember(userId, groupId, ownerIdStr);
                }
                ContentValues values = new ContentValues();
                values.put("groupId", Group.getGroupId()
                );
                values.put("ownerId", ownerId);
                values.put("userId", Group.getUserId());
                values.put("nickname", Group.getNickName());
                values.put("avatar", Group.getAvatar());
                values.put("level", Group.getLevel());
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A row is removed only when all three ids match.
     */
    public synchronized void deleteMember(String userId, String groupId, String ownerId) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "userId=? and groupId=? and ownerId=?", new String[]{userId, groupId, ownerId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters arrive as ownerId then groupId, and the argument array is built in the where
     * clause's order, groupId then ownerId.
     */
    public synchronized void deleteAll(String ownerId,String groupId) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName,"groupId=? and ownerId=?", new String[]{groupId, ownerId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updItems holds column names and beUpdItems the new values at the same index, all stored as
     * strings. If beUpdItems is shorter, the index error is caught before update runs, so nothing
     * changes. The row is matched on groupId and userId only, so it is updated under every ownerId
     * at once. The number of changed rows is logged.
     */
    public synchronized void updateDate(String[] updItems, String[] beUpdItems, String groupId, String userId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < updItems.length; i++) {
                values.put(updItems[i], beUpdItems[i]);
            }
            long result = database.update(tableName, values, "groupId=? and userId=?", new String[]{groupId, userId});
            LogUtil.d(result + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true if at least one row matches. A failed query also returns false, which
     * insertMember treats as no existing row.
     */
    private synchronized boolean hasMember(String useId, String groupId, String ownerId) {
        database = helper.getReadableDatabase();
        Cursor cursor;
        boolean hasMember = false;
        try {
            cursor = database.rawQuery("select * from group_member where userId=? and groupId=? and ownerId=?", new String[]{useId, groupId, ownerId});
            if (cursor.moveToNext()) {
                hasMember = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasMember;
    }

    /**
     * Rows come back in descending _id order, and each column index is looked up by name for every
     * row.
     */
    public synchronized List<GroupMember> selectMember(String groupId, String ownerId) {
        List<GroupMember> list = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery("select * from group_member where groupId=? and ownerId=? order by _id desc", new String[]{groupId, ownerId});
            while (cursor.moveToNext()) {
                GroupMember member = new GroupMember();
                long groupId1 = cursor.getLong(cursor.getColumnIndex("groupId"));
                long ownerId1 = cursor.getLong(cursor.getColumnIndex("ownerId"));
                long userId1 = cursor.getLong(cursor.getColumnIndex("userId"));
                String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                member.setGroupId(groupId1);
                member.setOwnerId(ownerId1);
                member.setUserId(userId1);
                member.setNickName(nickName);
                member.setAvatar(avatar);
                member.setLevel(level);
                list.add(member);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps only rows whose position is above zero, in ascending position. insertMember writes no
     * position value, and position is not copied into the returned members.
     */
    public synchronized List<GroupMember> selectPositionMember(String groupId,String ownerId){
        List<GroupMember> list = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery("select * from group_member where groupId=? and ownerId=? and position>0 order by position asc", new String[]{groupId,ownerId});
            while (cursor.moveToNext()) {
                GroupMember member = new GroupMember();
                long groupId1 = cursor.getLong(cursor.getColumnIndex("groupId"));
                long ownerId1 = cursor.getLong(cursor.getColumnIndex("ownerId"));
                long userId1 = cursor.getLong(cursor.getColumnIndex("userId"));
                String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                member.setGroupId(groupId1);
                member.setOwnerId(ownerId1);
                member.setUserId(userId1);
                member.setNickName(nickName);
                member.setAvatar(avatar);
                member.setLevel(level);
                list.add(member);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Collects the userId of each member of the group for this owner. The query has no order by,
     * so the list order is not specified.
     */
    public synchronized List<Long> getIdArray(String groupId, String ownerId) {
        List<Long> list = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery("select * from group_member where groupId=? and ownerId=?", new String[]{groupId, ownerId});
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                list.add(userId);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
