/*
 * Entry with a name, ssid, mac, location string and int flags filled through ApiField keys; equals
 * and hashCode rest on mac alone, and lat and lon come from the latLon string via fixFields rather
 * than from a key.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class WifiCheckinItem implements Serializable{
	
	@ApiField(name = "id")
	private String id;
	
	@ApiField(name = "name")
	private String name;
	
	@ApiField(name = "mac")
	private String mac;
	
	@ApiField(name = "ssid")
	private String ssid;
	
	@ApiField(name = "sign")
	private int sign;
	
	@ApiField(name = "latLon")
	private String latLon;
	
	/**
	 * Filled only by fixFields or by the setters.
	 */
	private double lat;
	private double lon;
	
	@ApiField(name = "onoff")
	private int onoff;
	
	
	// ------------------------------
	public static int SIGN_ADD = 1;
	public static int SIGN_MODIFY = 2;
	public static int SIGN_DELETE = 3;

	public WifiCheckinItem() {
	}

	public WifiCheckinItem(String name, String ssid) {
		this.name = name;
		this.ssid = ssid;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof WifiCheckinItem)
			return  (mac == null || ((WifiCheckinItem) o).getMac() == null)?false:mac.equals(((WifiCheckinItem) o).getMac());

		return false;
	}

	@Override
	public int hashCode() {
		// A null mac hashes to 0, otherwise mac's own hash, consistent with equals.
		return mac == null ? 0 : mac.hashCode();
	}

	/**
	 * Call after latLon is set: "31.2,121.5" gives lat 31.2 and lon 121.5. A null latLon leaves
	 * both unchanged, a missing comma throws ArrayIndexOutOfBoundsException, and a non-number
	 * throws NumberFormatException.
	 */
	public void fixFields() {
		if (latLon != null) {
			String[] split = latLon.split(",", 2);
			lat = Double.parseDouble(split[0]);
			lon = Double.parseDouble(split[1]);
		}
	}
	public String getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public String getLatLon() {
		return latLon;
	}

	public double getLon() {
		return lon;
	}

	public String getMac() {
		return mac;
	}

	public String getName() {
		return name;
	}


	public int getOnoff() {
		return onoff;
	}

	public int getSign() {
		return sign;
	}

	public String getSsid() {
		return ssid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLatLon(String latLon) {
		this.latLon = latLon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

}
