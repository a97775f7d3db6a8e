/*
 * Base location model that binds address fields and raw coordinates from keys. GpsLocation extends
 * it and reads o_lat and o_lon directly for its LatLng and text output. getLat, getLon, setLat and
 * setLon all work on these o_ fields.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class Location extends BaseModel {
    @ApiField(name = "city")
    private String city;
    @ApiField(name = "district")
    private String district;
    /**
     * A primitive int, so it reads 0 when unset; GpsLocation's Android-fix constructor sets it to
     * 1.
     */
    @ApiField(name = "loc_way")
    private int locWay;
    /**
     * Protected so subclasses can assign coordinates without going through setLat.
     */
    @ApiField(name = "o_lat")
    protected double o_lat;
    @ApiField(name = "o_lon")
    protected double o_lon;
    @ApiField(name = "poi")
    private String poi;
    @ApiField(name = "province")
    private String province;
    @ApiField(name = "road")
    private String road;
    @ApiField(name = "road_cross")
    private String roadCross;

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Returns o_lat, so there is no separate converted latitude to keep in sync.
     */
    public double getLat() {
        return o_lat;
    }

    public int getLocWay() {
        return locWay;
    }

    public double getLon() {
        return o_lon;
    }

    public String getPoi() {
        return poi;
    }

    public String getProvince() {
        return province;
    }

    public String getRoad() {
        return road;
    }

    public String getRoadCross() {
        return roadCross;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Writes o_lat, the same field GpsLocation.getLatlng reads.
     */
    public void setLat(double o_lat) {
        this.o_lat = o_lat;
    }

    public void setLocWay(int locWay) {
        this.locWay = locWay;
    }

    public void setLon(double o_lon) {
        this.o_lon = o_lon;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setRoadCross(String roadCross) {
        this.roadCross = roadCross;
    }
}
