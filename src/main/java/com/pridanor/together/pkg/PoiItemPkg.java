package com.pridanor.together.pkg;

/**
 * One place in the check-in list, with its distance in metres from the user.
 */
public class PoiItemPkg {

	public String name;
	public double lat;
	public double lon;
	public float distance;
}
