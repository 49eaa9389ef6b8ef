/*
 * Reads and writes device group rows in the "hwgroup" table through one shared instance, turning
 * each row into a GroupInfo marked as hardware. Every read goes through readGroup. It attaches a
 * DeviceInfo from AppApplication.deviceMap, or a minimal one built from the row, and also records
 * the group in AppApplication.groups, so each query refreshes that in-memory map.
 * saveHardwareGroups upserts by serial number and owner. The many update and delete variants all
 * lead to updateGroup and delete, which lock the instance and reassign the shared database field.
 */
package com.galvivan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.db.DBHelper;
import com.galvivan.entity.GroupInfo;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device groups as the device screens read them: the rows HwGroupDao keeps in "hwgroup", one per
 * serialNum and owner.
 */
public class GroupDao {
    private static GroupDao groupDao;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "hwgroup";

    private GroupDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Lazily creates the single instance from the first context supplied.
     */
    public static synchronized GroupDao getInstance(Context context) {
        if (groupDao == null) {
            groupDao = new GroupDao(context);
        }
        return groupDao;
    }

    /**
     * The owner's device group for serialNum, or null. Role is 2 when the owner is its master.
     */
    public synchronized GroupInfo queryGroup(String serialNum, long ownerId) {
        GroupInfo group = null;
        database = helper.getReadableDatabase();
        try {
            // Only the first matching row becomes the result. A query error is printed and gives
            // null, the same as a missing group.
            Cursor cursor = database.query(tableName, null, "serialNum=? and ownerId=?",
                    new String[]{serialNum, ownerId + ""}, null, null, null);
            if (cursor.moveToNext()) {
                group = readGroup(cursor, ownerId);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * One page of the owner's device groups, in the order they were saved. page starts at 1.
     */
    public synchronized List<GroupInfo> queryHardwareGroups(long ownerId, int page, int pageSize) {
        List<GroupInfo> groups = new ArrayList<GroupInfo>();
        database = helper.getReadableDatabase();
        try {
            // Rows come in insertion order by _id, so a group keeps its place when
            // saveHardwareGroups updates it. The limit is offset,count: page 2 with pageSize 10
            // gives "10,10", and a page below 1 is read as 1.
            Cursor cursor = database.query(tableName, null, "ownerId=?", new String[]{ownerId + ""}, null, null,
                    "_id asc", ((Math.max(page, 1) - 1) * pageSize) + "," + pageSize);
            while (cursor.moveToNext()) {
                groups.add(readGroup(cursor, ownerId));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Stores each device group of the current user, updating the row of its serial number when
     * there is one.
     */
    public synchronized void saveHardwareGroups(List<GroupInfo> groups) {
        // Read outside the try, so without a logged-in user the exception reaches the caller
        // before any write.
        long ownerId = AppApplication.currentUser.getUserId();
        database = helper.getWritableDatabase();
        try {
            for (GroupInfo group : groups) {
                DeviceInfo device = group.getDevice();
                // A group without a device has no serial number to key on, so it is skipped.
                if (device == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("serialNum", device.getSerialNum());
                // Name and master name come from the device, while image, description, master id
                // and counts come from the group.
                values.put("groupName", device.getNickname());
                values.put("groupImage", group.getGroupImage());
                values.put("groupDesc", group.getGroupDesc());
                values.put("masterId", group.getMasterId());
                values.put("masterName", device.getMasterNickname());
                values.put("memberCount", group.getMemberCount());
                values.put("newMessage", group.getNewCount());
                // Seconds since the epoch, stored as text.
                values.put("updateTime", System.currentTimeMillis() / 1000 + "");
                // Update first, then insert when no row matched. A group already stored keeps its
                // _id and the columns not set here, such as masterAvatar, groupType, soundCount
                // and the id lists. A new group gets a fresh row with those columns at their
                // defaults.
                int updated = database.update(tableName, values, "serialNum=? and ownerId=?",
                        new String[]{device.getSerialNum(), ownerId + ""});
                if (updated == 0) {
                    database.insert(tableName, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveGroups(List<GroupInfo> groups) {
        saveHardwareGroups(groups);
    }

    public synchronized List<String> querySerialNums(long ownerId) {
        // Same list as getSelectedGroups; the nested lock is this instance's own, so taking it
        // again does not block.
        return getSelectedGroups(ownerId);
    }

    public long getMasterId(String serialNum, long ownerId) {
        return readLong("masterId", serialNum, ownerId);
    }

    public long getMemberCount(String serialNum, long ownerId) {
        return readLong("memberCount", serialNum, ownerId);
    }

    public long getNewCount(String serialNum, long ownerId) {
        return readLong("newMessage", serialNum, ownerId);
    }

    /**
     * One number column of the owner's device group, 0 when there is no row.
     */
    private synchronized long readLong(String column, String serialNum, long ownerId) {
        // Stays 0 when no row matches or the query fails, so callers cannot tell a missing group
        // from a stored zero.
        long value = 0;
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{column}, "serialNum=? and ownerId=?",
                    new String[]{serialNum, ownerId + ""}, null, null, null);
            if (cursor.moveToNext()) {
                value = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Needs a cursor holding every hwgroup column, which is why only the full-row queries call it
     * and not the one-column ones.
     */
    private GroupInfo readGroup(Cursor cursor, long ownerId) {
        GroupInfo group = new GroupInfo();
        String serialNum = cursor.getString(cursor.getColumnIndex("serialNum"));
        // A device already loaded into AppApplication.deviceMap is reused. Otherwise a minimal one
        // is built, with only the serial number and the group name as its nickname.
        DeviceInfo device = AppApplication.deviceMap.get(serialNum);
        if (device == null) {
            device = new DeviceInfo();
            device.setSerialNum(serialNum);
            device.setNickname(cursor.getString(cursor.getColumnIndex("groupName")));
        }
        group.setDevice(device);
        group.setHardware(true);
        group.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
        group.setGroupDesc(cursor.getString(cursor.getColumnIndex("groupDesc")));
        group.setGroupImage(cursor.getString(cursor.getColumnIndex("groupImage")));
        long masterId = cursor.getLong(cursor.getColumnIndex("masterId"));
        group.setMasterId(masterId);
        group.setMasterName(cursor.getString(cursor.getColumnIndex("masterName")));
        group.setMasterAvatar(cursor.getString(cursor.getColumnIndex("masterAvatar")));
        group.setGroupType(cursor.getLong(cursor.getColumnIndex("groupType")));
        group.setMemberCount(cursor.getLong(cursor.getColumnIndex("memberCount")));
        group.setVoiceCount(cursor.getLong(cursor.getColumnIndex("soundCount")));
        // The stored id columns are parsed into lists by StringUtils.splitToLongList.
        group.setMemberIds(StringUtils.splitToLongList(cursor.getString(cursor.getColumnIndex("memberUserId"))));
        group.setVoiceIds(StringUtils.splitToLongList(cursor.getString(cursor.getColumnIndex("groupVoiceId"))));
        group.setDiscussIds(StringUtils.splitToLongList(cursor.getString(cursor.getColumnIndex("groupDiscussId"))));
        group.setNewCount(cursor.getLong(cursor.getColumnIndex("newMessage")));
        // For ownerId 8, a row with masterId 8 gives role 2 and masterId 5 gives role 1.
        group.setRole(masterId == ownerId ? 2 : 1);
        // Every read overwrites the cached entry for this serial number, so the map holds the
        // latest GroupInfo built from the database.
        AppApplication.groups.put(serialNum, group);
        return group;
    }

    public GroupInfo getGroup(String serialNum, long ownerId) {
        return queryGroup(serialNum, ownerId);
    }

    public boolean isInGroup(String serialNum, long ownerId) {
        // Builds a full GroupInfo, including the AppApplication.groups update, just to test
        // whether a row exists.
        return queryGroup(serialNum, ownerId) != null;
    }

    /**
     * Serial numbers of the owner's device groups.
     */
    public synchronized List<String> getSelectedGroups(long ownerId) {
        List<String> serialNums = new ArrayList<String>();
        database = helper.getReadableDatabase();
        try {
            Cursor cursor = database.query(tableName, new String[]{"serialNum"}, "ownerId=?",
                    new String[]{ownerId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                serialNums.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNums;
    }

    /**
     * Writes values[i] into column fields[i] of the owner's device group.
     */
    public synchronized void updateGroup(String[] fields, String[] values, String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // fields and values are parallel. If values is shorter, the index error is caught
            // before the update, so no column is written.
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            database.update(tableName, cv, "serialNum=? and ownerId=?", new String[]{serialNum, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(String[] fields, String[] values, String serialNum, long ownerId) {
        updateGroup(fields, values, serialNum, ownerId);
    }

    public void update(String[] fields, String[] values, long serialNum, long ownerId) {
        // A numeric serial number is matched as its decimal text, so 1024 matches "1024".
        updateGroup(fields, values, serialNum + "", ownerId);
    }

    public void updateFields(String[] fields, String[] values, String serialNum, long ownerId) {
        updateGroup(fields, values, serialNum, ownerId);
    }

    public void updateColumns(String[] fields, String[] values, String serialNum, long ownerId) {
        updateGroup(fields, values, serialNum, ownerId);
    }

    public void updateMaster(String[] fields, String[] values, String serialNum, long ownerId) {
        updateGroup(fields, values, serialNum, ownerId);
    }

    public void updateHardwareGroup(String[] fields, String[] values, String serialNum, long ownerId) {
        updateGroup(fields, values, serialNum, ownerId);
    }

    public synchronized void delete(String serialNum, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            // Removes only the group row in "hwgroup"; rows of this group in other tables are not
            // removed by this call.
            database.delete(tableName, "serialNum=? and ownerId=?", new String[]{serialNum, ownerId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteByGroup(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteByLink(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }

    public void deleteHardwareGroup(String serialNum, long ownerId) {
        delete(serialNum, ownerId);
    }
}
