/*
 * Holds one battery reading, with power and time mapped from API fields and four date and time
 * strings that carry no @ApiField and are set through their setters; printing relies on
 * BaseModel's reflective toString.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class BatteryBean extends BaseModel {

	@ApiField(name = "power")
	private Integer power;

	@ApiField(name = "time")
	private Long time;

	private String date;

	private String hour;

	private String clock;

	private String year_month_day_hour;

	public String getClock() {
		return clock;
	}

	public String getDate() {
		return date;
	}

	public String getHour() {
		return hour;
	}

	public Integer getPower() {
		return power;
	}

	public Long getTime() {
		return time;
	}

	public String getYear_month_day_hour() {
		return year_month_day_hour;
	}

	public void setClock(String clock) {
		this.clock = clock;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setPower(Integer power) {
		this.power = power;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setYear_month_day_hour(String year_month_day_hour) {
		this.year_month_day_hour = year_month_day_hour;
	}
}
