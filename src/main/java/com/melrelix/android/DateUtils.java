/*
 * Formats dates as strings. The compact all-digit forms are built by zero-padding Calendar fields,
 * and the dash-separated forms use SimpleDateFormat. getCurrentDateTime passes the current
 * Calendar to formatDateTimeCompact.
 */
package com.melrelix.android;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期或者时间格式化工具类
 */
public class DateUtils {
	public static String getCurrentDateTime() {
		Calendar dateTimeNow = Calendar.getInstance();
		return formatDateTimeCompact(dateTimeNow);
	}
	
	/**
	 * 转换时间戳
	 * @param millis 时间戳
	 * @return 时间字符串， 格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String formatMillis(String millis)
	{
		// millis must parse as a decimal long, or Long.parseLong throws NumberFormatException. The
		// result is in the default time zone.
		SimpleDateFormat   sdf   =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ); 
		return sdf.format(new Date(Long.parseLong(millis)));
	}
	/**
	 * 将给定的日期时间用紧凑格式化的字符串返回
	 */
	public static String formatDateTimeCompact(Calendar dateTime) {
		// Each field below 10 gets a leading zero, and the year is prefixed last. Year Y, month 3,
		// day 5, hour 9 and minute 7 give Y followed by 03050907, the yyyyMMddHHmm layout.
		String date = "";

		// Calendar.MONTH is zero-based, hence the +1.
		int month = dateTime.get(Calendar.MONTH) + 1;
		if (month >= 10)
			date += month;
		else
			date += "0" + month;

		int day = dateTime.get(Calendar.DAY_OF_MONTH);
		if (day >= 10)
			date += day;
		else
			date += "0" + day;

		int h = dateTime.get(Calendar.HOUR_OF_DAY);
		if (h >= 10)
			date += h;
		else
			date += "0" + h;

		int m = dateTime.get(Calendar.MINUTE);
		if (m >= 10)
			date += m;
		else
			date += "0" + m;

		return dateTime.get(Calendar.YEAR) + date;
	}
	
	/**
	 * 将给定的日期用紧凑格式化的字符串返回
	 */
	public static String formatDateCompact(Calendar dateTime) {
		// Uses the same padding as formatDateTimeCompact without the time fields, giving the year
		// followed by MMdd.
		String date = "";

		int month = dateTime.get(Calendar.MONTH) + 1;
		if (month >= 10)
			date += month;
		else
			date += "0" + month;

		int day = dateTime.get(Calendar.DAY_OF_MONTH);
		if (day >= 10)
			date += day;
		else
			date += "0" + day;
	
		return dateTime.get(Calendar.YEAR) + date;
	}
	
	/**
	 * 返回今天日期
	 */
	public static String getTodayDate(){
		Calendar calendar = Calendar.getInstance(); 
		return new SimpleDateFormat( "yyyy-MM-dd").format(calendar.getTime());
	}
}
