/*
 * Holds one update record read through its ApiField keys: a device id, an int force flag,
 * release-notes text and an app URL, with plain getters and setters that check no value.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class SoftUpdate  extends BaseModel{
	/**
	 * Public constant 1 that callers can compare against the result of getForceUpdate.
	 */
	public static final int FORCE = 1;
	/**
	 * 固件, 强制, 版本说明, 地址
	 */
	
	@ApiField(name = "device_id")
	private int deviceId; 
	
	@ApiField(name = "is_force")
	private int forceUpdate;
	
	@ApiField(name = "release_log")
	private String releaseLog;
	
	@ApiField(name = "app_url")
	private String appUrl;

	public String getAppUrl() {
		return appUrl;
	}
	public int getDeviceId() {
		return deviceId;
	}
	// 0不是1是
	public int getForceUpdate() {
		return forceUpdate;
	}
	public String getReleaseLog() {
		return releaseLog;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public void setReleaseLog(String releaseLog) {
		this.releaseLog = releaseLog;
	}
	
	
	
}
