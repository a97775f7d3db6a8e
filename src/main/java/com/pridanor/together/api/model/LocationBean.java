/*
 * Holds only the address part of a location: province, city, district, road, crossing road and
 * point of interest. These are the same keys Location binds, but without coordinates or a
 * location-way code, so it suits replies that carry an address alone.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class LocationBean extends BaseModel {
    /**
     * All six fields are Strings that stay null until set; nothing here trims or checks them.
     */
    @ApiField(name = "city")
    private String city;
    @ApiField(name = "district")
    private String district;
    @ApiField(name = "poi")
    private String poi;
    @ApiField(name = "province")
    private String province;
    @ApiField(name = "road")
    private String road;
    /**
     * The key is "road_cross" while the field is roadCross, so renaming the key means editing the
     * annotation.
     */
    @ApiField(name = "road_cross")
    private String roadCross;

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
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
