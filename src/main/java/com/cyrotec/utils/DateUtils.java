/*
 * Static date helpers: a compact relative phrase in Chinese through PrettyTime, a Monday=1 to
 * Sunday=7 weekday number from a yyyy-MM-dd string, the Chinese name for that number, parsing of
 * yyyy-MM-dd HH:mm:ss, and moving a server timestamp with a trailing offset into the device zone.
 * getWeekdayIndex and getWeekdayName share that weekday numbering.
 */
package com.cyrotec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;

/**
 * 时间工具类，提供各种，时间操作
 * 
 * 
 */
public class DateUtils {

    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long SECONDS_PER_HOUR = 60L * SECONDS_PER_MINUTE;
    private static final long SECONDS_PER_DAY = 24L * SECONDS_PER_HOUR;
    private static final long SECONDS_PER_MONTH= 30L * SECONDS_PER_DAY;
    private static final long SECONDS_PER_YEAR = 12L * SECONDS_PER_MONTH;
	
    /**
     * 把日期转为相对时间,如：1分钟前、1小时前、1天前等概念
     * 去掉了JustNow单位，并去掉结果中的空格
     * @param date
     * @return
     */
    public static String formatRelative(Date date){
        PrettyTime pt = new PrettyTime(Locale.CHINESE);
        pt.removeUnit(JustNow.class);
        return pt.format(date).replace(" ", "");
    }
    
	
	//根据指定的日期得到那一天是星期几
	public static int getWeekdayIndex(String date) {
		int dayIndex = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(date));
			int weekDay = cal.get(Calendar.DAY_OF_WEEK);
			// Calendar numbers Sunday 1 to Saturday 7, so a Sunday maps 1 → 7 and a Wednesday maps
			// 4 → 3. Bad or null input gives 0.
			if (weekDay == 1) {
				dayIndex = 7;
			} else {
				dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
			}
		} catch (Exception e) {
			dayIndex = 0;
		}
		return dayIndex;
	}


	//获取星期几
	public static String getWeekdayName(int position){
		String content = "星期一";
	    // Values 8 to 14 wrap once (8 → 1, 14 → 7). Anything still outside 1 to 7, including 0,
	    // keeps the 星期一 default.
	    if(position > 7){
	    	position = position - 7;
	    }
        switch (position) {
        case 1:
            content = "星期一";
            break;
        case 2:
            content = "星期二";
            break;
        case 3:
            content = "星期三";
            break;
        case 4:
            content = "星期四";
            break;
        case 5:
            content = "星期五";
            break;
        case 6:
            content = "星期六";
            break;
        case 7:
            content = "星期日";
            break;
        }
        return content;
	}

    /**
     * 把字符串按照时间日期格式转为日期对象,
     * 时间日期格式：yyyy-MM-dd HH:mm:ss
     * @param source  时间:2013-02-22 11:11:00
     * @return
     */
    public static Date parseDateTime(String source) {
        SimpleDateFormat sdf;
        Date d = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The string is parsed in the device time zone. On failure this returns null.
            d = sdf.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

	/**
	 * 将从服务器传过来的发放时间转换为当地时间
	 * @param date 发放时间"2014-01-22T10:59:08+08:00"
	 */
	public static  String toLocalDateTime(String date){
		String defaultDate = date;
		// The input needs a 'T' and a six-character offset at its end. Without a 'T', substring
		// throws here, outside the try. The date and time parts are joined as yyyy-MM-dd HH:mm:ss.
		int index = defaultDate.indexOf("T");
		defaultDate = defaultDate.substring(0, index) + " " + defaultDate.substring(index + 1,defaultDate.length() - 6);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		if (defaultDate != null) {
			try {
				// The last six characters are the offset, e.g. "+08:00"; an ending such as ".000Z" names
				// no zone, which getTimeZone reads as GMT.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT" + date.substring(date.length() - 6)));
				long d = sdf.parse(defaultDate).getTime();
				// Formatting the same instant in the device zone shifts the clock time: 10:59:08
				// at +08:00 prints as 02:59:08 on a device at +00:00. A parse failure returns the
				// input unchanged.
				sdf.setTimeZone(TimeZone.getDefault());
				date = sdf.format(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}
}
