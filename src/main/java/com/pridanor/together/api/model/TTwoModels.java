/*
 * Serializable status record with plain accessors; the defaults are type 1, level 0, device_id 0,
 * power 100 and online 0, while step, hr and time start at zero.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TTwoModels implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int type = 1;
	private int step;
	private int hr;
	private int level = 0;
	private int device_id = 0;//设备号
	private int power = 100;// 设备电量
	private int online = 0;// 设备是否在线
	private long time;// 时间
	/**
	 * Starts as an empty list, so getReport returns a non-null list unless setReport was given
	 * null.
	 */
	private List<String> report = new ArrayList<String>();
	public int getDevice_id() {
		return device_id;
	}
	public int getHr() {
		return hr;
	}
	public int getLevel() {
		return level;
	}
	public int getOnline() {
		return online;
	}
	public int getPower() {
		return power;
	}
	/**
	 * Returns the stored list itself, so adding to the result changes this object's report.
	 */
	public List<String> getReport() {
		return report;
	}
	public int getStep() {
		return step;
	}
	public long getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}
	public void setHr(int hr) {
		this.hr = hr;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setOnline(int online) {
		this.online = online;
	}
	public void setPower(int power) {
		this.power = power;
	}
	/**
	 * Stores the given reference without copying it.
	 */
	public void setReport(List<String> report) {
		this.report = report;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}

}
