/*
 * Holds process-wide state as plain public static fields that any code reads and writes directly.
 * Nothing here saves them, so each time the process starts they return to their declared values
 * (false, 0 or null unless given one). The path fields are fixed when the class first loads. The
 * address methods are aliases, each forwarding to a single BasicUtil call, so any change to the
 * address rules belongs there. The remaining helpers turn amounts and values that may be missing
 * into display text.
 */
package com.galvivan.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.NetworkUtil2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide state the screens share while the process runs (login, deep link, account
 * money, the device player, unread marks), the local paths, and the server addresses of stored
 * files.
 */
public class AppConfig {

    // 登录状态
    public static boolean isLogin;
    public static boolean everLoggedIn;
    public static boolean hasLoggedOut;
    public static int loginCount;
    public static String accountKey;
    public static String latestVersion;
    // 账户余额（说币）
    public static double accountMoney;

    // 外部链接或分享打开应用时带来的 id 和类型，MainPagerActivity 打开后清空
    public static String shareId;
    public static String shareType;

    // 设备正在播放的声音和播放状态
    public static AudioItem currentAudio;
    public static boolean isPlaying;
    public static DeviceInfo currentDevice;
    public static boolean isChangingOwner;
    public static boolean isNewDeviceRegistered;
    public static boolean isNeedShowRegister;
    public static boolean hardwareLoaded;

    // 本地目录
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/com.clickku/";
    /**
     * These take the BasicUtil folders at class load, so they keep those values even if the
     * BasicUtil fields are reassigned later.
     */
    public static String cachePath = BasicUtil.imageCacheDir;
    public static String savePath = BasicUtil.downCacheDir;
    /**
     * Built from rootPath at class load, so reassigning rootPath later does not move the book or
     * program folders.
     */
    public static String bookPath = rootPath + "book/";
    public static String programPath = rootPath + "program/";

    // 播放、下载与录音
    public static boolean playDisabled;
    public static boolean playStopped;
    public static boolean isRecording;
    public static boolean downloadEnabled = true;
    public static boolean syncEnabled = true;
    /**
     * ProxyServer reads this for each request: 2 fetches from the mirror host, 1 goes through the
     * operator proxy when credentials exist, and any other value fetches directly.
     */
    public static int proxyMode;
    public static boolean isOnline = true;

    // 页面跳转与刷新
    public static boolean jumpToFind;
    public static boolean newRegisterPromo;
    public static boolean fromNewUserRecommend;
    public static boolean needRefreshSubscribe;
    public static boolean albumUpdated;
    public static boolean privateMsgPullPending;
    public static int refreshFlag;
    public static int followRefreshFlag;
    public static int friendVoiceUpdateFlag;
    public static int subscribeUpdateFlag;
    public static long friendRequestPullTime;
    public static long radioNoticePullTime;

    // 名单
    public static List<Long> liveUserIds;
    /**
     * These, like liveUserIds above, stay null until assigned, so readers must check for null; the
     * lists from voiceItems down start out empty.
     */
    public static List<Long> cachedIds;
    public static List<Long> userIdList;
    public static List<Long> markedUserIds;
    public static List<Long> markedIds;
    public static List<Long> voiceIds;
    public static List<Long> voiceItems = new ArrayList<Long>();
    public static List<Long> liveItems = new ArrayList<Long>();
    public static List<Long> packageItems = new ArrayList<Long>();
    public static List<Long> giftItems = new ArrayList<Long>();
    // 每个私信对象的未读数，键为对方用户 id
    public static Map<Long, Integer> unreadCounts = new HashMap<Long, Integer>();

    // 红点与未读数
    public static int badgeCount;
    public static int unreadBadgeCount;
    /**
     * An int used as a flag: hasUnreadMessage treats any nonzero value, negative included, as an
     * unseen letter.
     */
    public static int hasUnseenLetter;
    public static int unreadLetterCount;
    public static int circleRedDot;
    public static int followRedDot;
    public static int subscribeRedDot;
    public static int newFansFlag;
    public static int newIncomeFlag;
    public static int newFriendFlag;
    public static int newMessageFlag;
    public static int newNewsFlag;
    public static int newRadioFlag;
    public static int newGroupNoticeFlag;
    public static int newSystemNoticeFlag;
    public static int newFriendCount;
    public static int systemNoticeCount;
    public static int relatedToMeCount;
    public static int radioNoticeCount;
    public static int groupNoticeCount;
    public static int systemNoticeUnreadCount;
    public static int groupNoticeUnreadCount;
    public static int unseenFriendRequest;
    public static int unseenRadioNotice;
    public static int unseenRelatedToMe;
    public static int newMessageCount;
    public static int newCommentCount;
    public static int newPraiseCount;
    public static int newFansCount;
    public static int newAtCount;
    public static int newNoticeCount;
    public static int newGroupCount;
    public static int newVisitorCount;
    public static int newVoiceCount;
    /**
     * Unlike the int counters around it, this is a long, so storing it in an int needs a cast.
     */
    public static long newFriendVoiceCount;
    public static int trendsFollowCount;
    public static int trendsInteractCount;
    public static int trendsAtCount;
    public static int trendsNewCount;
    public static int unreadCommentCount;
    public static int unreadLikeCount;
    public static int unreadAtCount;
    public static int unreadSystemCount;
    public static int unreadGroupCount;
    public static int mineUnreadCount;
    public static int mineUnreadNoticeCount;

