package com.galvivan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.protocol.ServerAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses of stored files, local directories, and the state flags of the message and
 * trends pages.
 */
public class BasicUtil {

    private static final String FILE_HOST = ServerAddress.httpBase("http://www.voiceapp.example/");
    private static final String PICTURE_BASE = FILE_HOST + "uploads/audio/voice_album/";
    private static final String VOICE_BASE = FILE_HOST + "uploads/audio/voice/md5/";

    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.clickku/";
    public static String imageCacheDir = ROOT_DIR + "images/";
    public static String audioCacheDir = ROOT_DIR + "audios/";
    public static String downCacheDir = ROOT_DIR + "downcache/";
    public static String filesCacheDir = ROOT_DIR + "files/";

    // the audio the device plays, and whether it is playing
    public static Audio devicePlayAudio;
    public static boolean DEVICEISPLAY;

    public static boolean FIRST_LOGIN_STATE;
    public static boolean LOGIN_HAND;
    public static long FRIENDREQUEST_TIME;

    // 1 while the page has something new, 0 once seen; message_new_friend_and_private_letter counts
    public static int trends_friend_has_dynamic;
    public static int trends_group_has_dynamic;
    public static int trends_subscribe_has_dynamic;
    public static int message_private_letter_has_dynamic;
    public static int message_new_friend_has_dynamic;
    public static int message_related_to_me_has_dynamic;
    public static int message_notification_has_dynamic;
    public static int message_radio_has_dynamic;
    public static int message_mine_has_fans;
    public static int message_new_friend_and_private_letter;

    /**
     * The URL of a stored picture. A full URL (http, file, ...) is kept as it is, a path such
     * as "uploads/images/a.jpg" gets the file host in front of it, a bare file key the picture
     * folder, and null gives "".
     */
    public static String getPictureAddress(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        if (path.indexOf('/') >= 0) {
            return FILE_HOST + (path.startsWith("/") ? path.substring(1) : path);
        }
        return PICTURE_BASE + path;
    }

    /**
     * The URL of a stored voice. A full URL is kept as it is, a path gets the file host
     * in front of it, a bare file key the voice folder and ".mp3" when it has no extension, and
     * null gives "".
     */
    public static String getVoiceAddress(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        if (path.indexOf('/') >= 0) {
            return FILE_HOST + (path.startsWith("/") ? path.substring(1) : path);
        }
        return VOICE_BASE + path + (path.indexOf('.') < 0 ? ".mp3" : "");
    }

    /** A link as an http address: "www.x.example/a" becomes "http://www.x.example/a". */
    public static String getHttpAdress(String url) {
        if (url == null || url.length() == 0 || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }

    /** True when the device has a connected network. */
    public static boolean getNetworkState() {
        return NetworkUtil2.isNetworkAvailable(AppApplication.appContext);
    }

    /**
     * The ids kept locally that the server no longer lists: those of localIds not in serverIds.
     */
    public static List<Long> getExtraIds(List<Long> serverIds, List<Long> localIds) {
        List<Long> extra = new ArrayList<Long>();
        if (localIds != null) {
            for (Long id : localIds) {
                if (serverIds == null || !serverIds.contains(id)) {
                    extra.add(id);
                }
            }
        }
        return extra;
    }

    /** The channel named by the BaiduMobAd_CHANNEL meta-data of the application, or null. */
    public static String getChannelNameFromXML(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString("BaiduMobAd_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
