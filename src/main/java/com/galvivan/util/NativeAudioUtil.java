/*
 * Reads audio rows from the device's external MediaStore and splits them by whether the display
 * name contains the literal text "一说". Both public methods run a fresh query through
 * getPhoneVoiceMessage, which keeps only three MIME types, sorts newest _ID first and copies each
 * row into a NativeAudio. Each public method then removes entries from that list with an iterator.
 * Both return null when the query found nothing, but return an empty list when rows existed and
 * all were filtered out. The query goes through the static context held by AppApplication, so no
 * Context argument is needed.
 */
package com.galvivan.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.NativeAudio;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Des:获取手机语音音频文件工具类
 */

public class NativeAudioUtil {
    /**
     * 不是一说的音频
     *
     * @return arraylist音频，没有音频时为null
     */
    public static ArrayList<NativeAudio> getPhoneUn1shuoVoiceMessage() {
        ArrayList<NativeAudio> audios = getPhoneVoiceMessage();
        // Returns null, not an empty list, when the media store gave no matching rows, so callers
        // must check for null.
        if (audios.isEmpty()) {
            audios = null;
        } else {
            Iterator<NativeAudio> iterator = audios.iterator();
            while (iterator.hasNext()) {
                NativeAudio setting = iterator.next();
                // Entries with a null file name fail this test and stay, so they also appear in
                // the list from getPhone1shuoVoiceMessage. For example, the names "a.mp3", null
                // and "一说1.amr" leave "a.mp3" and null.
                if (setting.getFileName() != null && setting.getFileName().contains("一说")) {
                    iterator.remove();
                }
            }

        }
        return audios;
    }


    /**
     * 一说的音频
     *
     * @return arraylist音频，没有音频时为null
     */
    public static ArrayList<NativeAudio> getPhone1shuoVoiceMessage() {
        ArrayList<NativeAudio> audios = getPhoneVoiceMessage();
        if (audios.isEmpty()) {
            audios = null;
        } else {
            Iterator<NativeAudio> iterator = audios.iterator();
            while (iterator.hasNext()) {
                NativeAudio setting = iterator.next();
                // The null check lets a null-named entry survive here too; with the same three
                // names this leaves null and "一说1.amr".
                if (setting.getFileName() != null && !setting.getFileName().contains("一说")) {
                    iterator.remove();
                }
            }

        }
        return audios;
    }

    /**
     * 获取音频文件
     *
     * @return arraylist音频
     */
    private static ArrayList<NativeAudio> getPhoneVoiceMessage() {
        ArrayList<NativeAudio> audios = new ArrayList<>();

        // Joins three MIME_TYPE=? clauses with or, one placeholder per value in the selection
        // arguments below. Adding a type needs both a new clause and a new argument.
        StringBuffer sb = new StringBuffer();
        sb.append(MediaStore.Audio.AudioColumns.MIME_TYPE);
        sb.append("=?");
        sb.append(" or ");
        sb.append(MediaStore.Audio.AudioColumns.MIME_TYPE);
        sb.append("=?");
        sb.append(" or ");
        sb.append(MediaStore.Audio.AudioColumns.MIME_TYPE);
        sb.append("=?  ");
        // 查询媒体数据库
        Cursor cursor = AppApplication.context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_MODIFIED,
                }, sb.toString(), new String[]{"audio/mpeg", "audio/amr", "audio/x-wav"},
                MediaStore.Audio.Media._ID + " DESC");
        // 遍历媒体数据库
        if (cursor.moveToFirst()) {
            // The column indices read below, 1 to 9, follow the projection order; index 0 (_ID) is
            // never read.
            while (!cursor.isAfterLast()) {
                NativeAudio audio = new NativeAudio();
                //设置文件名称
                audio.setFileName(cursor.getString(1));
                //设置文件title
                audio.setTitle(cursor.getString(2));
                // 歌曲总播放时长
                audio.setDuration(cursor.getInt(3));
                // 歌曲的歌手名
                if ("<unknown>".equals(cursor.getString(4))) {
                    // Replaces the media store's "<unknown>" artist placeholder with the app's own
                    // text.
                    audio.setSinger("<未知>");
                } else {
                    audio.setSinger(cursor.getString(4));
                }
                //歌曲的专辑名
                audio.setAlbum(cursor.getString(5));
                // 音频格式
                audio.setType(cursor.getString(6).trim());
                // 大小信息
                audio.setSize(cursor.getInt(7));
                // 歌曲文件的路径
                if (cursor.getString(8) != null) {
                    // When DATA is null, the file URL keeps whatever default NativeAudio has.
                    audio.setFileUrl(cursor.getString(8));
                }
                //歌曲修改日期
                audio.setDate(cursor.getInt(9));
                audios.add(audio);

                // Advances before the isAfterLast check; without this call the loop would reread
                // the first row forever.
                cursor.moveToNext();
            }
        }
        // Closed once all rows are copied, so the returned objects hold plain values and no open
        // cursor.
        cursor.close();
        return audios;
    }
}
