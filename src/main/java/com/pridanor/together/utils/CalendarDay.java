package com.pridanor.together.utils;

/**
 * A marked day of the calendar.
 */
public class CalendarDay {

  private int id;

  private int year;

  private int month;

  private int day;

  private int count;

  public CalendarDay(int id, int year, int month, int day, int count) {
    this.id = id;
    this.year = year;
    this.month = month;
    this.day = day;
    this.count = count;
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  public int getDay() {
    return day;
  }
}
