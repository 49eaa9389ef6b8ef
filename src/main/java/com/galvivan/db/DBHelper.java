/*
 * Creates and migrates the app's SQLite file, 1shuo.db, at schema version 13. onCreate builds
 * every table for a fresh install: user, audio, download, search, cache and free-flow tables
 * directly, then the message, group, friend, voice and album tables through execSQLMessage.
 * onUpgrade starts at the stored version and relies on switch fall-through, so each case also runs
 * the cases below it until a break. Versions 1 to 7 end by calling execSQLMessage, whose tables
 * already carry the newest columns, and stop there; version 8 onward patches existing tables one
 * step at a time. ConsumerDao reads and writes the user table through this helper.
 */
package com.galvivan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper compares the version stored in the file with the one given below and calls
 * onCreate or onUpgrade the first time a database is opened.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // The null factory selects the default cursor. Raising 13 makes every existing install run
        // onUpgrade with its stored version, so a new case must be added there and the same change
        // put into onCreate or execSQLMessage for fresh installs.
        super(context, "1shuo.db", null, 13);
    }

    /**
     * Runs only for a file with no schema yet. Plain create table, without if not exists, throws
     * when the table is already present, so each table may be created only once along any one
     * path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns match what ConsumerDao writes and reads; the autoincrement _id is what its
        // latest-user query orders by, and isNeedLogin is the one column that insert leaves empty.
        db.execSQL("create table user("//用户表
                + "_id integer primary key autoincrement,"
                + "userId integer,userName text,loginType text,nickname text,password text,"
                + "avatar text,level integer,sex integer,signature text,profile text,"
                + "bindMobile text,bindWeixin text,bindQQ text,bindEmail text,"
                + "voiceCount integer,followCount integer,followerCount integer,friendCount integer,"
                + "albumCount integer,groupIdArray text,subscribeAlbumIdArray text,recommendAlbumIdArray text,"
                + "friendUserIdArray text,attentionUserIdArray text,releaseVoiceIdArray text,"
                + "collectVoiceIdArray text,collectIdArray text,updateTime integer,"
                + "isNeedLogin integer)");
        // Every column here, counts and lengths included, is declared text, so values come back as
        // strings and compare and sort as strings.
        db.execSQL("create table audio("//音频表,记录播放时间
                + "_id integer primary key autoincrement,forwardUserId text,voice_id text,voice_name text,voice_path text,voice_length text,"
                + "play_count text,forward_count text,like_count text,comment_count text,avatar text,"
                + "user_id text,nickname text,voice_size text,privacy text,"
                + "rf_group_name text,level text,audioImage text,album_id text,playedTime text)");
        // cm_user_id at the end is the column that upgrades from version 5 or lower add with alter
        // table, so fresh and upgraded copies end with the same columns.
        db.execSQL("create table downloadaudio("//文件下载表,下载的时候使用
                + "_id integer primary key autoincrement,"
                + "album_id text,"
                + "downtime text,"
                + "totalsize text,"
                + "finishdown text,"
                + "state text,"
                + "savepath text,"
                + "rf_id text,"
                + "rf_user_id text,"
                + "rf_type text,"
                + "rf_time text,"
                + "voice_id text,"
                + "voice_name text,"
                + "voice_path text,"
                + "voice_length text,"
                + "play_count text,"
                + "forward_count text,"
                + "like_count text,"
                + "comment_count text,"
                + "avatar text,"
                + "user_id text,"
                + "nickname text,"
                + "z_nickname text,"
                + "voice_size text,"
                + "form_type text,"
                + "group_id text,"
                + "privacy text,cm_user_id text)");
        // album_id links to downloadaudio's album_id by value only; no foreign key or index is
        // declared between them.
        db.execSQL("create table downloadalbum("//专辑下载表
                + "_id integer primary key autoincrement,"
                + "album_id text,"
                + "album_name text,"
                + "downloaded_num text,"
                + "album_cover text,"
                + "album_state text,cm_user_id text)");
        // Nothing makes keyword unique, so the same keyword can be stored more than once.
        db.execSQL("create table searchkeyword("//搜索表
                + "_id integer primary key autoincrement,keyword text,cm_user_id text)");
        // Holds json text next to a url and a time string; url has no unique constraint or index.
        db.execSQL("create table commonjson("//通用JSON表
                + "_id integer primary key autoincrement,"
                + "url text,"
                + "json text,"
                + "time text)");
        // The column named blob is declared text, so SQLite gives it text affinity. The same
        // statement appears in the upgrade path for versions 1 to 4 and must stay identical.
        db.execSQL("create table commonbold("//逻辑信息_二进制组表
                + "_id integer primary key autoincrement,"
                + "messagetype text,"
                + "blob text,"
                + "time text,"
                + "blobid text)");
        // Also created by upgrades from versions 1 to 5; its column list must stay in step with
        // both copies in onUpgrade.
        db.execSQL("create table freeflow("
                + "_id integer primary key autoincrement,"
                + "type text,"
                + "cellPhone text,"
                + "state text,"
                + "duetime text)");

        // Called last so a fresh schema also contains every table that upgrades from versions 1 to
        // 7 receive from the same method.
        execSQLMessage(db);
    }

    /**
     * oldVersion is the version stored in the file. Cases share code by falling through; only the
     * case 6 and 7 block and case 12 end with break, so a stored 3 and a stored 9 follow very
     * different routes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            // Versions 1 to 4: add commonbold and freeflow, rebuild audio, add cm_user_id to three
            // tables, then fall into case 5 and on to case 7.
            case 1:
            case 2:
            case 3:
            case 4:
                db.execSQL("create table commonbold("//逻辑信息_二进制组表
                        + "_id integer primary key autoincrement,"
                        + "messagetype text,"
                        + "blob text,"
                        + "time text,"
                        + "blobid text)");
                // Dropping audio discards its stored rows; recreating it gives the current column
                // list in one step instead of several alters.
                db.execSQL("drop table audio");
                db.execSQL("create table audio("//音频表,记录播放时间
                        + "_id integer primary key autoincrement,forwardUserId text,voice_id text,voice_name text,voice_path text,voice_length text,"
                        + "play_count text,forward_count text,like_count text,comment_count text,avatar text,"
                        + "user_id text,nickname text,voice_size text,privacy text,"
                        + "rf_group_name text,level text,audioImage text,album_id text,playedTime text)");

                db.execSQL("create table freeflow("
                        + "_id integer primary key autoincrement,"
                        + "type text,"
                        + "cellPhone text,"
                        + "state text,"
                        + "duetime text)");

                // alter table add keeps existing rows and fills the new column with NULL for each
                // of them.
                db.execSQL("alter table downloadaudio add cm_user_id text null");
                db.execSQL("alter table downloadalbum add cm_user_id text null");
                db.execSQL("alter table searchkeyword add cm_user_id text null");
            case 5:
                // Needed because versions 1 to 4 fall through here after already creating freeflow
                // and the cm_user_id columns; running them again would throw on the existing table
                // or column. Only a stored 5 runs this block.
                if (oldVersion == 5) {
                    db.execSQL("create table freeflow("
                            + "_id integer primary key autoincrement,"
                            + "type text,"
                            + "cellPhone text,"
                            + "state text,"
                            + "duetime text)");

                    db.execSQL("alter table downloadaudio add cm_user_id text null");
                    db.execSQL("alter table downloadalbum add cm_user_id text null");
                    db.execSQL("alter table searchkeyword add cm_user_id text null");
                }
            // Versions 1 to 7 all end here. user and the execSQLMessage tables are created with
            // their newest columns, so the break skips the alters from case 8 on, which would add
            // columns that already exist. Example: from version 3 the steps are commonbold, audio,
            // freeflow, cm_user_id, then these tables, then stop.
            case 6:
            case 7:
                db.execSQL("create table user("
                        + "_id integer primary key autoincrement,"
                        + "userId integer,userName text,loginType text,nickname text,password text,"
                        + "avatar text,level integer,sex integer,signature text,profile text,"
                        + "bindMobile text,bindWeixin text,bindQQ text,bindEmail text,"
                        + "voiceCount integer,followCount integer,followerCount integer,friendCount integer,"
                        + "albumCount integer,groupIdArray text,subscribeAlbumIdArray text,recommendAlbumIdArray text,"
                        + "friendUserIdArray text,attentionUserIdArray text,releaseVoiceIdArray text,collectVoiceIdArray text,collectIdArray text,"
                        + "updateTime integer,isNeedLogin integer)");
                execSQLMessage(db);
                break;
            // Every lower version breaks above, so this case is entered only with oldVersion 8.
            case 8:
                if (oldVersion < 8) {
                    db.execSQL("create table user("
                            + "_id integer primary key autoincrement,"
                            + "userId integer,userName text,loginType text,nickname text,password text,"
                            + "avatar text,level integer,sex integer,signature text,profile text,"
                            + "bindMobile text,bindWeixin text,bindQQ text,bindEmail text,"
                            + "voiceCount integer,followCount integer,followerCount integer,friendCount integer,"
                            + "albumCount integer,groupIdArray text,subscribeAlbumIdArray text,recommendAlbumIdArray text,"
                            + "friendUserIdArray text,attentionUserIdArray text,releaseVoiceIdArray text,"
                            + "collectVoiceIdArray text,collectIdArray text,updateTime integer,"
                            + "isNeedLogin integer)");
                    execSQLMessage(db);
                } else if (oldVersion == 8) {
                    db.execSQL("alter table user add column collectIdArray text");
                    db.execSQL("alter table collect_voice add column collectId integer");
                    db.execSQL("alter table cache_controller add column collectId integer");

                    db.execSQL("alter table _group add newMessage integer");
                    db.execSQL("alter table subscribe_album add ownerId integer");
                    // collect is dropped and recreated rather than altered, so its version-8 rows
                    // are lost and it takes the full column list that execSQLMessage also uses.
                    db.execSQL("drop table collect");
                    db.execSQL("create table collect("
                            + "_id integer primary key autoincrement,collectId integer,collectName text,collectCover text,"
                            + "updateTime integer,voiceIdArray text,voiceCount integer,ownerId integer)");
                }
            // From here each case adds one step and falls into the next: a stored 9 runs the steps
            // for 9, 10, 11 and 12, a stored 11 runs only 11 and 12.
            case 9:
                // friend gains friendTime, which execSQLMessage already declares for fresh tables.
                db.execSQL("alter table friend add column friendTime integer");
            case 10:
                // subscribe_album gains clickTime, matching its fresh definition.
                db.execSQL("alter table subscribe_album add column clickTime integer");
            case 11:
                // cache_controller gains serialNum, and the four hwgroup tables are created;
                // execSQLMessage creates the same tables and columns for fresh installs, so the
                // two copies must match.
                db.execSQL("alter table cache_controller add column serialNum text");

                // Same columns as _group except that serialNum text takes the place of groupId
                // integer.
                db.execSQL("create table hwgroup("
                        + "_id integer primary key autoincrement,"
                        + "ownerId integer,serialNum text,groupName text,masterId integer,"
                        + "masterName text,masterAvatar text,groupImage text,groupType integer,"
                        + "memberCount integer,soundCount integer,isJoinAudit integer,memberUserId text,"
                        + "groupVoiceId text,groupDiscussId text,joinTime text,createTime text,"
                        + "groupDesc text,updateTime text,newMessage integer)");

                // Mirrors group_member with serialNum text in place of groupId integer.
                db.execSQL("create table hwgroup_member("
                        + "_id integer primary key autoincrement,serialNum text,ownerId integer,"
                        + "userId integer,position integer,nickname text,"
                        + "avatar text,level integer,updateTime bigint)");

                // Mirrors group_voice with serialNum in place of groupId, plus downloadStatus and
                // isCustom.
                db.execSQL("create table hwgroup_voice("
                        + "_id integer primary key autoincrement,"
                        + "ownerId integer,serialNum text,userId integer,nickname text,avatar text,level integer,"
                        + "voiceId integer,voiceName text,voiceLength integer,voicePic text,commentCount integer,forwardCount integer,"
                        + "likeCount integer,playCount integer,voiceDesc text,voiceSize integer,"
                        + "likeState integer,shareTime integer,publicState integer,voicePath text,"
                        + "forwardUserId integer,forwardNickname text,forwardAvatar text,forwardLevel integer,forwardComment text,downloadStatus integer,isCustom integer)");

                // Mirrors discuss with serialNum text in place of groupId integer.
                db.execSQL("create table hwgroup_discuss("
                        + "_id integer primary key autoincrement,ownerId integer,discussId integer,serialNum text,"
                        + "userId integer,discussType integer,discussString text,discussContentLength integer,"
                        + "discussTime integer,readState integer,updateTime integer)");
            // Final step, reached from any stored 8 to 12: collect_voice gains avatar, level and
            // nickname, which execSQLMessage already declares.
            case 12:
                db.execSQL("alter table collect_voice add column avatar text");
                db.execSQL("alter table collect_voice add column level integer");
                db.execSQL("alter table collect_voice add column nickname text");
                break;
            // Any other stored value changes nothing.
            default:
                break;
        }
    }

    /**
     * Shared by onCreate and the upgrades from versions 1 to 7. Because it uses plain create
     * table, running it on a database that already has any of these tables throws at that table.
     */
    private void execSQLMessage(SQLiteDatabase db) {
        // Every column, ids and times included, is text, so ids here compare as strings.
        db.execSQL("create table friend_request("//好友请求表
                + "_id integer primary key autoincrement,fromUserId text,status text,fromNickName text,fromAvatar text,fromLevel text,"
                + "requestTime text,toUserId text,message text,ownId text,"
                + "updateTime text)");
        // All columns are text, matching friend_request in how ids and times are stored.
        db.execSQL("create table relate_me("//与我相关表
                + "_id integer primary key autoincrement,noticeType text,fromUserId text,fromNickName text,fromAvatar text,fromLevel text,"
                + "voiceId text,voiceName text,voicePic text,toUserId text,toNickName text,"
                + "commentId text,commentType text,commentLength text,createTime text,commentContent text,"
                + "replyId text,replyType text,replyLength text,replyContent text,"
                + "replyCreateTime text,lastReplyId text,lastReplyLength text,lastReplyContent text,"
                + "lastCreateTime text,fId text,middleUserId text,middleNickName text,middleAvatar text,"
                + "middleLevel text,ownId text ,updateTime text)");
        // status, like every other column here, is stored as text.
        db.execSQL("create table system_notice("//系统通知表
                + "_id integer primary key autoincrement,noticeId text,messageType text,"
                + "relId text,releaseTime text,title text,content text,linkAdress text,"
                + "status text,ownId text,updateTime text)");
        // unreadcount and level are the only integer columns; the rest are text.
        db.execSQL("create table radio_notice("//消息通知表
                + "_id integer primary key autoincrement,userId text,status text,releaseTime text ,voiceId text,voiceName text"
                + ",ownId text,updateTime text,unreadcount integer"
                + ",nickname text,avatar text,level integer)");
        // status is integer while ids, flags and times such as isRead and sendTime are text.
        db.execSQL("create table dialogue("//消息对话列表
                + "_id integer primary key autoincrement,fromUserId text,toUserId text ,dialogueId text,dialogueType text "
                + ",dialogueContent text,dialogueContentLength text,voiceId text,voiceName text"
                + ",voicePic text,voicePath text,sendTime text"
                + ",receiveTime text,isRead text,readTime text,ownId text"
                + ",updateTime text,sessionId text,status integer)");
        // Unlike dialogue, toUserId and ownerId here are integers, so joining the two tables
        // compares integer with text values.
        db.execSQL("create table dialogue_list("//消息对话用户列表
                + "_id integer primary key autoincrement,toUserId integer,nickname text,avatar text,level integer,"
                + "ownerId integer,unreadCount integer,message text,messageTime text)");
        // collectId and serialNum are also added by alter in the version-8 and version-11
        // upgrades, so upgraded and fresh tables end with the same columns.
        db.execSQL("create table cache_controller("//缓存控制表
                + "_id integer primary key autoincrement,Table_Name text,Interval integer,Update_Time text,groupId integer,collectId integer,"
                + "serialNum text,ownerId integer,Remarks text)");
        // newMessage is also added by the version-8 upgrade's alter table on _group.
        db.execSQL("create table _group("//群组
                + "_id integer primary key autoincrement,ownerId integer,groupId integer,groupName text,masterId integer,"
                + "masterName text,masterAvatar text,groupImage text,groupType integer,"
                + "memberCount integer,soundCount integer,isJoinAudit integer,memberUserId text,"
                + "groupVoiceId text,groupDiscussId text,joinTime text,createTime text,"
                + "groupDesc text,updateTime text,newMessage integer)");
        // Rows are tied to a group through groupId; the hwgroup_voice table below uses serialNum
        // instead.
        db.execSQL("create table group_voice("//群语音
                + "_id integer primary key autoincrement,"
                + "ownerId integer,groupId integer,"
                + "userId integer,nickname text,avatar text,level integer,"
                + "voiceId integer,voiceName text,voiceLength integer,voicePic text,commentCount integer,forwardCount integer,"
                + "likeCount integer,playCount integer,voiceDesc text,voiceSize integer,"
                + "likeState integer,shareTime integer,publicState integer,voicePath text,"
                + "forwardUserId integer,forwardNickname text,forwardAvatar text,forwardLevel integer,forwardComment text)");
        db.execSQL("create table discuss("//群讨论
                + "_id integer primary key autoincrement,ownerId integer,discussId integer,groupId integer,"
                + "userId integer,discussType integer,discussString text,discussContentLength integer,"
                + "discussTime integer,readState integer,updateTime integer)");
        db.execSQL("create table group_member("//群成员
                + "_id integer primary key autoincrement,groupId integer,ownerId integer,"
                + "userId integer,position integer,nickname text,"
                + "avatar text,level integer,updateTime bigint)");
        // friendTime is the column the version-9 upgrade adds with alter table.
        db.execSQL("create table friend("//好友
                + "_id integer primary key autoincrement,userId integer,nickname text,avatar text,"
                + "level integer,signature text,commonFriendCount integer,"
                + "friendState integer,followState integer,ownerId integer,"
                + "updateTime integer,friendTime integer)");
        db.execSQL("create table attention("//关注
                + "_id integer primary key autoincrement,userId integer,nickname text,"
                + "avatar text,level integer,signature text,"
                + "followState integer,ownerId integer,updateTime integer)");
        db.execSQL("create table release_voice("//已发表语音
                + "_id integer primary key autoincrement,userId integer,nickname text,"
                + "avatar text,level integer,voiceId integer,"
                + "voiceName text,voiceDesc text,voicePath text,voiceLength integer,voiceSize integer,voicePic text,largeVoicePic text,"
                + "playCount integer,forwardCount integer,likeCount integer,"
                + "commentCount integer,forwardUserId integer,forwardNickname text,"
                + "forwardLevel integer,forwardAvatar text,forwardComment text,"
                + "releaseTime integer,likeState integer,publicState integer,ownerId integer,updateTime integer)");
        // collectId, avatar, level and nickname here are the columns the version-8 and version-12
        // upgrades add with alter table.
        db.execSQL("create table collect_voice("//收藏语音
                + "_id integer primary key autoincrement,collectId integer,voiceId integer,"
                + "voiceName text,voiceDesc text,voicePath text,"
                + "voiceLength integer,voicePic text,playCount integer,"
                + "collectTime integer,collectName text,ownerId integer,updateTime integer,avatar text,level integer,nickname text)");
        // Must match the table that the version-8 upgrade drops and recreates.
        db.execSQL("create table collect("//收藏夹
                + "_id integer primary key autoincrement,collectId integer,collectName text,collectCover text,"
                + "updateTime integer,voiceIdArray text,voiceCount integer,ownerId integer)");
        db.execSQL("create table download_voice("//下载声音
                + "_id integer primary key autoincrement,rfId integer,rfUserId integer,rftime integer,userId integer,nickname text,"
                + "avatar text,level integer,voiceId integer,voiceName text,voiceDesc text,voicePath text,"
                + "voiceLength integer,voiceSize integer,voicePic text,playCount integer,forwardCount integer,likeCount integer,commentCount integer,"
                + "ownerId integer,updateTime integer)");
        db.execSQL("create table draft_voice("//草稿声音
                + "_id integer primary key autoincrement,voiceName text,voiceDesc text,"
                + "voicePath text,voiceLength integer,voiceSize integer,"
                + "voicePic text,releaseTime integer,syncState integer,"
                + "ownerId integer,updateTime integer)");
        // ownerId and clickTime here are the columns the version-8 and version-10 upgrades add
        // with alter table.
        db.execSQL("create table subscribe_album("//订阅专辑
                + "_id integer primary key autoincrement,ownerId integer,album_id integer,albumCover text,albumName text,createTime text,albumDesc text,"
                + "userId integer,nickname text,avatar text,"
                + "level integer,albumVoiceCount integer,albumType integer,"
                + "subscribeCount integer,updateVoiceCount integer,isSubscribe integer,"
                + "albumVoiceIdArray text,updateTime integer,clickTime integer)");
        // Same columns as subscribe_album minus ownerId and clickTime.
        db.execSQL("create table recommend_album("//推荐专辑
                + "_id integer primary key autoincrement,album_id integer,albumCover text,albumName text,createTime text,albumDesc text,"
                + "userId integer,nickname text,avatar text,"
                + "level integer,albumVoiceCount integer,albumType integer,"
                + "subscribeCount integer,updateVoiceCount integer,isSubscribe integer,"
                + "albumVoiceIdArray text,updateTime integer)");
        db.execSQL("create table mine_notice("//与我相关
        		+ "_id integer primary key autoincrement,ownerId integer,"//加入拥有者
        		+ "noticeId integer,noticeType integer,"
        		+ "voiceId integer,relId integer,"
        		+ "fromUserId integer,toUserId integer,"
        		+ "createTime text,dealTime text,"
        		+ "fromNickname text,content text,"
        		+ "readState integer)");
        db.execSQL("create table notice_unreadcount("//通知消息数
        		+ "_id integer primary key autoincrement,messageType integer,"
        		+ "ownerId integer,unreadCount integer)");//加入拥有者

        // The four hwgroup tables below must stay identical to the copies created in case 11 of
        // onUpgrade.
        db.execSQL("create table hwgroup("
                + "_id integer primary key autoincrement,"
                + "ownerId integer,serialNum text,groupName text,masterId integer,"
                + "masterName text,masterAvatar text,groupImage text,groupType integer,"
                + "memberCount integer,soundCount integer,isJoinAudit integer,memberUserId text,"
                + "groupVoiceId text,groupDiscussId text,joinTime text,createTime text,"
                + "groupDesc text,updateTime text,newMessage integer)");

        db.execSQL("create table hwgroup_member("
                + "_id integer primary key autoincrement,serialNum text,ownerId integer,"
                + "userId integer,position integer,nickname text,"
                + "avatar text,level integer,updateTime bigint)");

        db.execSQL("create table hwgroup_voice("
                + "_id integer primary key autoincrement,"
                + "ownerId integer,serialNum text,userId integer,nickname text,avatar text,level integer,"
                + "voiceId integer,voiceName text,voiceLength integer,voicePic text,commentCount integer,forwardCount integer,"
                + "likeCount integer,playCount integer,voiceDesc text,voiceSize integer,"
                + "likeState integer,shareTime integer,publicState integer,voicePath text,"
                + "forwardUserId integer,forwardNickname text,forwardAvatar text,forwardLevel integer,"
                + "forwardComment text,downloadStatus integer,isCustom integer)");

        db.execSQL("create table hwgroup_discuss("
                + "_id integer primary key autoincrement,ownerId integer,discussId integer,serialNum text,"
                + "userId integer,discussType integer,discussString text,discussContentLength integer,"
                + "discussTime integer,readState integer,updateTime integer)");

    }

    /**
     * Delegates to SQLiteOpenHelper, which closes the open database; a later getWritableDatabase
     * or getReadableDatabase call, such as those in ConsumerDao, opens it again.
     */
    @Override
    public synchronized void close() {
        super.close();
    }
}
