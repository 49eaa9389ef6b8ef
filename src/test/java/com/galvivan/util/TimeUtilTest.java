package com.galvivan.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The time texts the screens show: lengths, how long ago, dates and message times.
 */
public class TimeUtilTest {

    /** Epoch seconds of a local date and time, so the expected texts hold in any time zone. */
    private static long seconds(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis() / 1000;
    }

    @Test
    public void lengthsShowMinutesAndSecondsAndHoursFromOneHour() {
        assertEquals("02:05", TimeUtil.formatDuration(125));
        assertEquals("01:02:05", TimeUtil.formatDuration(3725));
        assertEquals("00:00", TimeUtil.formatDuration(0));
        // The int overload is a length too, not a point in time.
        assertEquals("02:05", TimeUtil.formatTime(125));
    }

    @Test
    public void timeBeforeNowShowsTheLargestUnitThenTheDateFromSevenDays() {
        long now = seconds(2024, 5, 20, 12, 0);
        assertEquals("30秒前", TimeUtil.formatTime(now - 30, now));
        assertEquals("5分钟前", TimeUtil.formatTime(now - 5 * 60, now));
        assertEquals("3小时前", TimeUtil.formatTime(now - 3 * 3600, now));
        assertEquals("2天前", TimeUtil.formatTime(now - 2 * 86400, now));
        assertEquals("2024-05-12", TimeUtil.formatTime(now - 8 * 86400, now));
        // A time not before now (a clock ahead of the server's) shows as just now.
        assertEquals("1秒前", TimeUtil.formatTime(now + 10, now));
        // Milliseconds, as new Date().getTime() gives them, count as the same time.
        assertEquals("5分钟前", TimeUtil.formatTime((now - 5 * 60) * 1000, now * 1000));
    }

    @Test
    public void pointsInTimeShowAsDatesInSecondsOrMilliseconds() {
        long time = seconds(2024, 5, 20, 19, 30);
        assertEquals("2024-05-20 19:30", TimeUtil.formatTime(time));
        assertEquals("2024-05-20 19:30", TimeUtil.formatTime(time * 1000));
        assertEquals("2024-05-20", TimeUtil.formatDate(time));
        assertEquals("2024-05-20 19:30", TimeUtil.format(new java.util.Date(time * 1000)));
        // The live screen splits this at its one '-' into the day and the start time.
        assertEquals("05月20日-19:30", TimeUtil.formatDateTime(time));
    }

    @Test
    public void letterTimesNameThePartOfTheDayAndTheDateWhenNotToday() {
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR);
        int m = today.get(Calendar.MONTH) + 1;
        int d = today.get(Calendar.DAY_OF_MONTH);
        assertEquals("早上05:10", TimeUtil.formatLetterTime(seconds(y, m, d, 5, 10)));
        assertEquals("上午09:00", TimeUtil.formatLetterTime(seconds(y, m, d, 9, 0)));
        assertEquals("下午14:30", TimeUtil.formatLetterTime(seconds(y, m, d, 14, 30)));
        assertEquals("晚上21:45", TimeUtil.formatLetterTime(seconds(y, m, d, 21, 45)));
        // Another year shows the year and the date before the time.
        assertEquals("2020-01-02  下午14:30", TimeUtil.formatLetterTime(seconds(2020, 1, 2, 14, 30)));
    }
}
