/*
 * Schedule entry whose ranges string, an eight-digit start-and-end value, is the source for
 * startTime, endTime and their Value fields; those four carry no ApiField key and change only when
 * parseRanges runs or their setters are called.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class TimesItem implements Serializable{
	
	@ApiField(name = "id")
	private long id;
	
	@ApiField(name = "mode")// 作息模式
	private int mode;
	
	@ApiField(name = "sign")
	private int sign;
	
	/**
	 * Display form HH:MM and raw HHMM form, both rebuilt by parseRanges.
	 */
	private String startTime = "00:00";
	private String startTimeValue = "0000";
	private String endTime = "00:00";
	private String endTimeValue = "0000";
	
	@ApiField(name = "label")
	private String label= "上学";
	
	@ApiField(name = "schedule")// 重复
	private int schedule=31;
	
	@ApiField(name = "alert")// 开关情况
	private String alert="00";
	
	@ApiField(name = "ranges")// 时间段
	private String ranges="00000000";

	public String getAlert() {
		return alert;
	}

	public String getEndTime() {
		return endTime;
	}
	
	public String getEndTimeValue() {
		return endTimeValue;
	}
	
	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public int getMode() {
		return mode;
	}

	public String getRanges() {
		return ranges;
	}

	public int getSchedule() {
		return schedule;
	}

	public int getSign() {
		return sign;
	}

	public String getStartTime() {
		return startTime;
		
	}
	public String getStartTimeValue() {
		return startTimeValue;
	}
	/**
	 * Call after ranges is set, because setRanges leaves the derived fields stale; "07301130"
	 * gives startTimeValue "0730", startTime "07:30" and endTime "11:30".
	 */
	public void parseRanges(){
		// A value shorter than eight characters is replaced by all zeros, which overwrites ranges
		// itself; a null ranges throws NullPointerException.
		if (ranges.length()<8) {
			ranges="00000000";
		}
		
		String start=ranges.substring(0, 4);
		// Takes all characters after the fourth, so a longer input yields an end longer than four
		// digits.
		String end=ranges.substring(4);
		
		startTimeValue=start;
		endTimeValue=end;

		startTime = start.substring(0, 2) + ":" + start.substring(2);
		endTime = end.substring(0,2) + ":" + end.substring(2);
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setEndTimeValue(String endTimeValue) {
		this.endTimeValue = endTimeValue;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setRanges(String ranges) {
		this.ranges = ranges;
	}

	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStartTimeValue(String startTimeValue) {
		this.startTimeValue = startTimeValue;
	}

	
	
}
