/*
 * Keeps the groups a user belongs to in the "_group" table, one row per groupId and ownerId.
 * saveGroups turns each GroupInfo into a row for the current user, and readGroup turns rows back
 * into GroupInfo for queryGroups and queryGroup. updateGroup and deleteGroup change single rows,
 * while update, updateFields, updateColumns and remove only forward to them. Id lists are kept as
 * joined text through StringUtils and split again on read. One lazily created instance opens
 * databases through DBHelper, and its synchronized methods run one at a time.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.GroupInfo;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user joined, read and written as GroupInfo: the "_group" rows GroupDao also
 * keeps, one per groupId and owner.
 */
public class GroupInfoDao {
    private static GroupInfoDao groupDao;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "_group";

    private GroupInfoDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized GroupInfoDao getInstance(Context context) {
        if (groupDao == null) {
            groupDao = new GroupInfoDao(context);
        }
        return groupDao;
    }

    /**
     * Stores each group for the current user, updating the row of its id when there is one.
     */
    public synchronized void saveGroups(List<GroupInfo> groups) {
        // The owner is the signed-in user at call time rather than a parameter, so
        // AppApplication.currentUser must be set before saving.
        long ownerId = AppApplication.currentUser.getUserId();
        database = helper.getWritableDatabase();
        try {
            for (GroupInfo group : groups) {
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("groupId", group.getGroupId());
                values.put("groupName", group.getGroupName());
                values.put("masterId", group.getMasterId());
                values.put("masterName", group.getMasterName());
                values.put("masterAvatar", group.getMasterAvatar());
                values.put("groupImage", group.getGroupImage());
                values.put("groupType", group.getGroupType());
                values.put("memberCount", group.getMemberCount());
                // The voice count lives in the soundCount column, and readGroup reads it from
                // there.
                values.put("soundCount", group.getVoiceCount());
                values.put("isJoinAudit", group.isJoinAudit() ? 1 : 0);
                // Member, voice and discussion ids are each flattened into one text column;
                // readGroup splits them back with StringUtils.splitToLongList.
                values.put("memberUserId", StringUtils.joinLongs(group.getMemberIds()));
                values.put("groupVoiceId", StringUtils.joinLongs(group.getVoiceIds()));
                values.put("groupDiscussId", StringUtils.joinLongs(group.getDiscussIds()));
                // Both times are written as text and read back in readGroup with getLong, which
                // SQLite converts when the text holds a number.
                values.put("createTime", group.getCreateTime() + "");
                values.put("groupDesc", group.getGroupDesc());
                values.put("newMessage", group.getNewCount());
                values.put("updateTime", group.getLastUpdTime() + "");
                // Update first and insert when nothing matched, so saving a group again for the
                // same owner rewrites its row instead of adding a second one.
                int updated = database.update(tableName, values, "groupId=? and ownerId=?",
                        new String[]{group.getGroupId() + "", ownerId + ""});
                if (updated == 0) {
                    database.insert(tableName, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page of the owner's groups, in the order they were saved. page starts at 1.
     */
    public synchronized List<GroupInfo> queryGroups(String ownerId, int page, int pageSize) {
        List<GroupInfo> groups = new ArrayList<GroupInfo>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId}, null, null,
                    "_id asc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                groups.add(readGroup(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * The owner's group groupId, or null.
     */
    public synchronized GroupInfo queryGroup(long ownerId, long groupId) {
        // Stays null when no row matches or when the query fails.
        GroupInfo group = null;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, null, "groupId=? and ownerId=?",
                    new String[]{groupId + "", ownerId + ""}, null, null, null);
            if (cursor.moveToNext()) {
                group = readGroup(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    public boolean isJoined(String groupId, String ownerId) {
        // Both ids are parsed before the query, so a non-numeric string throws
        // NumberFormatException to the caller instead of being caught.
        return queryGroup(Long.parseLong(ownerId), Long.parseLong(groupId)) != null;
    }

    /**
     * Ids come back in no set order; the list is empty when the owner has no groups or the query
     * fails.
     */
    public synchronized List<Long> queryGroupIds(String ownerId) {
        List<Long> ids = new ArrayList<Long>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"groupId"}, "ownerId=?", new String[]{ownerId},
                    null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Writes values[i] into column fields[i] of the current user's group groupId.
     */
    public synchronized void updateGroup(String[] fields, String[] values, String groupId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            // The row belongs to the current user, and each value is stored as text, paired by
            // index with fields.
            database.update(tableName, cv, "groupId=? and ownerId=?",
                    new String[]{groupId, AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards unchanged to updateGroup.
     */
    public void update(String[] fields, String[] values, String groupId) {
        updateGroup(fields, values, groupId);
    }

    /**
     * Forwards unchanged to updateGroup.
     */
    public void updateFields(String[] fields, String[] values, String groupId) {
        updateGroup(fields, values, groupId);
    }

    /**
     * Forwards unchanged to updateGroup.
     */
    public void updateColumns(String[] fields, String[] values, String groupId) {
        updateGroup(fields, values, groupId);
    }

    public synchronized void deleteGroup(String groupId, String ownerId) {
        database = helper.getWritableDatabase();
        try {
            // Only the given owner's row of the group is removed.
            database.delete(tableName, "groupId=? and ownerId=?", new String[]{groupId, ownerId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String groupId, String ownerId) {
        deleteGroup(groupId, ownerId);
    }

    /**
     * Needs a cursor over all columns, which queryGroups and queryGroup give by selecting null
     * columns.
     */
    private GroupInfo readGroup(Cursor cursor) {
        GroupInfo group = new GroupInfo();
        group.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
        group.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
        group.setMasterId(cursor.getLong(cursor.getColumnIndex("masterId")));
        group.setMasterName(cursor.getString(cursor.getColumnIndex("masterName")));
        group.setMasterAvatar(cursor.getString(cursor.getColumnIndex("masterAvatar")));
        group.setGroupImage(cursor.getString(cursor.getColumnIndex("groupImage")));
        group.setGroupType(cursor.getLong(cursor.getColumnIndex("groupType")));
        group.setMemberCount(cursor.getLong(cursor.getColumnIndex("memberCount")));
        group.setVoiceCount(cursor.getLong(cursor.getColumnIndex("soundCount")));
        group.setMemberIds(StringUtils.splitToLongList(cursor.getString(cursor.getColumnIndex("memberUserId"))));
        group.setVoiceIds(StringUtils.splitToLongList(cursor.getString(cursor.getColumnIndex("groupVoiceId"))));
        group.setDiscussIds(StringUtils.splitToLongList(cursor.getString(cursor.getColumnIndex("groupDiscussId"))));
        group.setGroupDesc(cursor.getString(cursor.getColumnIndex("groupDesc")));
        group.setNewCount(cursor.getLong(cursor.getColumnIndex("newMessage")));
        group.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        group.setLastUpdTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        // Every row read is marked joined, because the table holds only groups the owner has
        // joined.
        group.setJoined(true);
        return group;
    }
}
