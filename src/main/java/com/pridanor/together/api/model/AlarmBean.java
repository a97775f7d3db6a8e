/*
 * Holds alarm settings bound by @ApiField to the response keys alarm_type, rate, limit, by_sms,
 * by_call and by_email.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class AlarmBean extends BaseModel {
	/**
	 * Every field is a boxed Integer or a String, so each reads null until set rather than 0, and
	 * a missing value stays distinct from zero.
	 */
	@ApiField(name = "alarm_type")
	private Integer alarmType;
	@ApiField(name = "rate")
	private Integer rate;
	@ApiField(name = "limit")
	private Integer limit;
	/**
	 * The three by_ fields are kept as raw strings and are not parsed here.
	 */
	@ApiField(name = "by_sms")
	private String bySms;
	@ApiField(name = "by_call")
	private String byCall;
	@ApiField(name = "by_email")
	private String byEmail;
	public Integer getAlarmType() {
		return alarmType;
	}
	public Integer getRate() {
		return rate;
	}
	public Integer getLimit() {
		return limit;
	}
	public String getBySms() {
		return bySms;
	}
	public String getByCall() {
		return byCall;
	}
	public String getByEmail() {
		return byEmail;
	}
	public void setAlarmType(Integer alarmType) {
		this.alarmType = alarmType;
	}
	public void setRate(Integer rate) {
		this.rate = rate;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	public void setBySms(String bySms) {
		this.bySms = bySms;
	}
	public void setByCall(String byCall) {
		this.byCall = byCall;
	}
	public void setByEmail(String byEmail) {
		this.byEmail = byEmail;
	}
}
