package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

/**
 * Round area shared by fences and the home area: centre, radius in metres and name.
 */
public class FenceBase implements Serializable {

	@ApiField(name = "lat")
	private double lat;
	@ApiField(name = "lon")
	private double lon;
	@ApiField(name = "radius")
	private Double radius;
	@ApiField(name = "name")
	private String name;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public Double getRadius() {
		return radius;
	}

	public String getName() {
		return name;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setRadius(Double radius) {
		this.radius = radius;
	}

	public void setName(String name) {
		this.name = name;
	}
}