    /** True while a private letter has arrived that has not been seen. */
    public static boolean hasUnreadMessage() {
        return hasUnseenLetter != 0;
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable() {
        // Depends on AppApplication.appContext having been set, since the caller passes no
        // context.
        return NetworkUtil2.isNetworkAvailable(AppApplication.appContext);
    }

    /** This device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 图片地址：完整地址不变，文件 key 补全为图片地址，见 BasicUtil.getPictureAddress

    public static String getImageUrl(String path) {
        // The fifteen picture-address methods from getImageUrl down to processAvatar all return
        // exactly this same call, so they can be swapped freely.
        return BasicUtil.getPictureAddress(path);
    }

    public static String getFullUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String toImageUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String resolveUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String buildImageUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String buildUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String toFullUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String formatUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String formatImageUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String fullImageUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    /**
     * Returns the same full picture address as getImageUrl; no smaller variant is built here.
     */
    public static String getThumbnailUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    /**
     * UserInfoFetchTask uses this for the avatars of fetched fans.
     */
    public static String getAvatarUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String formatAvatar(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String formatAvatarUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    public static String processAvatar(String path) {
        return BasicUtil.getPictureAddress(path);
    }

    // 声音地址，见 BasicUtil.getVoiceAddress

    public static String getVoiceUrl(String path) {
        // The eight methods from getVoiceUrl down to getFileUrl all return this same
        // BasicUtil.getVoiceAddress call.
        return BasicUtil.getVoiceAddress(path);
    }

    public static String resolveVoiceUrl(String path) {
        return BasicUtil.getVoiceAddress(path);
    }

    public static String toVoiceUrl(String path) {
        return BasicUtil.getVoiceAddress(path);
    }

    public static String buildVoiceUrl(String path) {
        return BasicUtil.getVoiceAddress(path);
    }

    public static String getAudioUrl(String path) {
        return BasicUtil.getVoiceAddress(path);
    }

    public static String toAudioUrl(String path) {
        return BasicUtil.getVoiceAddress(path);
    }

    /**
     * Despite its name, this returns the voice server address, not a local file path.
     */
    public static String toFullPath(String path) {
        return BasicUtil.getVoiceAddress(path);
    }

    public static String getFileUrl(String path) {
        return BasicUtil.getVoiceAddress(path);
    }

    /** A link from an ad or banner as an http address. */
    public static String fullLinkUrl(String url) {
        return BasicUtil.getHttpAdress(url);
    }

    /** The ids of oldIds that newIds no longer holds. */
    public static List<Long> difference(List<Long> newIds, List<Long> oldIds) {
        return BasicUtil.getExtraIds(newIds, oldIds);
    }

    /**
     * Same call as difference, with the same argument order: the server list takes the role of
     * newIds and the local list the role of oldIds.
     */
    public static List<Long> subtractIds(List<Long> serverIds, List<Long> localIds) {
        return BasicUtil.getExtraIds(serverIds, localIds);
    }

    /** A price in yuan with two decimals: 0.5 gives "0.50". */
    public static String formatPrice(double price) {
        // The pattern has no grouping separator, so 1234.5 gives "1234.50"; DecimalFormat uses the
        // default locale's decimal sign, so some locales show "0,50".
        return new DecimalFormat("0.00").format(price);
    }

    /** An amount of coins without trailing zeros: 12.0 gives "12", 12.5 gives "12.5". */
    public static String formatCoin(double amount) {
        // Rounds to at most two decimals, so 0.004 gives "0"; the decimal sign follows the default
        // locale, as in formatPrice.
        return new DecimalFormat("0.##").format(amount);
    }

    public static String formatAmount(double amount) {
        // Another name for formatCoin, with the same output.
        return formatCoin(amount);
    }

    /** A text for display: null gives "". */
    public static String formatText(String text) {
        return text == null ? "" : text;
    }

    /** A duration that may be missing, as a number: null gives 0. */
    public static long convertDuration(Long duration) {
        // A present value is unboxed as it is, so 0 and null both give 0 and cannot be told apart
        // afterwards.
        return duration == null ? 0 : duration;
    }

    // 旧版页面：粉丝列表的播放位置
    public static int playingIndex;
}
