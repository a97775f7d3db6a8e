/*
 * Holds a serializable per-device snapshot: position (latitude, longitude, address text), a
 * profile mode, an advanced-settings object and four item lists, each list paired with its own
 * timestamp. Getters for the lists and settings create an empty object on first read and keep it,
 * so they never return null and callers edit the stored object in place.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备缓存
 */
public class DeviceBuffer implements Serializable {

	private double				lat;				//纬度
	private double				lon;				//经度
	private String				poi				= "";		//地址
	/**
	 * Each of these four timestamps is stored and returned unchanged; nothing in this class
	 * compares them to the lists or updates them when a list changes.
	 */
	private long					wifiTimestamp;
	private long					timesTimestamp;
	private long					alarmTimestamp;
	private long					contactTimestamp;
	private int					currentProfileMode;
	private AdvancedSettingscache	advancedSettingscache;
	private List<ContactBean>		contactList;
	private List<TimesItem>		timesListData;
	private List<AlarmItem>		alarmItems;
	private List<WifiCheckinItem>	wifiCheckins;

	/**
	 * Lazily creates the settings object; because setAdvancedSettingscache accepts null, a read
	 * after setting null yields a fresh default instance rather than null.
	 */
	public AdvancedSettingscache getAdvancedSettingscache() {
		if (advancedSettingscache == null)
			advancedSettingscache = new AdvancedSettingscache();
		return advancedSettingscache;
	}

	/**
	 * Returns the stored list itself, so caller edits stay in this buffer.
	 */
	public List<AlarmItem> getAlarmItems() {
		if (alarmItems==null)
			alarmItems = new ArrayList<AlarmItem>();
		return alarmItems;
	}

	public long getAlarmTimestamp() {
		return alarmTimestamp;
	}

	public List<ContactBean> getContactList() {
		if (contactList==null)
			contactList = new ArrayList<ContactBean>();
		return contactList;
	}

	public long getContactTimestamp() {
		return contactTimestamp;
	}

	public int getCurrentProfileMode() {
		return currentProfileMode;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * Normalizes null to an empty string, so callers never see null even though setPoi accepts it.
	 */
	public String getPoi() {
		if(poi==null||"".equals(poi))
			return "";
		return poi;
	}

	public List<TimesItem> getTimesListData() {
		if (timesListData == null)
			timesListData = new ArrayList<TimesItem>();
		return timesListData;
	}

	public long getTimesTimestamp() {
		return timesTimestamp;
	}

	public List<WifiCheckinItem> getWifiCheckins() {
		if (wifiCheckins==null) {
			wifiCheckins = new ArrayList<WifiCheckinItem>();
		}
		return wifiCheckins;
	}

	public long getWifiTimestamp() {
		return wifiTimestamp;
	}

	public void setAdvancedSettingscache(AdvancedSettingscache advancedSettingscache) {
		this.advancedSettingscache = advancedSettingscache;
	}

	/**
	 * A null argument is silently ignored and the current list is kept; the other three list
	 * setters follow the same rule.
	 */
	public void setAlarmItems(List<AlarmItem> alarmItems) {
		if (alarmItems!=null)
			this.alarmItems = alarmItems;
	}

	public void setAlarmTimestamp(long alarmTimestamp) {
		this.alarmTimestamp = alarmTimestamp;
	}

	public void setContactList(List<ContactBean> contactList) {
		if (contactList!=null)
			this.contactList = contactList;
	}

	public void setContactTimestamp(long contactTimestamp) {
		this.contactTimestamp = contactTimestamp;
	}

	public void setCurrentProfileMode(int currentProfileMode) {
		this.currentProfileMode = currentProfileMode;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public void setTimesListData(List<TimesItem> timesListData) {
		if (timesListData != null)
			this.timesListData = timesListData;
	}

	public void setTimesTimestamp(long timesTimestamp) {
		this.timesTimestamp = timesTimestamp;
	}

	public void setWifiCheckins(List<WifiCheckinItem> wifiCheckins) {
		if (wifiCheckins != null)
			this.wifiCheckins = wifiCheckins;
	}

	public void setWifiTimestamp(long wifiTimestamp) {
		this.wifiTimestamp = wifiTimestamp;
	}
}
