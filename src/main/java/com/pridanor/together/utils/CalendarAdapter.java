/*
 * Backs a month-view calendar grid. It fills a 49-slot label array with the previous month's
 * trailing days, then the shown month's days, then the following month's days, and renders each
 * cell as a TextView. The seven-argument constructor shifts a base year and month by offsets,
 * normalises the month to 1–12 and calls setYearMonth. setYearMonth asks CalendarUtils for the
 * leap flag, day counts and first weekday before fillCells builds the labels. getView greys cells
 * outside the month, highlights dates found in selectedDates and marks today's cell red, while
 * getCount picks 28, 35 or 42 cells.
 */
package com.pridanor.together.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brareno.watch.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

  private boolean isLeap = false;

  private int daysInMonth = 0;

  /**
   * Count of cells before day 1, from CalendarUtils.firstDayOfWeek; every index test in fillCells
   * and getView is offset by it.
   */
  private int leadingBlanks = 0;

  private int previousMonthDays = 0;

  /**
   * Labels for the previous and shown months end with "." while the next month's do not; getView
   * splits on the dot to get the bare number.
   */
  private String dayLabels[] = new String[7 * 7];

  private CalendarUtils lunarHelper = null;

  private Context context;

  private Resources resources = null;

  private String yearText = "";

  private String monthText = "";

  private String dayText = "";

  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

  /**
   * Grid index of today when today lies in the shown month, otherwise -1.
   */
  private int selectedCell = -1;

  private int[] selectedIndices = null;// 所有需要打勾的号码的索引

  /**
   * Timestamps compared against each in-month cell in getView; setSelectedDates replaces the list
   * and redraws the grid.
   */
  private ArrayList<Long> selectedDates;


  private String selectedYear = "";

  private String selectedMonth = "";



  private String headerText = "";
  private String footerText = "";
  private String titleText = "";
  private String todayText = ""; // current date, formatted as yyyy-M-d
  private String todayYear = ""; // today's year
  private String todayMonth = ""; // today's month;
  private String todayDay = ""; // today's day
  private String weekdayText = "";
  private String noteText = "";
  private String hintText = "";

  CalendarUtils holidayHelper = new CalendarUtils();

  /**
   * Splits today's yyyy-M-d text; month and day carry no leading zero, so they compare equal to
   * String.valueOf results in fillCells.
   */
  public CalendarAdapter() {
    Date now = new Date();
    todayText = dateFormat.format(now);
    todayYear = todayText.split("-")[0];
    todayMonth = todayText.split("-")[1];
    todayDay = todayText.split("-")[2];
  }

  public CalendarAdapter(Context ctx, Resources res, int jumpMonth,
                         int jumpYear, int year_c, int month_c, int day_c) {
    this();
    context = ctx;
    lunarHelper = new CalendarUtils();
    resources = res;
    // Example: month_c 11 with jumpMonth 3 gives 14, so year+1 and month 2; month_c 1 with
    // jumpMonth -1 gives 0, so year-1 and month 12; 12 exactly stays in the same year as month 12.
    int stepYear = year_c + jumpYear;
    int stepMonth = month_c + jumpMonth;
    if (stepMonth > 0) {
      if (stepMonth % 12 == 0) {
        stepYear = stepYear + stepMonth / 12 - 1;
        stepMonth = 12;
      } else {
        stepYear = stepYear + stepMonth / 12;
        stepMonth = stepMonth % 12;
      }
    } else {
      stepYear = stepYear - 1 + stepMonth / 12;
      stepMonth = stepMonth % 12 + 12;
      if (stepMonth % 12 == 0) {

      }
    }
    yearText = String.valueOf(stepYear);
    monthText = String.valueOf(stepMonth);
    dayText = String.valueOf(day_c);

    int today_year = Integer.parseInt(yearText);
    int today_month = Integer.parseInt(monthText);

    setYearMonth(today_year, today_month);
  }

  /**
   * Returns ten fixed entries built in the initializer, whatever year and month are passed.
   */
  private ArrayList<CalendarDay> loadMarks(int year, int month) {
    // 模拟从数据库获取了当月的打勾日子
    ArrayList<CalendarDay> markDoneList = new ArrayList<CalendarDay>() {
      private static final long serialVersionUID = -5976649074350323408L;

      {
        for (int i = 0; i < 10; i++) {
          CalendarDay calendarDay = new CalendarDay(i, 2012, 11, i * 2, i);
          add(calendarDay);
        }
      }
    };
    return markDoneList != null && markDoneList.size() > 0 ? markDoneList
        : null;
  }

  private void fillCells(int year, int month) {
    // 获取对应的年份与月份
    ArrayList<CalendarDay> markDoneList = loadMarks(year, month);
    if (markDoneList != null && markDoneList.size() > 0) {
      // Sized to the number of marks; matches are written in the order they are found.
      selectedIndices = new int[markDoneList.size()];
    }

    int day = 1;
    int markIndicesCount = 0;

    for (int i = 0; i < dayLabels.length; i++) {

      if (i < leadingBlanks) {
        // Example: leadingBlanks 3 and previousMonthDays 30 give 28., 29., 30. in cells 0–2.
        int day_inlastmonth = previousMonthDays - leadingBlanks + 1;
        dayLabels[i] = day_inlastmonth + i + ".";

      } else if (i < daysInMonth + leadingBlanks) {
        String dayStr = String.valueOf(i - leadingBlanks + 1);
        dayLabels[i] = (i - leadingBlanks + 1) + ".";

        // 当前日期的索引
        if (todayYear.equals(String.valueOf(year))
            && todayMonth.equals(String.valueOf(month))
            && todayDay.equals(dayStr)) {
          selectedCell = i;
        }
        if (markDoneList != null && markDoneList.size() > 0) {

          for (int j = 0; j < markDoneList.size(); j++) {
            CalendarDay calendarDay = markDoneList.get(j);
            int markDoneYear = calendarDay.getYear();
            int markDoneMonth = calendarDay.getMonth();
            int markDoneDay = calendarDay.getDay();
            // 打勾日期与当前格子的日期相同
            if (markDoneYear == year && markDoneMonth == month
                && markDoneDay == Integer.parseInt(dayStr)) {
              // Each mark matching this cell's date stores the cell index in the next free slot.
              selectedIndices[markIndicesCount] = i;
              markIndicesCount++;
            }
          }
        }
        setSelectedYear(String.valueOf(year));
        setSelectedMonth(String.valueOf(month));
      } else {
        // Cells after the month's last day restart at 1 for the following month.
        dayLabels[i] = day + "";
        day++;
      }
    }
    String dayStr = "";
    for (int i = 0; i < dayLabels.length; i++) {
      dayStr += dayLabels[i] + ":";
    }
    Log.d("DAYNUMBER", dayStr);

  }

  public int getLeadingBlanks() {
    return this.leadingBlanks;
  }

  public String getDayLabel(int pos) {
    return dayLabels[pos];
  }

  public void setYearMonth(int year, int month) {
    isLeap = lunarHelper.isLeapYear(year);
    daysInMonth = lunarHelper.daysInMonth(isLeap, month);
    leadingBlanks = lunarHelper.firstDayOfWeek(year, month);
    // The previous month's length uses the shown year's leap flag; all four counts must be set
    // before fillCells reads them.
    previousMonthDays = lunarHelper.daysInMonth(isLeap, month - 1);

    // Calc the dayLabels for the current month
    fillCells(year, month);
  }

  public void setSelectedYear(String text) {
    this.selectedYear = text;
  }

  public void setSelectedDates(ArrayList<Long> selectedDates) {
    this.selectedDates = selectedDates;
    notifyDataSetChanged();
  }

  /**
   * 获取当前月份的最后一天的索引
   */
  public int getLastDayIndex() {
    // Example: 3 leading blanks and a 31-day month put the last day at index 33.
    return leadingBlanks + daysInMonth - 1;
  }

  public void setSelectedMonth(String text) {
    this.selectedMonth = text;
  }

  public String getSelectedYear() {
    return selectedYear;
  }

  public String getSelectedMonth() {
    return selectedMonth;
  }

  /**
   * A non-leap February that starts in cell 0 fills exactly four rows (28). More than 4 leading
   * blanks can overflow five rows, as 5 blanks plus 31 days need 36 cells, so six rows (42).
   * Otherwise five rows (35).
   */
  @Override
  public int getCount() {
    int count = 0;

    if (Integer.parseInt(monthText) == 2) {// 如何是二月
      if (getLeadingBlanks() == 0
          && !holidayHelper
          .isLeapYear(Integer.parseInt(yearText))) {
        count = 28;
      } else {
        count = 35;
      }
    } else if (getLeadingBlanks() > 4) {
      count = 42;
    } else {
      count = 35;
    }
    return count;
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int i, View view, ViewGroup parent) {
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.calendar, null);
    }
    // 判断是否显示"打勾"图案
    TextView tvCell = view.findViewById(R.id.tvtext);

    SpannableString ss = null;
    // Drops the trailing dot so only the day number is shown.
    String dayNStr = dayLabels[i].split("\\.")[0];

    ss = new SpannableString(dayNStr);
    tvCell.setText(ss);

    // set default background color
    tvCell.setBackgroundColor(Color.GRAY);
    tvCell.setTextColor(Color.LTGRAY);

    if (i >= leadingBlanks && i < leadingBlanks + daysInMonth) {
      // Builds local midnight of the cell's date with Date(year-1900, month-1, day), so
      // selectedDates only matches timestamps made the same way.
      long flagCalendar = new Date(Integer.valueOf(getSelectedYear()) - 1900,
          Integer.valueOf(getSelectedMonth()) - 1,
          Integer.valueOf(getDayLabel(i).split("\\.")[0])).getTime();

      if (selectedDates != null) {
        if (selectedDates.contains(flagCalendar)) {// 将打勾图案显示

          tvCell.setBackgroundResource(R.drawable.calendar_select_bg);
          tvCell.setTextColor(Color.WHITE);
        }
      }

    }
    // Applied after the selection styling so today's red colouring wins over a selected
    // background.
    if (selectedCell == i) {
      tvCell.setBackgroundColor(Color.RED);
      tvCell.setTextColor(Color.WHITE);
    }

    if (i >= leadingBlanks && i < daysInMonth + leadingBlanks) {
      int flagYear = Integer.parseInt(getSelectedYear());
      int flagMonth = Integer.parseInt(getSelectedMonth());
      int flagDay = Integer.parseInt(getDayLabel(i).split("\\.")[0]);

    } else {
      // Outside the shown month the text is cleared, hiding the neighbouring months' numbers.
      tvCell.setText("");
      tvCell.setBackgroundColor(Color.GRAY);
      tvCell.setTextColor(Color.LTGRAY);
    }

    return view;
  }

}
