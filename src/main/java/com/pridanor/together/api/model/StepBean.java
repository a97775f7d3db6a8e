/*
 * Record extending BaseModel in which only numvalue and t carry ApiField keys, while step and
 * year_month_day_hour are set and read only through their accessors.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class StepBean extends BaseModel implements Serializable {

	private int step;
	private String year_month_day_hour;
	
	/**
	 * The key "step" fills numvalue, not the field named step.
	 */
	@ApiField(name = "step")
	private int numvalue;
	/**
	 * Boxed Long, so getT returns null until set.
	 */
	@ApiField(name = "t")
	private Long t;

	public int getNumvalue() {
		return numvalue;
	}

	public int getStep() {
		return step;
	}

	public Long getT() {
		return t;
	}

	public String getYear_month_day_hour() {
		return year_month_day_hour;
	}

	public void setNumvalue(int numvalue) {
		this.numvalue = numvalue;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setT(Long t) {
		this.t = t;
	}

	public void setYear_month_day_hour(String year_month_day_hour) {
		this.year_month_day_hour = year_month_day_hour;
	}
}
