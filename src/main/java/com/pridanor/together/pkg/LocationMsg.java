package com.pridanor.together.pkg;

import java.io.Serializable;

/**
 * A place to show on ShareLocationActivity, passed under the "msg" extra. ShareLocationActivity
 * reads latitude and longitude; lat and lon are separate fields.
 */
public class LocationMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	public double lat;
	public double lon;
	public double latitude;
	public double longitude;
	public long time;
	public int deviceId;
	public int userId;
}
