package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

/**
 * 围栏圆形属性: centre and radius in metres. Boxed, so a missing key stays null.
 */
public class CircleBean extends BaseModel {

	@ApiField(name = "lat")
	private Double	lat;
	@ApiField(name = "lon")
	private Double	lon;
	@ApiField(name = "radius")
	private Double	radius;

	public Double getLat() {
		return lat;
	}

	public Double getLon() {
		return lon;
	}

	public Double getRadius() {
		return radius;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public void setRadius(Double radius) {
		this.radius = radius;
	}
}
