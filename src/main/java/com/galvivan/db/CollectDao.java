/*
 * Stores and reads users' favorite-folder rows in the SQLite table collect, each row keyed by
 * ownerId and collectId, through a DBHelper built from the given Context. Each public method first
 * reassigns the shared mDatabase field to a readable or writable handle and then runs its
 * statement, so the field only ever holds the handle opened by the latest call. Inserts go through
 * the private insert method, which calls hasCollect and then either updates the matching row or
 * inserts a new one, so inserting the same folder twice acts as an upsert. Reads turn cursor rows
 * into Collect objects or single values and close the cursor before returning.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Collect;
import com.galvivan.util.StringTools;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {

    /**
     * Created once per DAO in the constructor and asked for a database handle at the start of
     * every method.
     */
    private DBHelper mHelper;

    private static final String TABLE_NAME = "collect";

    /**
     * Shared by all methods and overwritten by each one, so it is not tied to a single operation;
     * the private insert method relies on its caller having set it first.
     */
    private SQLiteDatabase mDatabase;

    public CollectDao(Context context) {
        mHelper = new DBHelper(context);
    }

    /**
     * 添加一组收藏夹
     *
     * @param list
     */
    public void insertCollectList(List<Collect> list) {
        // The handle must be set before the loop because insert uses mDatabase and does not open
        // one itself.
        mDatabase = mHelper.getWritableDatabase();
        // Each element goes through its own check-then-write with no enclosing transaction, so a
        // failure on one element is printed inside insert and the loop moves on to the next.
        for (Collect collect : list) {
            insert(collect);
        }
    }

    /**
     * 添加一条收藏夹
     *
     * @param collect
     */
    public void insertCollect(Collect collect) {
        mDatabase = mHelper.getWritableDatabase();
        insert(collect);
    }


    /**
     * 获取用户的收藏夹数量
     *
     * @param userId
     * @return
     */
    public int getCollectCount(long userId) {
        mDatabase = mHelper.getReadableDatabase();
        // count(*) always yields exactly one row, even for a user with no folders, which is why
        // the cursor can be moved to the first row and read without a check.
        String sql = "select count(*) from collect where ownerId=" + userId;
        int count = 0;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * 删除指定收藏夹<br>
     *
     * @param collectId
     */
    public void deleteCollect(long userId, long collectId) {
        mDatabase = mHelper.getWritableDatabase();
        // Both ownerId and collectId must match, so a collectId that belongs to another user
        // removes nothing.
        mDatabase.delete(TABLE_NAME, "ownerId=? and collectId=?",
                new String[]{String.valueOf(userId),
                        String.valueOf(collectId)});
    }

    /**
     * 删除所有收藏夹<br>
     */
    public void deleteAll(long userId) {
        // Removes every folder row for this user in one statement; rows for other owners stay.
        mDatabase = mHelper.getReadableDatabase();
        mDatabase.delete(TABLE_NAME, "ownerId=?", new String[]{String.valueOf(userId)});
    }

    /**
     * 更新一条收藏夹
     *
     * @param collectId
     */
    public void updateCollect(long userId, long collectId, String[] column,
                              String[] beUpdate) {
        mDatabase = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // column and beUpdate are paired by index, so beUpdate needs at least as many entries as
        // column or the loop throws; every value is stored as a string.
        for (int i = 0; i < column.length; i++) {
            values.put(column[i], beUpdate[i]);
        }

        // Applies the same values to whichever row matches both ids; with no match nothing changes
        // and no error is raised.
        mDatabase.update(TABLE_NAME,
                values,
                "ownerId=? and collectId=?",
                new String[]{String.valueOf(userId),
                        String.valueOf(collectId)});
    }

    /**
     * 获取指定收藏夹的音频id数组<br>
     *
     * @param collectId
     * @param userId
     * @return
     */
    public String getVoiceIdArray(long userId, long collectId) {
        String array = "";
        mDatabase = mHelper.getReadableDatabase();
        String sql = "select (voiceIdArray) from collect where ownerId=? and collectId=?";
        Cursor cursor = mDatabase
                .rawQuery(
                        sql,
                        new String[]{String.valueOf(userId),
                                String.valueOf(collectId)});
        // If several rows matched, the last one read wins; with no match the empty string set
        // above is returned.
        while (cursor.moveToNext()) {
            array = cursor.getString(cursor.getColumnIndex("voiceIdArray"));
        }
        cursor.close();
        return array;
    }

    /**
     * 获取指定的音频数量
     *
     * @param collectId
     * @param userId
     * @return
     */
    public long getCollectVoiceCount(long userId, long collectId) {
        long count = 0;
        mDatabase = mHelper.getReadableDatabase();
        String sql = "select (voiceCount) from collect where ownerId=? and collectId=?";
        Cursor cursor = mDatabase
                .rawQuery(
                        sql,
                        new String[]{String.valueOf(userId),
                                String.valueOf(collectId)});
        // Reads the voiceCount value stored on the folder row rather than counting voice rows, and
        // returns 0 when no row matches.
        while (cursor.moveToNext()) {
            count = cursor.getLong(cursor.getColumnIndex("voiceCount"));
        }
        cursor.close();
        return count;
    }

    /**
     * 获取收藏夹列表<br>
     *
     * @param userId
     * @return
     */
    public List<Collect> getCollectList(long userId) {
        List<Collect> list = new ArrayList<Collect>();
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Newest folders come first by updateTime; the loop below then moves the folder with
            // the fixed name checked there to the front.
            String sql = "select * from collect where ownerId=" + userId
                    + " order by updateTime desc";
            Cursor cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Collect instance = new Collect();
                long collectId = cursor.getLong(cursor
                        .getColumnIndex("collectId"));
                String collectName = cursor.getString(cursor
                        .getColumnIndex("collectName"));
                // The cover column is parsed into a list and only its first entry is kept; when
                // that list is empty the cover is left unset.
                List<String> list2 = StringTools.stringToStrList(cursor
                        .getString(cursor.getColumnIndex("collectCover")));
                if (list2.size() > 0) {
                    instance.setCollectCover(list2.get(0));
                }
                long updateTime = cursor.getLong(cursor
                        .getColumnIndex("updateTime"));
                String voiceIdArray = cursor.getString(cursor
                        .getColumnIndex("voiceIdArray"));
                long voiceCount = cursor.getLong(cursor
                        .getColumnIndex("voiceCount"));
                long ownerId = cursor.getLong(cursor.getColumnIndex("ownerId"));
                instance.setCollectId(collectId);
                instance.setCollectName(collectName);
                instance.setUpdateTime(updateTime);
                instance.setVoiceIdArray(voiceIdArray);
                instance.setVoiceCount(voiceCount);
                instance.setOwnerId(ownerId);
                // Example: rows read as A (updateTime 30), the fixed-name folder (20), B (10) end
                // up as [fixed-name folder, A, B]; all other rows keep their time order.
                if (instance.getCollectName().equals("默认收藏夹")) {
                    list.add(0, instance);
                } else {
                    list.add(instance);
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 检查收藏夹是否存在<br>
     *
     * @param collectId
     * @param ownerId
     * @return
     */
    public boolean hasCollect(long ownerId, long collectId) {
        boolean isHas = false;
        mDatabase = mHelper.getReadableDatabase();
        String sql = "select * from collect where ownerId=? and collectId=?";
        Cursor cursor = mDatabase.rawQuery(sql,
                new String[]{String.valueOf(ownerId),
                        String.valueOf(collectId)});
        // True as soon as one matching row exists; the row's contents are not read.
        isHas = cursor.moveToNext();
        cursor.close();
        return isHas;
    }

    /**
     * 获取收藏夹的id<br>
     *
     * @param userId
     * @param collectName
     * @return
     */
    public long getCollectId(long userId, String collectName) {
        long collectId = 0;
        mDatabase = mHelper.getReadableDatabase();
        String sql = "select * from collect where ownerId=? and collectName=?";
        Cursor cursor = mDatabase
                .rawQuery(
                        sql,
                        new String[]{String.valueOf(userId), collectName});
        // Returns 0 when no folder has this name for the user, and the collectId of the last row
        // read when several share the name.
        while (cursor.moveToNext()) {
            collectId = cursor.getLong(cursor.getColumnIndex("collectId"));
        }
        cursor.close();
        return collectId;

    }

    /**
     * 获取收藏夹最新的更新时间<br>
     *
     * @param userId
     */
    public long getLastReqTime(long userId) {
        long lastTime = 0;
        try {
            mDatabase = mHelper.getReadableDatabase();
            // max over no rows still yields a single row, so moveToFirst needs no check; any
            // exception leaves lastTime at 0.
            String sql = "select max(updateTime) from collect where ownerId=?";
            Cursor cursor = mDatabase.rawQuery(sql,
                    new String[]{String.valueOf(userId)});
            cursor.moveToFirst();
            lastTime = cursor.getLong(0);
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastTime;
    }

    /**
     * 添加一条收藏夹
     *
     * @param instance
     */
    private void insert(Collect instance) {
        try {
            // hasCollect reassigns mDatabase to a readable handle, and the update or insert below
            // then runs on that handle.
            if (hasCollect(instance.getOwnerId(), instance.getCollectId()))// 已存在更新该收藏夹
            {
                // The update branch writes every column except collectCover, so a folder that
                // already exists keeps the cover it was first stored with.
                ContentValues values = new ContentValues();
                // 收藏夹数据表字段
                values.put("collectId", instance.getCollectId());
                values.put("collectName", instance.getCollectName());
                values.put("updateTime", instance.getUpdateTime());
                values.put("voiceIdArray", instance.getVoiceIdArray());
                values.put("voiceCount", instance.getVoiceCount());
                values.put("ownerId", instance.getOwnerId());
                mDatabase.update(TABLE_NAME,
                        values,
                        "ownerId=? and collectId=?",
                        new String[]{String.valueOf(instance.getOwnerId()),
                                String.valueOf(instance.getCollectId())});
            } else// 新增该收藏夹
            {
                ContentValues values = new ContentValues();
                // 收藏夹数据表字段
                values.put("collectId", instance.getCollectId());
                values.put("collectName", instance.getCollectName());
                values.put("collectCover", instance.getCollectCover());
                values.put("updateTime", instance.getUpdateTime());
                values.put("voiceIdArray", instance.getVoiceIdArray());
                values.put("voiceCount", instance.getVoiceCount());
                values.put("ownerId", instance.getOwnerId());
                // Only a new row gets collectCover from the Collect object.
                mDatabase.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
