/*
 * Named point whose name comes from the poi key and whose coordinates come from the o_lat and
 * o_lon keys, with an untagged distance that starts at 0.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class PoiBean extends BaseModel {

    @ApiField(name = "poi")
    private String name;
    @ApiField(name = "o_lat")
    private float olat;
    @ApiField(name = "o_lon")
    private float olon;
    public double distance = 0f;

    public PoiBean() {
    }

    public PoiBean(String name, float olat, float olon) {
        this.name = name;
        this.olat = olat;
        this.olon = olon;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public float getOlat() {
        return olat;
    }

    public float getOlon() {
        return olon;
    }

    /**
     * Builds a new Lonlat on each call with longitude first, so olat 2.0 and olon 1.0 give
     * Lonlat(1.0, 2.0).
     */
    public Lonlat getPosition() {
        return new Lonlat(olon, olat);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOlat(float olat) {
        this.olat = olat;
    }

    public void setOlon(float olon) {
        this.olon = olon;
    }
}
