/*
 * Collects time windows as Range objects holding HHMM integers, then make() flattens them into a
 * comma-separated ranges string and a matching string of enable flags. The two strings keep their
 * old values until make() runs after add or setRangeList.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Dnd implements Serializable {

	/**
	 * Non-static inner class, so it is created through a Dnd instance (dnd.new Range(...));
	 * serializing a Range also serializes its enclosing Dnd.
	 */
	public class Range implements Serializable {

		public int	end;
		public int	start;
		public int	enable;

		public Range(int start, int stop, int enable) {
			this.start = start;
			this.end = stop;
			this.enable = enable;
		}

		/**
		 * Keeps only hour and minute in the default time zone, dropping seconds; e.g. 22:05
		 * becomes 2205.
		 */
		public Range(Date start, Date stop, int enable) {
			Calendar st = Calendar.getInstance();
			st.setTime(start);
			this.start = st.get(Calendar.HOUR_OF_DAY) * 100 + st.get(Calendar.MINUTE);

			st.setTime(stop);
			this.end = st.get(Calendar.HOUR_OF_DAY) * 100 + st.get(Calendar.MINUTE);
			this.enable = enable;
		}

		@Override
		public String toString() {
			// Joins both padded times without a separator, e.g. start 930 and end 1800 give
			// "09301800".
			return toStr(start) + toStr(end);
		}
	}

	// 补零并保留最后四位数字，如 930 -> "0930"
	public static String toStr(int value) {
		return ("0000" + value).replaceAll("(\\d+)(\\d{4})", "$2");
	}

	private String		fn;
	private List<Range>	rangeList;
	private String		ranges;
	private String		rangesSwitch;
	private Integer		schedule;
	private Integer		status;

	public void add(Range range) {
		if (rangeList == null)
			rangeList = new ArrayList<Range>();
		rangeList.add(range);
	}

	public String getFn() {
		return fn;
	}

	public List<Range> getRangeList() {
		return rangeList;
	}

	public String getRanges() {
		return ranges;
	}

	public String getRangesSwitch() {
		return rangesSwitch;
	}

	public Integer getSchedule() {
		return schedule;
	}

	public Integer getStatus() {
		return status;
	}

	public void make() {
		StringBuilder ranges = new StringBuilder();
		StringBuilder rangesSwitch = new StringBuilder();

		if (rangeList != null) {
			for (Range r : rangeList) {
				if (ranges.length() > 0)
					ranges.append(",");
				ranges.append(r.toString());
				// One flag per range in list order with no separator, e.g. enable values 1 and 0
				// give "10".
				rangesSwitch.append(r.enable);
			}
		}
		// With a null or empty list both strings become empty, overwriting any values set earlier.
		this.ranges = ranges.toString();
		this.rangesSwitch = rangesSwitch.toString();

	}

	public void setFn(String fn) {
		this.fn = fn;
	}

	public void setRangeList(List<Range> rangeList) {
		this.rangeList = rangeList;
	}

	public void setRanges(String ranges) {
		this.ranges = ranges;
	}

	public void setRangesSwitch(String rangesSwitch) {
		this.rangesSwitch = rangesSwitch;
	}

	public void setSchedule(Integer schedule) {
		this.schedule = schedule;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
