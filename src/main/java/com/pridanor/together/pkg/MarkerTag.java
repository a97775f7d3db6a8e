package com.pridanor.together.pkg;

import com.amap.api.maps.model.BitmapDescriptor;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;

import java.util.ArrayList;

/**
 * Object attached to a map marker with Marker.setObject: the footprint or device it shows and the
 * icon sets to switch between (0 normal, 1 selected).
 */
public class MarkerTag {

	public int type;
	public int tagType;
	public int markerMode;
	public GpsBean bean;
	public Device device;
	public long time;
	public ArrayList<ArrayList<BitmapDescriptor>> iconSets = new ArrayList<ArrayList<BitmapDescriptor>>();
}
