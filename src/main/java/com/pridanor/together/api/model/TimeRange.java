/*
 * Time window held as two HHMM integers plus an int enable value; toString writes eight digits
 * that the string constructor parses back.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.ApiException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeRange implements Serializable {

	public int start;
	public int end;
	public int enable;

	public TimeRange(int start, int end, int enable) {
		this.start = start;
		this.end = end;
		this.enable = enable;
	}

	/**
	 * Keeps only the hour and minute in the default time zone, so 19:05 gives 1905.
	 */
	public TimeRange(Date start, Date end, int enable) {

		Calendar c = Calendar.getInstance();

		c.setTime(start);

		this.start = c.get(Calendar.HOUR_OF_DAY) * 100
				+ c.get(Calendar.MINUTE);

		c.setTime(end);
		this.end = c.get(Calendar.HOUR_OF_DAY) * 100
				+ c.get(Calendar.MINUTE);

		this.enable = enable;
	}

	public TimeRange(String ranges, int enable) {
		// 0000 2359
		this.start = Integer.parseInt(ranges.substring(0, 4));

		// Everything after the fourth character becomes the end, so "08001730" gives start 800 and
		// end 1730.
		this.end = Integer.parseInt(ranges.substring(4, ranges.length()));

		this.enable = enable;
	}

	public static List<TimeRange> parseRanges(String ranges, String enableMask)
			throws ApiException {
		List<TimeRange> arrayList = null;
		// Yields null, not an empty list, for null, empty or "0" ranges, or for a null mask; range
		// i pairs with mask entry i.
		if (!"".equals(ranges) && !"0".equals(ranges) && ranges != null
				&& enableMask != null) {
			arrayList = new ArrayList<TimeRange>();

			String[] rlist = ranges.split(",");
			String[] elist = enableMask.split(",");

			if (rlist.length != elist.length) {
				throw new ApiException("免扰模式时间段数据格式有误");
			}

			for (String r : rlist) {

				arrayList.add(new TimeRange(r, Integer.parseInt(elist[arrayList
						.size()])));
			}

		}
		return arrayList;
	}

	// 左侧补零, 保留最后4位
	public static String toStr(int a) {
		// Example: 730 becomes "0000730" and then "0730"; 12345 keeps only "2345".
		return ("0000" + a).replaceAll("(\\d+?)(\\d{4})$", "$2");
	}

	@Override
	public String toString() {
		return toStr(start) + toStr(end);
	}
}
