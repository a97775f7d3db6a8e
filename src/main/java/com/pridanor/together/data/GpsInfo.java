/*
 * Serializable holder for one position: longitude, latitude, a type code, an address string and a
 * uid.
 */
package com.pridanor.together.data;

import java.io.Serializable;

/**
 * Gps信息实体类
 */
public class GpsInfo implements Serializable
{

	private double longitude;

	private double latitude;

	private int type;

	private String address;

	private String uid;

	public String getAddress()
	{
		return address;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public int getType()
	{
		return type;
	}

	public String getUid()
	{
		return uid;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two GpsInfo objects are equal when their uid strings are equal, whatever their
		// coordinates, type or address. Any argument that is not a GpsInfo, including null, gives
		// false.
		if (o instanceof GpsInfo)
		{
			return this.uid.equals(((GpsInfo) o).getUid());
		}

		return false;
	}
}
