/*
 * Turns millisecond timestamps into values and display strings using the default time zone and
 * locale. It provides local day starts, "time ago" texts built from string resources,
 * today/yesterday labels decided by comparing month-day numbers with the current time, and number
 * formatting. Each relative result is measured against the clock at the moment of the call.
 */
package com.pridanor.together.commons;

import android.content.Context;

import com.brareno.watch.activity.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeFormatter {

	/**
	 * One shared formatter. Each format call applies its own pattern first, and that pattern stays
	 * set afterwards.
	 */
	private static DecimalFormat fnum = new DecimalFormat();

	public TimeFormatter() {

	}

	/**
	 * 时间转成Long类型  "yyyy/MM/dd"
	 */
	public static Long getDayStartMillis(Long time) {
		Long date = 0L;
		// Formatting then parsing with a date-only pattern drops the time of day, so 14:30 on a
		// day becomes local midnight of that day. The result is 0 if parsing fails.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String temp = df.format(time);
		try {
			date = new SimpleDateFormat("yyyy/MM/dd").parse(temp).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * For example, the pattern "0.00" turns 3.14159 into "3.14", using the locale's decimal
	 * separator.
	 */
	public static String formatDouble(double D, String format) {
		fnum.applyPattern(format);
		return fnum.format(D);
	}

	public static String formatFloat(float f, String format) {
		fnum.applyPattern(format);
		return fnum.format(f);
	}

	public static String formatTimeAgo(Context c, long timestamp) {
		Date now = new Date();
		Date t = new Date(timestamp);
		// Whole hours by integer division: 50 hours gives the day text with "2", and 5 hours gives
		// the hour text. A future timestamp gives a negative span and falls through to "just now".
		long span = (now.getTime() - t.getTime()) / (60 * 60 * 1000);
		String timestr = "";
		if (span >= 24) {
			// Division binds before concatenation, so the argument is span / 24 as a string.
			timestr = String.format(
					c.getString(R.string.power_msg_day_ago), "" + span
							/ 24);
		} else if (span >= 1) {
			timestr = String.format(
					c.getString(R.string.power_msg_hour_ago), "" + span);
		} else {
			span = (now.getTime() - t.getTime()) / (60 * 1000);
			// Below one hour, 2 minutes or more shows minutes, and anything less shows "just now".
			if (span >= 2) {
				timestr = String.format(
						c.getString(R.string.power_msg_minute_ago),
						"" + span);
			} else {
				timestr = c
						.getString(R.string.power_msg_update_justnow);
			}
		}
		return timestr;
	}
	
	
	/**
	 * Compares MMdd as integers: "0315" gives 315 and "0314" gives 314, a difference of 1, so that
	 * case shows yesterday + HH:mm. Equal values show HH:mm alone, and everything else uses
	 * defaultFormat.
	 */
	public static String formatTimestamp(Context c, long timestamp, String defaultFormat) {
		String date_start = (new SimpleDateFormat("MMdd")).format(new Date(timestamp));
		String date_now = (new SimpleDateFormat("MMdd")).format(new Date(
				System.currentTimeMillis()));
		int start = Integer.valueOf(date_start);
		int now = Integer.valueOf(date_now);
		if (now == start) {
			String time = (new SimpleDateFormat("HH:mm"))
					.format(new Date(timestamp));
			return time;
		} else if (now - start == 1) {
			String time = (new SimpleDateFormat("HH:mm"))
					.format(new Date(timestamp));
			time = c
					.getString(R.string.yesterday)
					+ time;
			return time;
		} else {
			String time = (new SimpleDateFormat(defaultFormat))
					.format(new Date(timestamp));
			return time;
		}
	}
	
	
	/**
	 * Needs at least two entries that are not both zero; otherwise it returns the plain "just now"
	 * text with no leading space. timestamp[1] is the last update in milliseconds.
	 */
	public static String formatLastUpdate(Context c, long[] timestamp) {
		// 跟新时间处理,如果时间是在 5分钟以内那么是刚刚更新
		// 如果是5分钟后 1小时内 那么是 更新 xx分钟之前
		// 如果是1小时后 一天之内 那么是 更新 xx小时之前
		String result = "";
		if (null != timestamp && timestamp.length >= 2) {
			if (timestamp[0] != 0 || timestamp[1] != 0) {
				long dtime = 60 * 1000;
				long now = System.currentTimeMillis();
				// Whole minutes since timestamp[1], bucketed below: 5 or fewer gives "just now",
				// under 60 gives minutes, under 1440 gives hours (90 gives 1), under 44640 gives
				// days (3000 gives 2), and beyond that gives months of 31 days.
				long time_diff = (now - timestamp[1]) / dtime;
				long diff = timestamp[0] - timestamp[1] / dtime;
				String date_last = (new SimpleDateFormat("yyMMdd"))
						.format(new Date(timestamp[1]));
				String date_now = (new SimpleDateFormat("yyMMdd"))
						.format(new Date(System.currentTimeMillis()));
				String last_year = (new SimpleDateFormat("yy")).format(new Date(
						timestamp[1]));
				String now_year = (new SimpleDateFormat("yy")).format(new Date(
						System.currentTimeMillis()));
				int diff_day = Integer.valueOf(date_now)
						- Integer.valueOf(date_last);
				int diff_year = Integer.valueOf(now_year)
						- Integer.valueOf(last_year);
				if (diff_year >= 0) {
					if (time_diff < 60) {
						if (time_diff <= 5) {
							result = " "
									+ c.getString(R.string.msg_update_justnow);
						} else {
							long min = time_diff;
							// The count is passed as a number, not a string as in formatTimeAgo,
							// so these templates must take a numeric conversion.
							result = " "
									+ String.format(
											c
													.getString(R.string.msg_minute_ago),
											min);
						}
					} else if (time_diff < 60 * 24) {
						int hour = (int) (time_diff / 60);
						result = " "
								+ String.format(
										c.getString(R.string.msg_hour_ago),
										hour);
					} else if (time_diff < 60 * 24 * 31) {
						int day = (int) time_diff / (60 * 24);
						result = " "
								+ String.format(
										c.getString(R.string.msg_day_ago), day);
					} else {
						int month = (int) time_diff / (60 * 24 * 31);
						result = " "
								+ String.format(
										c.getString(R.string.msg_month_ago),
										month);
					}
				} else {
					// A last-update year later than the current year shows "just now".
					result = " " + c.getString(R.string.msg_update_justnow);
				}
			} else
				result = c.getString(R.string.msg_update_justnow);
		} else
			result = c.getString(R.string.msg_update_justnow);
		return result;
	}

	/**
	 * template is a SimpleDateFormat pattern applied in the default time zone.
	 */
	public static String formatDate(String template, long time) {
		String date_ = new SimpleDateFormat(template).format(new Date(
				time));
		return date_;
	}

	public static String formatHourMinute(Context c,long time) {
		String date_ = new SimpleDateFormat("HH:mm").format(new Date(
				time));
		return date_;
	}
	
	/**
	 * Returns true only when time equals exactly today's local midnight, as getDayStartMillis
	 * produces; any other instant today returns false. A null time throws NullPointerException.
	 */
	public static boolean isToday(Long time) {
		boolean result = false;
		String date_start;
		SimpleDateFormat df;
		try {
			df = new SimpleDateFormat("yyyyMMdd");
			long current = Long.parseLong(System.currentTimeMillis()+"");
			date_start = df.format(new Date(current));
			Long sdr = df.parse(date_start).getTime();
			if(time.equals(sdr)){
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/*************************************************************************
	 * 方法名称：		formatDayLabel
	 * 功能描述：		格式化历史坐标数据上的时间标签
	 * 入口参数： 	c			- 活动的上下文
	 * 返回值：		String	
	 *************************************************************************/
	public static String formatDayLabel(Context c, long time) {
		String date_start = (new SimpleDateFormat("MMdd")).format(new Date(time));
		String date_now = (new SimpleDateFormat("MMdd")).format(new Date(System.currentTimeMillis()));
		// The same month-day integer comparison as formatTimestamp: a difference of 0 gives
		// "today", 1 gives "yesterday", and anything else gives "MM-dd".
		int start = Integer.valueOf(date_start);
		int now = Integer.valueOf(date_now);
		if (now == start) 
		{
			return c.getString(R.string.today);
		} 
		else if (now - start == 1) 
		{
			return c.getString(R.string.yesterday);
		} 
		else 
		{
			return (new SimpleDateFormat("MM-dd")).format(new Date(time));
		}
	}
}
