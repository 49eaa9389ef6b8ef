/*
 * Keeps the voice entries of each user's favorite folders in the SQLite table collect_voice, one
 * row per ownerId, collectId and voiceId, alongside rows whose voiceId is zero or less and which
 * carry only a folder name. insertVoiceList replaces a row with a positive voiceId by deleting any
 * match first, and skips a name-only row when that folder name is already present for the owner.
 * Most counts and lists filter on voiceId>0 so that name-only rows stay out of them, while
 * getAllVoiceCount, getCollectNameList and getCollectUpdTime include them. Each method reassigns
 * the shared mDatabase field before its statement, and every method that touches the database
 * catches and prints any exception and returns its default value instead.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.CollectVoice;

import java.util.ArrayList;
import java.util.List;

public class CollectVoiceDao {

    private DBHelper mHelper;

    private static final String TABLE_NAME = "collect_voice";

    /**
     * Overwritten by every method, including the private hasVoice checks called in the middle of
     * insertVoiceList, so its value after any call is just the handle that call opened.
     */
    private SQLiteDatabase mDatabase;

    public CollectVoiceDao(Context context) {
        mHelper = new DBHelper(context);
    }

    /**
     * 添加一组音频
     *
     * @param list
     */
    public void insertVoiceList(List<CollectVoice> list) {
        // One try surrounds the whole loop, so an exception on one element prints and abandons the
        // remaining elements, while the rows already inserted stay.
        try {
            mDatabase = mHelper.getWritableDatabase();
            for (CollectVoice instance : list) {
                // A positive voiceId means a real voice: any row with the same owner, folder and
                // voice is deleted first, so the insert below replaces it rather than adding a
                // duplicate.
                if (instance.getVoiceId() > 0) {
                    // 如果已经存在，则删除，新增
                    if (hasVoice(instance.getOwnerId(),
                            instance.getCollectId(), instance.getVoiceId())) {
                        deleteVoice(instance.getOwnerId(),
                                instance.getCollectId(), instance.getVoiceId());
                    }
                } else// 无音频id时，同名收藏夹已存在则跳过
                {
                    // The name check matches any row with that folder name for the owner, real
                    // voice rows included, so a name-only row is written only for a folder name
                    // not yet present.
                    if (hasVoice(instance.getOwnerId(),
                            instance.getCollectName())) {
                        continue;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("voiceId", instance.getVoiceId());
                values.put("voiceName", instance.getVoiceName());
                values.put("voiceDesc", instance.getVoiceDesc());
                values.put("voicePath", instance.getVoicePath());
                values.put("voiceLength", instance.getVoiceLength());
                values.put("voicePic", instance.getVoicePic());
                values.put("playCount", instance.getPlayCount());
                values.put("collectTime", instance.getCollectTime());
                values.put("collectId", instance.getCollectId());
                values.put("collectName", instance.getCollectName());
                values.put("ownerId", instance.getOwnerId());
                values.put("updateTime", instance.getUpdateTime());
                values.put("avatar", instance.getAvatar());
                values.put("level", instance.getLevel());
                values.put("nickname", instance.getNickname());
                // Runs for every element not skipped above; with no transaction, each delete and
                // insert is committed separately.
                mDatabase.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地音频数量<br>
     *
     * @param ownerId
     * @return
     */
    public int getVoiceCount(long ownerId) {
        int count = 0;
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Counts only rows with a positive voiceId, so name-only folder rows are left out;
            // compare getAllVoiceCount, which counts them too.
            String sql = "select count(*) from collect_voice where ownerId=? and voiceId>0 ";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId)});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取本地音频数量<br>
     *
     * @param ownerId
     * @return
     */
    public int getAllVoiceCount(long ownerId) {
        int count = 0;
        try {
            mDatabase = mHelper.getReadableDatabase();
            // No voiceId filter, so name-only folder rows are counted along with real voices.
            String sql = "select count(*) from collect_voice where ownerId=?";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId)});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 删除音频<br>
     *
     * @param voiceId
     */
    public void deleteVoice(long ownerId, long voiceId) {
        try {
            mDatabase = mHelper.getWritableDatabase();
            // Not limited to one folder: the voice is removed from every folder of this owner.
            mDatabase.delete(TABLE_NAME, "ownerId=? and voiceId=?",
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(voiceId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一批音频<br>
     *
     * @param voiceIdList
     */
    public void deleteVoice(long ownerId, List<Long> voiceIdList) {
        // Each id is deleted in its own statement, and a failure on one id is printed inside the
        // single delete while the loop continues.
        for (Long voiceId : voiceIdList) {
            deleteVoice(ownerId, voiceId.longValue());
        }
    }

    /**
     * 删除指定收藏夹里面的一段音频<br>
     *
     * @param collectId
     * @param voiceId
     */
    public void deleteVoice(long ownerId, long collectId, long voiceId) {

        try {
            mDatabase = mHelper.getWritableDatabase();
            // Removes the voice only from the given folder; the same voice in other folders stays.
            mDatabase.delete(TABLE_NAME, "ownerId=? and collectId=? and voiceId=?",
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(collectId),
                            String.valueOf(voiceId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定收藏夹里面的一批音频<br>
     *
     * @param collectId
     * @param voiceIdList
     */
    public void deleteVoice(long ownerId, long collectId,
                            List<Long> voiceIdList) {
        // Same per-id deletes as the overload above, restricted to one folder.
        for (Long voiceId : voiceIdList) {
            deleteVoice(ownerId, collectId, voiceId.longValue());
        }
    }

    /**
     * 删除指定收藏夹下的所有音频<br>
     *
     * @param collectId
     */
    public void deleteCollectVoice(long ownerId, long collectId) {
        try {
            mDatabase = mHelper.getWritableDatabase();
            // Deletes both real voice rows and name-only rows of this folder, since voiceId is not
            // filtered.
            mDatabase.delete(TABLE_NAME, "ownerId=? and collectId=?",
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(collectId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新一段音频
     *
     * @param collectName
     */
    public void updateVoice(long ownerId, String collectName, String[] column,
                            String[] beUpdate) {
        try {
            mDatabase = mHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // column and beUpdate are paired by index; a shorter beUpdate throws, which the catch
            // prints, leaving nothing updated; values are stored as strings.
            for (int i = 0; i < column.length; i++) {
                values.put(column[i], beUpdate[i]);
            }
            // Rows are matched by folder name, not collectId, so every row of this owner carrying
            // that name is changed.
            mDatabase.update(TABLE_NAME,
                    values,
                    "ownerId=? and collectName=?",
                    new String[]{String.valueOf(ownerId), collectName});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取该用户所有音频，便于检测<br>
     *
     * @param ownerId
     * @return
     */
    public List<Long> selectVoiceIds(long ownerId) {
        List<Long> list = new ArrayList<Long>();
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Only positive voiceIds are returned, across all folders, so a voice kept in two
            // folders appears twice.
            String sql = "select (voiceId) from collect_voice where ownerId=? and voiceId>0 ";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId)});
            while (cursor.moveToNext()) {
                Long voiceId = cursor.getLong(cursor.getColumnIndex("voiceId"));
                list.add(voiceId);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定收藏夹音频列表<br>
     *
     * @param collectId
     * @param page
     * @param pageSize
     * @return
     */
    public List<CollectVoice> getVoiceList(long ownerId, long collectId,
                                           int page, int pageSize) {
        List<CollectVoice> list = new ArrayList<CollectVoice>();
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Pages are 1-based and ordered newest collectTime first; limit ?,? takes offset then
            // count, and name-only rows are filtered out.
            String sql = "select * from collect_voice where ownerId=? and collectId=? and voiceId>0 order by collectTime desc limit ?,?";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(collectId),
                            String.valueOf((page - 1) * pageSize),
                            String.valueOf(pageSize)});
            // Each row is copied column by column into a fresh CollectVoice; the loop body matches
            // the one in selectAllVoiceList.
            while (cursor.moveToNext()) {
                CollectVoice collectVoice = new CollectVoice();
                long voiceId = cursor.getLong(cursor.getColumnIndex("voiceId"));
                String voiceName = cursor.getString(cursor
                        .getColumnIndex("voiceName"));
                String voiceDesc = cursor.getString(cursor
                        .getColumnIndex("voiceDesc"));
                String voicePath = cursor.getString(cursor
                        .getColumnIndex("voicePath"));
                long voiceLength = cursor.getLong(cursor
                        .getColumnIndex("voiceLength"));
                String voicePic = cursor.getString(cursor
                        .getColumnIndex("voicePic"));
                long playCount = cursor.getLong(cursor
                        .getColumnIndex("playCount"));
                long collectTime = cursor.getLong(cursor
                        .getColumnIndex("collectTime"));
                long collectIdValue = cursor.getLong(cursor
                        .getColumnIndex("collectId"));
                String collectName = cursor.getString(cursor
                        .getColumnIndex("collectName"));
                long ownerIdValue = cursor.getLong(cursor.getColumnIndex("ownerId"));
                long updateTime = cursor.getLong(cursor
                        .getColumnIndex("updateTime"));
                long level = cursor.getLong(cursor.getColumnIndex("level"));
                String avatar = cursor.getString(cursor
                        .getColumnIndex("avatar"));
                String nickname = cursor.getString(cursor
                        .getColumnIndex("nickname"));

                collectVoice.setVoiceId(voiceId);
                collectVoice.setVoiceName(voiceName);
                collectVoice.setVoiceDesc(voiceDesc);
                collectVoice.setVoicePath(voicePath);
                collectVoice.setVoiceLength(voiceLength);
                collectVoice.setVoicePic(voicePic);
                collectVoice.setPlayCount(playCount);
                collectVoice.setCollectTime(collectTime);
                collectVoice.setCollectId(collectIdValue);
                collectVoice.setCollectName(collectName);
                collectVoice.setOwnerId(ownerIdValue);
                collectVoice.setUpdateTime(updateTime);
                collectVoice.setLevel(level);
                collectVoice.setAvatar(avatar);
                collectVoice.setNickname(nickname);
                list.add(collectVoice);
            }
            // On an exception the rows mapped so far are returned, possibly an empty list.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Pages through the owner's real voices across all folders, newest collectTime first, using
     * the same 1-based offset arithmetic as getVoiceList: page 2 with pageSize 10 skips 10 rows
     * and returns the next 10.
     */
    public List<CollectVoice> selectAllVoiceList(long ownerId, int page,
                                                 int pageSize) {
        List<CollectVoice> list = new ArrayList<CollectVoice>();
        try {
            mDatabase = mHelper.getReadableDatabase();
            String sql = "select * from collect_voice where ownerId=? and voiceId>0 order by collectTime desc limit ?,?";
            Cursor cursor = mDatabase
                    .rawQuery(
                            sql,
                            new String[]{String.valueOf(ownerId),
                                    String.valueOf((page - 1) * pageSize),
                                    String.valueOf(pageSize)});
            while (cursor.moveToNext()) {
                CollectVoice collectVoice = new CollectVoice();
                long voiceId = cursor.getLong(cursor.getColumnIndex("voiceId"));
                String voiceName = cursor.getString(cursor
                        .getColumnIndex("voiceName"));
                String voiceDesc = cursor.getString(cursor
                        .getColumnIndex("voiceDesc"));
                String voicePath = cursor.getString(cursor
                        .getColumnIndex("voicePath"));
                long voiceLength = cursor.getLong(cursor
                        .getColumnIndex("voiceLength"));
                String voicePic = cursor.getString(cursor
                        .getColumnIndex("voicePic"));
                long playCount = cursor.getLong(cursor
                        .getColumnIndex("playCount"));
                long collectTime = cursor.getLong(cursor
                        .getColumnIndex("collectTime"));
                long collectIdValue = cursor.getLong(cursor
                        .getColumnIndex("collectId"));
                String collectName = cursor.getString(cursor
                        .getColumnIndex("collectName"));
                long ownerIdValue = cursor.getLong(cursor.getColumnIndex("ownerId"));
                long updateTime = cursor.getLong(cursor
                        .getColumnIndex("updateTime"));
                long level = cursor.getLong(cursor.getColumnIndex("level"));
                String avatar = cursor.getString(cursor
                        .getColumnIndex("avatar"));
                String nickname = cursor.getString(cursor
                        .getColumnIndex("nickname"));

                collectVoice.setVoiceId(voiceId);
                collectVoice.setVoiceName(voiceName);
                collectVoice.setVoiceDesc(voiceDesc);
                collectVoice.setVoicePath(voicePath);
                collectVoice.setVoiceLength(voiceLength);
                collectVoice.setVoicePic(voicePic);
                collectVoice.setPlayCount(playCount);
                collectVoice.setCollectTime(collectTime);
                collectVoice.setCollectId(collectIdValue);
                collectVoice.setCollectName(collectName);
                collectVoice.setOwnerId(ownerIdValue);
                collectVoice.setUpdateTime(updateTime);
                collectVoice.setLevel(level);
                collectVoice.setAvatar(avatar);
                collectVoice.setNickname(nickname);
                list.add(collectVoice);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 检查是否存在该段音频
     *
     * @param collectId
     * @param voiceId
     * @return
     */
    private boolean hasVoice(long ownerId, long collectId, long voiceId) {
        boolean isHas = false;
        try {
            mDatabase = mHelper.getReadableDatabase();
            String sql = "select * from collect_voice where ownerId=? and collectId=? and voiceId=?";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(collectId),
                            String.valueOf(voiceId)});
            // True when at least one row matches all three keys; used by insertVoiceList to decide
            // whether to delete before inserting.
            isHas = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHas;
    }

    /**
     * 检查是否存在该收藏夹名称的音频
     *
     * @param collectName
     * @return
     */
    private boolean hasVoice(long ownerId, String collectName) {
        boolean isHas = false;
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Matches any row with this folder name for the owner, whatever its voiceId or
            // collectId.
            String sql = "select * from collect_voice where ownerId=? and collectName=?";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId),
                            collectName});

            isHas = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHas;
    }

    /**
     * 检查是否存在该段音频
     *
     * @param voiceId
     * @return
     */
    public boolean hasVoice(long ownerId, long voiceId) {
        boolean isHas = false;
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Checks across all folders of the owner, so it is true if the voice is stored in any
            // of them.
            String sql = "select * from collect_voice where ownerId=? and voiceId=?";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(voiceId)});
            isHas = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHas;
    }


    /**
     * 获取所有音频的收藏夹名称<br>
     *
     * @return
     */
    public List<String> getCollectNameList(long ownerId) {
        List<String> list = new ArrayList<String>();
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Grouping on collectName yields each distinct folder name once, including names that
            // appear only on name-only rows.
            String sql = "select collectName from collect_voice where ownerId=? group by collectName";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId)});
            while (cursor.moveToNext()) {
                String collectName = cursor.getString(cursor
                        .getColumnIndex("collectName"));
                list.add(collectName);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定收藏夹的音频数量<br>
     *
     * @param ownerId
     * @param collectId
     * @return
     */
    public int getCollectVoiceCount(long ownerId, long collectId) {
        int count = 0;
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Counts rows in collect_voice rather than reading a stored count, and leaves out
            // name-only rows.
            String sql = "select count(*) from collect_voice where ownerId=? and collectId=? and voiceId>0";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(collectId)});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取收藏夹的最新修改时间<br>
     *
     * @param ownerId
     * @return
     */
    public long getCollectUpdTime(long ownerId, long collectId) {
        long lastTime = 0;
        try {
            mDatabase = mHelper.getReadableDatabase();
            // No voiceId filter, so a name-only row's collectTime can also be the maximum; the
            // result is meant as the updTime argument of getCollectCover.
            String sql = "select max(collectTime) from collect_voice where ownerId=? and collectId=?";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(collectId)});
            cursor.moveToFirst();
            lastTime = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastTime;
    }

    /**
     * 获取收藏夹的封面<br>
     *
     * @return
     */
    public String getCollectCover(long ownerId, long collectId, long updTime) {
        String url = "";
        try {
            mDatabase = mHelper.getReadableDatabase();
            // Finds the rows whose collectTime equals the given time, normally the value from
            // getCollectUpdTime, and uses their voicePic.
            String sql = "select voicePic from collect_voice where ownerId=? and collectId=? and collectTime=?";
            Cursor cursor = mDatabase.rawQuery(
                    sql,
                    new String[]{String.valueOf(ownerId),
                            String.valueOf(collectId), String.valueOf(updTime)});
            // If several rows share that collectTime, the last one read wins; with no match the
            // empty string is returned.
            while (cursor.moveToNext()) {
                url = cursor.getString(cursor.getColumnIndex("voicePic"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
