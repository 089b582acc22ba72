/*
 * Turns date strings into Date values with a new SimpleDateFormat on each call, in the default
 * locale, then builds display strings, day differences and time-window checks from them. A string
 * that cannot be parsed gives a null Date, which each public method turns into a neutral result:
 * the input unchanged, 0 or false.
 */
package com.lantelor.toylite.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
	/** 未支付订单的有效时长: 24小时 */
	private static final long ORDER_EXPIRE_MS = 24L * 60 * 60 * 1000;

	public static String getDateFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * "yyyy-MM-dd" 转成日期, 无法解析时返回 null
	 */
	public static Date getDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 转成日期, 无法解析时返回 null
	 */
	private static Date getDateTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
		} catch (ParseException | NullPointerException e) {
			// A date without a time fails the full pattern and is read again as date only, at
			// midnight.
			return getDate(time);
		}
	}

	/**
	 * 日期显示: "2017-05-08" (后面可带时间) 显示为 "2017年5月8日"
	 */
	public static String get_data_str(String date) {
		// parse reads only a leading date, so a trailing time is ignored.
		Date d = getDate(date);
		if (d == null) return date;
		return getDateFormat(d, "yyyy年M月d日");
	}

	/**
	 * 两个日期 ("yyyy-MM-dd", 后面可带时间) 相差的天数: date1 - date2
	 */
	public static int get_days(String date1, String date2) {
		Date d1 = getDate(date1);
		Date d2 = getDate(date2);
		if (d1 == null || d2 == null) return 0;
		// Rounding absorbs an hour gained or lost at a daylight-saving change; e.g. 2017-05-10
		// minus 2017-05-08 gives 2.
		return (int) Math.round((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000.0));
	}

	/**
	 * 毫秒转成播放时间: "mm:ss", 满一小时为 "HH:mm:ss"
	 */
	public static String msceToHHmmss(int msce) {
		// e.g. 3725000 ms is 3725 s: h 1, m 2, s 5, so "01:02:05".
		int seconds = msce / 1000;
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * 当前时间是否在活动时间段 [ts, te] 内
	 */
	public static boolean check_is_action(String ts, String te) {
		Date begin = getDateTime(ts);
		Date end = getDateTime(te);
		if (begin == null || end == null) return false;
		long now = System.currentTimeMillis();
		return now >= begin.getTime() && now <= end.getTime();
	}

	/**
	 * 未支付订单是否已过期 (创建超过24小时)
	 */
	public static boolean check_expired_orders(String create_time) {
		Date create = getDateTime(create_time);
		if (create == null) return false;
		return System.currentTimeMillis() - create.getTime() > ORDER_EXPIRE_MS;
	}
}
