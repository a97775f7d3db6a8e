/*
 * Gives calendar facts for a month: the weekday of its first day, its number of days, and whether
 * a year is leap; daysInMonth takes the leap flag, so callers pass isLeapYear's result in.
 */
package com.pridanor.together.utils;

import java.util.Calendar;

public class CalendarUtils {

	private int days = 0;
	private int stDay = 0;

	/**
	 * 计算月初是周几
	 * @return 周日到周六：0~6
	 */
	public int firstDayOfWeek(int year, int month) {
		Calendar startdar = Calendar.getInstance();
		
		//month = month-1 因为MONTH是从0开始的。
		startdar.set(year, month - 1, 1);
		
		//计算月初是周几
		stDay = startdar.get(Calendar.DAY_OF_WEEK) - 1;
		return stDay;
	}

	/**
	 * 计算当月一共有多少天
	 * @return 每个月份都有固定天数
	 */
	public int daysInMonth(boolean leap, int month) {
		
		// A month outside 1 to 12 matches no case and returns the value left by the previous call,
		// which is 0 on a new instance.
		switch (month) {
		
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if (leap)
				days = 29;
			else
				days = 28;
			break;
		}
		return days;
	}

	/**
	 * 判断是否闰年
	 */
	public boolean isLeapYear(int year) {
		if (year % 100 == 0 && year % 400 == 0) {
			// 能被100整除的年份，必须能被400整除才是闰年
			return true;
		} else {
			/*
			 * 如果闰年的年不能被100整除，但必须能被4整除
			 * 
			 */
			if (year % 100 != 0 && year % 4 == 0) {
				return true;
			}
		}
		return false;
	}
}
