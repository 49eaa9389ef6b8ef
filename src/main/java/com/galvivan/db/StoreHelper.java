/*
 * Creates the SQLite file "store.db" with ten tables of per-account data: saved logins, friend
 * feed items and their counts, group audio, bought voices and albums, published voices, fans,
 * notices and devices. Every table but account carries an ownerId column, so each row belongs to
 * one logged-in user. onCreate runs only when the file does not yet exist; the schema is at
 * version 1 and onUpgrade does nothing.
 */
package com.galvivan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables of the stores that have none in DBHelper's database: accounts, friend feed, group
 * voices, bought voices and albums, published voices, fans, notices and devices.
 */
public class StoreHelper extends SQLiteOpenHelper {

    public StoreHelper(Context context) {
        // Version 1: a changed table definition in onCreate reaches only new installs unless this
        // number is raised and onUpgrade alters the existing tables.
        super(context, "store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The only table without ownerId. Lists such as groupIds or friendUserIds are single text
        // columns, and each hasUnsee flag is its own integer column.
        db.execSQL("create table account("//登录过的账户
                + "_id integer primary key autoincrement,userId integer,account text,password text,loginType integer,"
                + "openId text,accessToken text,accountKey text,status integer,nickname text,avatar text,level integer,"
                + "sex integer,signature text,profile text,phone text,bindMobile text,bindWeixin text,bindQQ text,"
                + "bindEmail text,voiceCount integer,followCount integer,followerCount integer,friendCount integer,"
                + "albumCount integer,attentionUserIds text,groupIds text,collectVoiceIds text,friendUserIds text,"
                + "recommendAlbumIds text,releaseVoiceIds text,subscribeAlbumIds text,favoritesIds text,"
                + "loginTime integer,loginCount integer,saveTime integer,updateFlags integer,isFan integer,"
                + "hasUnseeNewLetter integer,hasUnseeNewFriendRequest integer,hasUnseeNewRelatedToMe integer,"
                + "hasUnseeNewSystemNotice integer,hasUnseeNewRadioNotice integer)");
        // AudioItemRow.COLUMNS is spliced in after "ownerId integer,", so it must be a
        // comma-separated column list with no leading or trailing comma; the same list shapes four
        // tables.
        db.execSQL("create table friend_voice("//好友动态
                + "_id integer primary key autoincrement,ownerId integer," + AudioItemRow.COLUMNS + ")");
        db.execSQL("create table friend_feed("//好友动态的最新时间与总数
                + "_id integer primary key autoincrement,ownerId integer,newTime integer,allCount integer)");
        db.execSQL("create table group_audio("//群组声音
                + "_id integer primary key autoincrement,ownerId integer," + AudioItemRow.COLUMNS + ")");
        db.execSQL("create table voice_order("//已购声音
                + "_id integer primary key autoincrement,ownerId integer," + AudioItemRow.COLUMNS + ")");
        // The same audio columns, with createTime, syncTime and state appended after COLUMNS.
        db.execSQL("create table user_voice("//已发布声音与直播
                + "_id integer primary key autoincrement,ownerId integer," + AudioItemRow.COLUMNS
                + ",createTime integer,syncTime integer,state integer)");
        db.execSQL("create table album_order("//已购专辑
                + "_id integer primary key autoincrement,ownerId integer,albumId integer,albumName text,"
                + "albumDesc text,albumPic text,voiceCount integer,finishedStatus integer,isOff integer,"
                + "createTime integer,updateVoiceCount integer)");
        db.execSQL("create table fans("//粉丝
                + "_id integer primary key autoincrement,ownerId integer,userId integer,nickname text,avatar text,"
                + "level integer,signature text,followState integer,friendState integer,updateTime integer)");
        db.execSQL("create table notice("//系统通知与入群申请
                + "_id integer primary key autoincrement,ownerId integer,title text,content text,linkAddress text,"
                + "msgType integer,relId integer,groupId integer,groupName text,applyUserId integer,time integer,"
                + "readFlag integer,state integer,category integer,reqTime integer,agreest integer)");
        db.execSQL("create table device("//设备
                + "_id integer primary key autoincrement,ownerId integer,serialNum text,nickname text,avatar text,"
                + "description text,masterId integer,masterNickname text,state integer,memberCount integer,"
                + "monitorPermis integer,talkPermis integer,playPermis integer)");
    }

    /**
     * Empty, so raising the version would run this on existing files and leave their tables as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
