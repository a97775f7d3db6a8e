package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * A point given longitude first, as in the "lon,lat" strings it is parsed from.
 */
public class Lonlat implements Serializable {

	private float lon;
	private float lat;

	public Lonlat(float lon, float lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public float getLat() {
		return lat;
	}
}
