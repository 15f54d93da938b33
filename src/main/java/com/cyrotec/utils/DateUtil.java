/*
 * Converts times for display: elapsed time becomes Chinese relative text, a yyyy-MM-dd date
 * becomes a weekday number and name, and a "yyyy-MM-dd HH:mm:ss" string becomes a Date. An
 * ISO-8601 timestamp with an offset becomes device-local text. Each method builds its own
 * SimpleDateFormat, so no formatter is shared between calls.
 */
package com.cyrotec.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * Spans in seconds; a month is taken as 30 days and a year as 360 days.
	 */
	private static final long ONE_MINUTE = 60L;
	private static final long ONE_HOUR = 3600L;
	private static final long ONE_DAY = 86400L;
	private static final long ONE_MONTH = 2592000L;
	private static final long ONE_YEAR = 31104000L;

	public static String fromToday(Date date) {
		String format = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		long time = date.getTime() / 1000;
		long now = new Date().getTime() / 1000;
		long ago;
		ago = now - time;
		// Bounds are inclusive: 3600 seconds gives "60分钟前", not one hour. A future date makes ago
		// negative and lands here.
		if (ago <= ONE_MINUTE) {
			format = ago + "秒前";
		} else if (ago <= ONE_HOUR) {
			format = ago / ONE_MINUTE + "分钟前";
		} else if (ago <= ONE_DAY) {
			format = ago / ONE_HOUR + "小时前";
		} else if (ago <= ONE_DAY * 2) {
			format = "昨天";
		} else if (ago <= ONE_DAY * 3) {
			format = "前天";
		} else if (ago <= ONE_MONTH) {
			long day = ago / ONE_DAY;
			format = day + "天前";
		} else if (ago <= ONE_YEAR) {
			// E.g. 45 days is 3888000 seconds, and 3888000 / 2592000 = 1 gives 1个月前.
			long month = ago / ONE_MONTH;
			format = month + "个月前";
		} else {
			long year = ago / ONE_YEAR;
			format = year + "年前";
		}
		return format;
	}

	public static int dayForWeek(String pTime) {
		int dayForWeek = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(pTime));
			// Calendar numbers Sunday as 1; this remaps to Monday = 1 through Sunday = 7.
			// Unparseable input leaves 0.
			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				dayForWeek = 7;
			} else {
				dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			}
		} catch (Exception e) {
		}
		return dayForWeek;
	}

	/**
	 * 拿到格式后的星期
	 */
	public static String getWeek(int weeks) {
		// Wraps 8 to 14 once, e.g. 9 becomes 2. Zero, negatives and values above 14 hit default
		// and keep 星期一.
		if (weeks > 7) {
			weeks = weeks - 7;
		}
		String week = "星期一";
		switch (weeks) {
		case 1:
			week = "星期一";
			break;
		case 2:
			week = "星期二";
			break;
		case 3:
			week = "星期三";
			break;
		case 4:
			week = "星期四";
			break;
		case 5:
			week = "星期五";
			break;
		case 6:
			week = "星期六";
			break;
		case 7:
			week = "星期日";
			break;

		default:
			break;
		}
		return week;
	}

	/*
	 * 将时间字符串转为Date
	 */
	public static Date timeToDate(String time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Returns null when parsing fails.
			date = df.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String GTMToLocal(String GTMDate) {
		if (GTMDate == null) {
			return null;
		}
		// Expects a date, "T", a time and a six-character offset such as "+08:00". Without a "T",
		// indexOf gives -1 and substring throws before the try.
		int tIndex = GTMDate.indexOf("T");
		String dateTemp = GTMDate.substring(0, tIndex);
		String timeTemp = GTMDate.substring(tIndex + 1, GTMDate.length() - 6);
		String convertString = dateTemp + " " + timeTemp;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);
		if (GTMDate != null) {
			try {
				// The last six characters are the offset, e.g. "+08:00"; an ending such as ".000Z" names
				// no zone, which getTimeZone reads as GMT.
				format.setTimeZone(TimeZone.getTimeZone("GMT" + GTMDate.substring(GTMDate.length() - 6)));
				Date result_date = format.parse(convertString);

				long result_time = result_date.getTime();

				// The same formatter, now in the device zone, renders the parsed instant. If any
				// step inside the try fails, the input string is returned unchanged.
				format.setTimeZone(TimeZone.getDefault());
				GTMDate = format.format(result_time);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return GTMDate;
	}
}
