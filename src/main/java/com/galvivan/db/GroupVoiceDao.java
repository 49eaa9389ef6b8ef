/*
 * Caches group voice posts in the group_voice table through one shared instance whose public
 * methods are all synchronized on it. insert flattens each Audio into a row, first deleting any
 * row with the same voiceId, ownerId and groupId, so inserting again replaces it. selectVoiceList
 * rebuilds Audio objects one page at a time, newest shareTime first. Some fields change form on
 * the way in and back on the way out: the picture list becomes one comma-joined string, likeState
 * becomes 1 or 0, and publicState is inverted. Most methods catch and print failures, but both
 * delete overloads let exceptions reach the caller.
 */
package com.galvivan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.bean.Audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupVoiceDao {
    private  static GroupVoiceDao voiceDao;
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "group_voice";

    private GroupVoiceDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Only the first call's context builds the helper; context arguments on later calls are
     * ignored.
     */
    public synchronized static GroupVoiceDao getInstance(Context context) {
        if (voiceDao == null) {
            voiceDao=new GroupVoiceDao(context);
        }
        return voiceDao;
    }

    /**
     * Every row takes its ownerId from the argument, not from the Audio. No transaction wraps the
     * loop, so an exception stops insertion and keeps the rows already written.
     */
    public synchronized void insert(List<Audio> audios, long ownerId) {
        database = helper.getWritableDatabase();
        try {
            for (Audio audio : audios) {
                String voiceId = audio.getVoiceId() + "";
                // Despite its name, voiceIdStr holds the owner id, and it is passed where
                // selectVoiceById and delete match ownerId.
                String voiceIdStr = ownerId + "";
                String groupId = audio.getGroupId() + "";
                // If a row with the same voice, owner and group already exists, it is removed so
                // the insert below replaces it.
                if (selectVoiceById(voiceId, voiceIdStr, groupId)) {
                    delete(voiceId, voiceIdStr, groupId);
                }
                ContentValues values = new ContentValues();
                values.put("ownerId", (int) ownerId);
                values.put("groupId", (int) audio.getGroupId());
                values.put("userId", (int) audio.getUserId());
                values.put("nickname", audio.getNickname());
                values.put("avatar", audio.getAvatar());
                values.put("level", (int) audio.getLevel());
                values.put("voiceId", (int) audio.getVoiceId());
                values.put("voiceName", audio.getVoiceName());
                values.put("voiceLength", (int) audio.getVoiceLength());
                // Joins smallPic with commas and no trailing comma, so [a, b, c] becomes a,b,c. A
                // null or empty list becomes the empty string, which selectVoiceList reads back as
                // an empty list.
                StringBuilder builder = new StringBuilder();
                if (audio.getSmallPic() != null && audio.getSmallPic().size() > 0) {
                    for (int i = 0; i < audio.getSmallPic().size(); i++) {
                        builder.append(audio.getSmallPic().get(i));
                        if (i < audio.getSmallPic().size() - 1) {
                            builder.append(",");
                        }
                    }
                }
                values.put("voicePic", builder.toString());
                values.put("commentCount", (int) audio.getCommentCount());
                values.put("forwardCount", (int) audio.getForwardCount());
                values.put("likeCount", (int) audio.getLikeCount());
                values.put("playCount", (int) audio.getPlayCount());
                values.put("voiceDesc", audio.getVoiceDesc());
                values.put("voiceSize", (int) audio.getVoiceSize());
                // likeState is stored as 1 for liked and 0 otherwise; selectVoiceList treats only
                // 1 as liked.
                values.put("likeState", audio.isLikeState() ? 1 : 0);
                // releaseTime is stored in the shareTime column, which orders the pages in
                // selectVoiceList.
                values.put("shareTime", (int) audio.getReleaseTime());
                // publicState is inverted: a public audio stores 0 and a private one stores 1.
                // selectVoiceList maps 0 back to public.
                values.put("publicState", audio.isPublic() ? 0 : 1);
                values.put("voicePath", audio.getVoicePath());
                values.put("forwardUserId", (int) audio.getForwardUserId());
                values.put("forwardNickname", audio.getForwardNickname());
                values.put("forwardAvatar", audio.getForwardAvatar());
                values.put("forwardLevel", (int) audio.getForwardLevel());
                values.put("forwardComment", audio.getForwardComment());
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second parameter is matched against ownerId despite its name. Exceptions here are not
     * caught and reach the caller.
     */
    public synchronized void delete(String voiceId, String userId, String groupId) {
        database = helper.getWritableDatabase();

        database.delete(tableName, "voiceId=? and ownerId=? and groupId=?", new String[]{voiceId, userId, groupId});
    }
    /**
     * Matches on voiceId alone, so the voice is removed from every group and owner at once.
     * Exceptions are not caught.
     */
    public synchronized void delete(String voiceId) {
        database = helper.getWritableDatabase();

        database.delete(tableName, "voiceId=?", new String[]{voiceId});
    }
    /**
     * Arguments come as groupId then userId, and userId is matched against ownerId.
     */
    public synchronized void deleteAll(String groupId,String userId) {
        database = helper.getWritableDatabase();
        try {
            database.delete(tableName, "groupId=? and ownerId=?", new String[]{groupId, userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * updItems holds column names and beUpdItems the new values at the same index, stored as
     * strings. If beUpdItems is shorter, the index error is caught before update runs, so nothing
     * changes. The long ids are turned into strings to bind them.
     */
    public synchronized void updateValues(String[] updItems, String[] beUpdItems, long groupId, long ownerId, long voiceId) {
        database = helper.getWritableDatabase();
        ContentValues values;
        try {
            values = new ContentValues();
            for (int i = 0; i < updItems.length; i++) {
                values.put(updItems[i], beUpdItems[i]);
            }
            database.update(tableName, values, "groupId=? and ownerId=? and voiceId=?", new String[]{groupId + "", ownerId + "", voiceId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * voiceIdStr is matched against ownerId. Any failure returns false, so insert then inserts
     * without deleting first.
     */
    private synchronized boolean selectVoiceById(String voiceId, String voiceIdStr, String groupId) {
        database = helper.getReadableDatabase();
        Cursor cursor;
        boolean hasVoiceId = false;
        try {
            cursor = database.rawQuery("select * from group_voice where voiceId=? and ownerId=? and groupId=?", new String[]{voiceId, voiceIdStr, groupId});
            if (cursor.moveToNext()) {
                hasVoiceId = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasVoiceId;
    }

    /**
     * currentPage counts from 1: with pageSize 20, page 1 gives offset 0 and page 3 gives offset
     * 40. The int page values are concatenated into the SQL, while the ids are bound as arguments.
     */
    public synchronized List<Audio> selectVoiceList(String ownerId,String groupId, int currentPage, int pageSize) {
        List<Audio> list = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor;
        try {
            int startNum = (currentPage - 1) * pageSize;
            cursor = database.rawQuery("select * from group_voice where ownerId=? and groupId=? order by shareTime desc limit " + pageSize + " offset " + startNum, new String[]{ownerId,groupId});
            while (cursor.moveToNext()) {
                Audio audio = new Audio();
                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                long groupId1 = cursor.getLong(cursor.getColumnIndex("groupId"));
                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                long voiceId = cursor.getLong(cursor.getColumnIndex("voiceId"));
                String voiceName = cursor.getString(cursor.getColumnIndex("voiceName"));
                int voiceLength = cursor.getInt(cursor.getColumnIndex("voiceLength"));
                List<String> picList = new ArrayList<>();
                String voicePic = cursor.getString(cursor.getColumnIndex("voicePic"));
                // An empty string means no pictures. Otherwise splitting on commas undoes the join
                // in insert, so a,b becomes [a, b].
                if (voicePic.length() > 0) {
                    String[] strArray = voicePic.split(",");
                    Collections.addAll(picList, strArray);
                }
                int commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
                int forwardCount = cursor.getInt(cursor.getColumnIndex("forwardCount"));
                int likeCount = cursor.getInt(cursor.getColumnIndex("likeCount"));
                int playCount = cursor.getInt(cursor.getColumnIndex("playCount"));
                String voiceDesc = cursor.getString(cursor.getColumnIndex("voiceDesc"));
                int voiceSize = cursor.getInt(cursor.getColumnIndex("voiceSize"));
                boolean likeState = cursor.getInt(cursor.getColumnIndex("likeState")) == 1;
                // shareTime and forwardUserId are read with getInt and widened to long, matching
                // the int values insert stored.
                long shareTime = cursor.getInt(cursor.getColumnIndex("shareTime"));
                // Reverses the inversion in insert: a stored 0 means public.
                boolean publicState = cursor.getInt(cursor.getColumnIndex("publicState")) == 0;
                String voicePath = cursor.getString(cursor.getColumnIndex("voicePath"));
                long forwardUserId = cursor.getInt(cursor.getColumnIndex("forwardUserId"));
                String forwardNickname = cursor.getString(cursor.getColumnIndex("forwardNickname"));
                String forwardAvatar = cursor.getString(cursor.getColumnIndex("forwardAvatar"));
                int forwardLevel = cursor.getInt(cursor.getColumnIndex("forwardLevel"));
                String forwardComment = cursor.getString(cursor.getColumnIndex("forwardComment"));
                audio.setUserId(userId);
                audio.setGroupId(groupId1);
                audio.setNickname(nickname);
                audio.setAvatar(avatar);
                audio.setLevel(level);
                audio.setVoiceId(voiceId);
                audio.setVoiceName(voiceName);
                audio.setVoiceLength(voiceLength);
                // The same picList object, built from the stored smallPic string, is passed to
                // both the large and small picture setters.
                audio.setLargePic(picList);
                audio.setSmallPic(picList);
                audio.setCommentCount(commentCount);
                audio.setForwardCount(forwardCount);
                audio.setLikeCount(likeCount);
                audio.setPlayCount(playCount);
                audio.setVoiceDesc(voiceDesc);
                audio.setVoiceSize(voiceSize);
                audio.setLikeState(likeState);
                audio.setReleaseTime(shareTime);
                audio.setPublic(publicState);
                audio.setVoicePath(voicePath);
                audio.setForwardUserId(forwardUserId);
                audio.setForwardNickname(forwardNickname);
                audio.setForwardAvatar(forwardAvatar);
                audio.setForwardLevel(forwardLevel);
                audio.setForwardComment(forwardComment);
                // Every audio built here gets the same page name, whatever group it comes from.
                audio.setFormPageName("voiceListFragment");
                list.add(audio);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Collects each stored voiceId for the group and owner. The query has no order by, so the list
     * order is not specified.
     */
    public synchronized List<Long> getIdArray(String groupId, String ownerId) {
        List<Long> list = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery("select * from group_voice where groupId=? and ownerId=?", new String[]{groupId, ownerId});
            while (cursor.moveToNext()) {
                long voiceId = cursor.getLong(cursor.getColumnIndex("voiceId"));
                list.add(voiceId);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
