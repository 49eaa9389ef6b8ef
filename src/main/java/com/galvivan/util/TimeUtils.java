/*
 * Converts Unix timestamps in seconds into formatted strings and relative phrases, and formats
 * durations. Most methods multiply by 1000 before building a Date and create a new
 * SimpleDateFormat per call. The exception is timestampReTime, which lazily reuses the shared
 * static formatter. timeFormate and dateFormat only choose a pattern and delegate the
 * relative-time logic to getFormatStr.
 */
package com.galvivan.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间操作类
 */
public class TimeUtils {

	/**
	 * This formatter is created lazily by timestampReTime and then reused across calls.
	 */
	private static SimpleDateFormat format;

	/**
	 * 获取系统时间,返回10位的时间戳
	 * @return
	 */
	public static int getSystemTime() {
		// Dividing milliseconds by 1000 gives seconds, which fit in int until the year 2038.
		int ts = (int) (System.currentTimeMillis()/1000);  
		return ts;
	}
	
	/**
	 * 把10位时间戳转化为日期
	 * @param times
	 * @return
	 */
	public static String showDataAndTime(int times){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The 1000L literal promotes the product to long, so int seconds are not overflowed when
		// converted to milliseconds.
		return format.format(new Date(times * 1000L));
	}

	/**
	 * 把10位时间戳转化为日期
	 * @param times
	 * @return
	 */
	public static String showDataAndTime(long times){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(times * 1000L));
	}

	/**
	 * 把10位时间戳转化为日期
	 * @param times
	 * @return
	 */
	public static String showDate(long times){
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(new Date(times * 1000L));
	}
	
	/**
	 * 把10位时间戳转化为日期
	 * @param times
	 * @return
	 */
	public static String showDate2(long times){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(times * 1000L));
	}

	/**
	 * 把10位时间戳转换为日期
	 * @param milliseconds
	 * @return
	 */
	public static String getDateStr(long milliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(milliseconds * 1000L));
	}

	/**
	 * @param audiotime 秒数
	 * @return 格式化后的时长
	 * */
	public static String showAudioLengthTime(long audiotime) {
		// Example: 3725 gives h=1, m=2, s=5, formatted as "01:02:05". 125 gives "02:05", and 0 or
		// any negative value gives "00:00".
		int time = (int) audiotime;
		int h = time / 3600;
		int m = (time / 60) % 60;
		int s = time % 60;
		if (time <= 0) {
			return "00:00";
		} else if (time >= 3600) {
			return String.format("%02d:%02d:%02d", h, m, s);
		} else {
			return String.format("%02d:%02d", m, s);
		}

	}

	public static String timeFormate(long rf_time, long lastrequest) {

		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

		return getFormatStr(df, rf_time, lastrequest);
	}

	/**
	 * 输出“年-月-日”格式的日期
	 * 
	 * @param oldTime
	 * @param newTime
	 * @return
	 */
	public static String dateFormat(long oldTime, long newTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return getFormatStr(df, oldTime, newTime);
	}

	public static String getFormatStr(SimpleDateFormat df, long oldTime,
			long newTime) {
		// The seconds difference is converted to milliseconds and split into days, hours, minutes
		// and seconds. Example: old=0, new=3700 gives day=0, hour=1, min=1, s=40, which yields
		// "1小时前".
		long l = (newTime - oldTime) * 1000;
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		String time = "";
		// Gaps of 7 days or more show the formatted old date. A zero or negative gap shows "1秒前".
		if (day >= 7) {
			time = df.format(new Date(oldTime * 1000));
		} else if (newTime <= oldTime) {
			time = "1秒前";
		} else if (day < 7 && day >= 1) {
			time = day + "天前";
		} else if (hour >= 1 && hour < 24) {
			time = hour + "小时前";
		} else if (min < 60 && min >= 1) {
			time = min + "分钟前";
		} else if (s >= 1 && s < 60) {
			time = s + "秒前";
		} else {
			time = df.format(new Date(oldTime * 1000));
		}
		return time;
	}
	
	public static String timestampReTime(long times){
		if(format == null){
			format   =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm");
		}
		// letterTime and newTime share the "yyyy-MM-dd HH:mm" layout, so fixed substring ranges
		// extract the year (0-4), month-day (5-10), hour (11-13) and clock time (11-16).
		long l = times*1000;
  		String letterTime =  format.format(new   Timestamp(l));
    	
    	String newTime =format.format(new Date());

    	StringBuilder str= new StringBuilder();
		if(!letterTime.substring(0,4).equals(newTime.substring(0,4))){
    		str.append(letterTime.substring(0,4)); 
    		str.append("-");
    	}
    	
    	// When the year was added, month-day is always added too, because str is no longer empty.
    	if( !letterTime.substring(5,10).equals(newTime.substring(5,10)) || str.length() >0){
    		str.append(letterTime.substring(5,10)); 
    		str.append("  ");
    	}
    	
    	// The hour is bucketed at 6, 12 and 18. A same-day 14:30 timestamp gives "下午14:30".
    	int hours = Integer.parseInt(letterTime.substring(11,13));
    	if( hours < 6){
    		str.append("早上");
    		str.append(letterTime.substring(11,16));
    	}else if ( hours < 12){
    		str.append("上午");
    		str.append(letterTime.substring(11,16));
    	}else if( hours < 18 ){
    		str.append("下午");
    		str.append(letterTime.substring(11,16));
    	}else{
    		str.append("晚上");
    		str.append(letterTime.substring(11,16));
    	}
    	
    	return str.toString();
    }
	
	/**
	 * 返回两个时间相差的秒数
	 * @param date1
	 * @param date2
	 * @return
	 */
	
	public  static long  timeDiff(Date date1,Date date2){
		// The result is the absolute gap with milliseconds truncated, so the order of the
		// arguments does not matter.
		long milliSec1 = date1.getTime();
		long milliSec2 = date2.getTime();
		long timeDifInMilliSec=0L;
		if(milliSec1>=milliSec2){
			 timeDifInMilliSec = milliSec1-milliSec2;
		}else{
			 timeDifInMilliSec = milliSec2-milliSec1;
		}
		long timeDifInSec =timeDifInMilliSec/1000;
		
		return timeDifInSec;
	}
}
