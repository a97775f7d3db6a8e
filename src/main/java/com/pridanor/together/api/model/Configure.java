/*
 * Holds local login and app settings: account, password, device id, MAC address and several flags,
 * with no @ApiField mapping. The string getters turn a stored null into an empty string, so
 * readers need no null check even after a setter has been given null.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class Configure implements Serializable {

	// 是否是登录状态
	private boolean isaccount;

	private int deviceid = 0;

	private String pwd = "";

	// 应用账户名
	private String account = "";

	private int ismapgoogle = -1;

	private String macAddress = "";

	private String userSms = "";

	/**
	 * These three flags and isaccount have no initializer, so each starts false.
	 */
	private boolean isSwitchService;

	private boolean bg_support;

	private boolean isEdited;

	public String getAccount() {
		return account == null ? "" : account;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public int getIsmapgoogle() {
		return ismapgoogle;
	}

	public String getMacAddress() {
		return macAddress == null ? "" : macAddress;
	}

	public String getPwd() {
		return pwd == null ? "" : pwd;
	}

	public String getUserSms() {
		return userSms == null ? "" : userSms;
	}

	public boolean isBg_support() {
		return bg_support;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public boolean isSwitchService() {
		return isSwitchService;
	}

	// 是否是登陆状态
	public boolean isaccount() {
		return isaccount;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setBg_support(boolean bg_support) {
		this.bg_support = bg_support;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	/**
	 * Setters for the boolean flags keep an Is prefix that their getters drop, e.g. setIsEdited
	 * pairs with isEdited and setIsSwitchService with isSwitchService.
	 */
	public void setIsEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}

	public void setIsSwitchService(boolean isSwitchService) {
		this.isSwitchService = isSwitchService;
	}

	public void setIsaccount(boolean isaccount) {
		this.isaccount = isaccount;
	}

	public void setIsmapgoogle(int ismapgoogle) {
		this.ismapgoogle = ismapgoogle;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setUserSms(String userSms) {
		this.userSms = userSms;
	}
}
