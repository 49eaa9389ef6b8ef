package com.galvivan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time values for display. Times are 10-digit epoch seconds; a value above 10^11 is taken as
 * milliseconds, so callers that pass new Date().getTime() as "now" get the same text.
 */
public class TimeUtil {

    /** Current time in epoch seconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long currentTime() {
        return getCurrentTime();
    }

    public static long now() {
        return getCurrentTime();
    }

    public static long getCurrentSeconds() {
        return getCurrentTime();
    }

    public static long currentSeconds() {
        return getCurrentTime();
    }

    /** Whole seconds between the two dates, in either order. */
    public static long between(Date date1, Date date2) {
        return TimeUtils.timeDiff(date1, date2);
    }

    /** Whole days between the two dates, in either order. */
    public static int daysBetween(Date date1, Date date2) {
        return (int) (TimeUtils.timeDiff(date1, date2) / (24 * 60 * 60));
    }

    /** A length in seconds as mm:ss, or HH:mm:ss from one hour up; 125 gives "02:05". */
    public static String formatDuration(long seconds) {
        return TimeUtils.showAudioLengthTime(seconds);
    }

    /** A remaining time in seconds, shown as formatDuration shows it. */
    public static String formatSeconds(long seconds) {
        return formatDuration(seconds);
    }

    /** A play length in seconds, e.g. a countdown: "02:05". */
    public static String formatTime(int seconds) {
        return formatDuration(seconds);
    }

    /** A point in time as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        return TimeUtils.showDataAndTime(toSeconds(time));
    }

    /**
     * How long before now the time was: "5分钟前", "3小时前", "2天前"; from seven days on, the
     * date "yyyy-MM-dd".
     */
    public static String formatTime(long time, long now) {
        return TimeUtils.dateFormat(toSeconds(time), toSeconds(now));
    }

    public static String formatRelative(long time, long now) {
        return formatTime(time, now);
    }

    public static String formatRelativeTime(long time, long now) {
        return formatTime(time, now);
    }

    public static String formatTimeAgo(long time, long now) {
        return formatTime(time, now);
    }

    public static String formatUpdateTime(long time, long now) {
        return formatTime(time, now);
    }

    public static String formatDate(long time, long now) {
        return formatTime(time, now);
    }

    /** The date of the time as "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return TimeUtils.showDate2(toSeconds(time));
    }

    /** A date as "yyyy-MM-dd HH:mm". */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** Date and start time joined by one '-': "05月20日-19:30". */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("MM月dd日-HH:mm", Locale.CHINA).format(new Date(toSeconds(time) * 1000));
    }

    public static String formatRange(long time) {
        return formatDateTime(time);
    }

    /** A message time: the hour with its part of the day, and the date when not today. */
    public static String formatLetterTime(long time) {
        return TimeUtils.timestampReTime(toSeconds(time));
    }

    public static String formatChatTime(long time) {
        return formatLetterTime(time);
    }

    private static long toSeconds(long time) {
        return time > 100000000000L ? time / 1000 : time;
    }
}
