/*
 * Extends Location with GPS readings and can carry a list of follow-on points. It is filled either
 * from an Android fix or by setters. toText packs one point into a comma-separated line, and
 * toTextAll appends each listed point after a "*".
 */
package com.pridanor.together.api.model;

import com.amap.api.maps.model.LatLng;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.utils.encoding.NumberCodec;
import com.pridanor.together.api.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;

public class GpsLocation extends Location {
    private int accuracy = 50;
    private double altitude;
    private double direction;
    private List<GpsLocation> gpsList;
    private int satellite;
    @ApiField(name = "speed")
    private double speed;
    private long time;

    public GpsLocation() {
    }

    /**
     * Copies altitude, coordinates and speed from the Android fix. Direction is forced to 0
     * instead of using the bearing, locWay is set to 1, and accuracy is truncated to int.
     */
    public GpsLocation(android.location.Location loc) {
        this.altitude = loc.getAltitude();
        this.direction = 0.0d;
        this.o_lat = loc.getLatitude();
        this.o_lon = loc.getLongitude();
        this.speed = loc.getSpeed();
        setLocWay(1);
        this.accuracy = (int) loc.getAccuracy();
    }

    /**
     * Creates the list on first use and returns the new count, so the first call returns 1.
     */
    public int add(GpsLocation gps) {
        if (this.gpsList == null) {
            this.gpsList = new ArrayList<>();
        }
        this.gpsList.add(gps);
        return this.gpsList.size();
    }

    public int getAccuracy() {
        return this.accuracy;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public double getDirection() {
        return this.direction;
    }

    public List<GpsLocation> getGpsList() {
        return this.gpsList;
    }

    /**
     * Builds a fresh AMap LatLng from the raw o_lat and o_lon each call, with latitude first.
     */
    public LatLng getLatlng() {
        return new LatLng(this.o_lat, this.o_lon);
    }

    public int getSatellite() {
        return this.satellite;
    }

    public double getSpeed() {
        return this.speed;
    }

    public long getTime() {
        return this.time;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setGpsList(List<GpsLocation> gpsList) {
        this.gpsList = gpsList;
    }

    public void setSatellite(int satellite) {
        this.satellite = satellite;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String toText() {
        return toText(false);
    }

    /**
     * Emits eight comma-separated fields in order: lon, lat, speed, direction, altitude,
     * satellite, accuracy, time. Speed and altitude are cast to int, so 5.9 becomes 5.
     */
    public String toText(boolean isLocalData) {
        return new StringBuilder()
                .append(NumberCodec.formatLongitude(isLocalData ? getLon() : getLon(), 1)).append(",")
                .append(NumberCodec.formatLatitude(isLocalData ? getLat() : getLat(), 1)).append(",")
                .append(ValueUtil.orDefault(Integer.valueOf((int) this.speed), 0)).append(",")
                .append(ValueUtil.orDefault(Double.valueOf(this.direction), 0.0d)).append(",")
                .append(ValueUtil.orDefault(Integer.valueOf((int) this.altitude), 0)).append(",")
                .append(ValueUtil.orDefault(Integer.valueOf(this.satellite), 0)).append(",")
                .append(ValueUtil.orDefault(Integer.valueOf(this.accuracy), 0)).append(",")
                .append(ValueUtil.orDefault(Long.valueOf(this.time), 0L))
                .toString();
    }

    /**
     * Defaults to true, while the no-argument toText defaults to false.
     */
    public String toTextAll() {
        return toTextAll(true);
    }

    /**
     * Only one level is written: each child's own gpsList is ignored. With one child the result
     * looks like "A*B", where A and B are toText outputs.
     */
    public String toTextAll(boolean isLocalData) {
        StringBuilder sb = new StringBuilder();
        sb.append(toText(isLocalData));
        if (this.gpsList != null) {
            for (GpsLocation gps : this.gpsList) {
                sb.append("*");
                sb.append(gps.toText(isLocalData));
            }
        }
        return sb.toString();
    }
}
