/*
 * Turns epoch timestamps into Chinese relative-age labels and formatted date strings, and compares
 * two millisecond timestamps by calendar day. getTimeDiff takes a time in seconds, subtracts it
 * from the current time in milliseconds, and passes the gap to calculateDiff, which checks fixed
 * thresholds from largest to smallest. The formatting helpers build a new SimpleDateFormat on each
 * call and use the default time zone. isOneDayApart and isNotTheSameDay first put the later time
 * into ms1, then combine elapsed time with getDay's day-of-month comparison. No state is shared
 * between calls.
 */
package com.privetix.android.tools;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeDifferenceUtil {
	public static String getTimeDiff(long timestamp) {
		long diff = 0;
		// With timestamp 0, both Date objects are taken at almost the same instant, so diff is
		// zero or slightly negative, and calculateDiff maps that to "刚刚".
		if (timestamp == 0) {
			Date dnow = Calendar.getInstance().getTime();
			Date dcrea = new Date();
			diff = dnow.getTime() - dcrea.getTime();
		} else {
			// The timestamp is in seconds, so it is scaled to milliseconds first; a future
			// timestamp gives a negative diff, which also ends as "刚刚".
			diff = System.currentTimeMillis() - timestamp * 1000;
		}

		return calculateDiff(diff);
	}

	private static String calculateDiff(long diff) {
		String result = "";

		// A "year" here is 390 days and each month bucket is 30 days, so 800 days gives 800/390 =
		// 2, "2年前", while 370 days gives "12个月前". The L suffix keeps the product long. The tests
		// are strict, so exactly 30 days falls into "3周前".
		if (diff > 390 * 24 * 3600 * 1000L) {
		    result = (int) Math.floor(diff / (390 * 24 * 3600 * 1000L)) + "年前";
		} else if (diff > 360 * 24 * 3600 * 1000L) {
			result = "12个月前";
		} else if (diff > 330 * 24 * 3600 * 1000L) {
			result = "11个月前";
		} 
		else if (diff > 300 * 24 * 3600 * 1000L) {
			result = "10个月前";
		} 
		else if (diff > 270 * 24 * 3600 * 1000L) {
			result = "9个月前";
		} 
		else if (diff > 240 * 24 * 3600 * 1000L) {
			result = "8个月前";
		} 
		else if (diff > 210 * 24 * 3600 * 1000L) {
			result = "7个月前";
		} 
		else if (diff > 180 * 24 * 3600 * 1000L) {
			result = "6个月前";
		} 
		else if (diff > 150 * 24 * 3600 * 1000L) {
			result = "5个月前";
		} 
		else if (diff > 120 * 24 * 3600 * 1000L) {
			result = "4个月前";
		} 
		else if (diff > 90 * 24 * 3600 * 1000L) {
			result = "3个月前";
		} 
		else if (diff > 60 * 24 * 3600 * 1000L) {
			result = "2个月前";
		} 
		else if (diff > 30 * 24 * 3600 * 1000L) {
			result = "1个月前";
		} 
		else if (diff > 21 * 24 * 3600 * 1000L) {
			result = "3周前";
		} 
		else if (diff > 14 * 24 * 3600 * 1000L) {
			result = "2周前";
		} 
		else if (diff > 7 * 24 * 3600 * 1000L) {
			result = "1周前";
		} 
		else if (diff > 24 * 3600 * 1000L) {
			// Between 1 and 7 days, float division is floored, so 50 hours gives 2.08 and then
			// "2天前"; the largest possible result is "7天前".
			result = (int) Math.floor(diff / (24 * 3600 * 1000f)) + "天前";
		}
		else if (diff > 1 * 3600 * 1000) {
			result = (int) Math.floor(diff / (1 * 3600 * 1000f)) + "小时前";
		} 
		else if (diff > 1 * 60 * 1000) {
			// Long division already truncates, so 150,000 ms gives 2 and then "2分钟前".
			result = (int) Math.floor(diff / (1 * 60 * 1000L)) + "分钟前";
		} 
		else {
			// Long division truncates toward zero, so any gap under one second, including -500 ms,
			// gives 0 and shows "刚刚"; only larger negative gaps reach the detal<0 branch.
			int detal = (int) Math.floor(diff / 1000);
			if(detal<0)
			{
				result = "刚刚";
			}
			else
			{
				result = (detal != 0) ? detal + "秒前" :  "刚刚";
			}
		}

		return result;
	}
	
	/**
	 * The year is dropped when the timestamp falls in the current year, giving "MM/dd HH:mm";
	 * otherwise the four-digit year is prefixed.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getStrdateyearmonthday(long aTimeStamp)
	{
		String currentyear = getYear(getCurrentTime());
		String getyear = getYear(aTimeStamp);
		
		String timeformat = "MM/dd HH:mm";
		if (!getyear.equals(currentyear)) {
			timeformat = "yyyy/MM/dd HH:mm";
		}
		String ret = null;
		SimpleDateFormat fm1 = new SimpleDateFormat(timeformat);
		ret = fm1.format(aTimeStamp);
		fm1 = null;
		return ret;
	}

	
	public static long getCurrentTime() {
		long ret = 0;
		Calendar c = Calendar.getInstance();
		ret = c.getTimeInMillis();
		c = null;
		return ret;
	}

	/**
	 * The month is Calendar's zero-based MONTH value as is, and none of the fields is zero-padded.
	 */
	public static String getDate()
	{
		Calendar rigthNow = Calendar.getInstance();
		int year = rigthNow.get(Calendar.YEAR);
		int month = rigthNow.get(Calendar.MONTH);
		int day = rigthNow.get(Calendar.DATE);
		return year+"-"+month+"-"+day;
		
	}
	/**
	 * The year is returned as the four-digit string that getStrdateyearmonthday compares against
	 * the current year.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getYear(long aTimeStamp) {		
		String ret = null;
		SimpleDateFormat fm1 = new SimpleDateFormat("yyyy");
		ret = fm1.format(aTimeStamp);
		fm1 = null;
		return ret;
	}
	
	/**
	 * Only the day of the month (1–31) is returned, so timestamps in different months can compare
	 * equal.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static int getDay(long timeStamp) {		
		String ret = null;
		SimpleDateFormat fm1 = new SimpleDateFormat("dd");
		ret = fm1.format(timeStamp);
		fm1 = null;
		return Integer.parseInt(ret);
	}
	
	/**
	 * 判断是不是隔了一天
	 * @param ms1 时间戳
	 * @param ms2 时间戳
	 * @return 如果ms1和ms2相隔一天 --- >true
	 * 			否则  ---> false
	 */
	public static boolean isOneDayApart(long ms1, long ms2) {
		// 按照从大到小排序ms1 ms2
		if (ms1 < ms2) {
			long temp = ms1;
			ms1 = ms2;
			ms2 = temp;
		}
		
		// A floored difference of 1 means 24 hours up to just under 48 hours apart.
		if ((int) Math.floor((ms1 - ms2) / (24 * 3600 * 1000f)) == 1) {
			return true;
		}
		// 不足24小时但日期相差一天
		if (ms1 - ms2 < 24 * 3600 * 1000f && getDay(ms1) != getDay(ms2)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断当前时间ms和给定的ms是不是隔了一天
	 * @param ms 时间戳
	 * @return 如果是 隔了一天 --- >true
	 * 			否则 ---> false
	 */
	public static boolean isYesterday(long ms) {
		// Because isOneDayApart orders its arguments, a time one day in the future also counts.
		long currTime = System.currentTimeMillis();
		return isOneDayApart(currTime, ms);
	}
	
	/**
	 * 判断是不是不同的一天
	 * @param ms1 时间戳
	 * @param ms2 时间戳
	 * @return 如果ms1和ms2相差超过24小时或日期不同 ---> true
	 * 			如果ms1和ms2是同一天  ---> false
	 */
	public static boolean isNotTheSameDay(long ms1, long ms2) {
		// 按照从大到小排序ms1 ms2
		if (ms1 < ms2) {
			long temp = ms1;
			ms1 = ms2;
			ms2 = temp;
		}
		// Gaps over 24 hours are always different days. Within 24 hours, an equal day-of-month can
		// only mean the same calendar day, so comparing dd alone is enough.
		if (ms1 - ms2 > 24 * 3600 * 1000f) {
			return true;
		}
		if (getDay(ms1) != getDay(ms2)) {
			return true;
		}
		return false;
	}
}
