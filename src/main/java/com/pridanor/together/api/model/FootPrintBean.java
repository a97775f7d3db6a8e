/*
 * Holds one footprint point: a raw "gps" text, a location-way code and a time, each tied to a key
 * by @ApiField.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class FootPrintBean extends BaseModel {
    @ApiField(name = "gps")
    private String gps;
    /**
     * A primitive int, so it reads 0 when never set, unlike the boxed time.
     */
    @ApiField(name = "loc_way")
    private int locWay;
    @ApiField(name = "time")
    private Long time;

    public String getGps() {
        return gps;
    }

    public int getLocWay() {
        return locWay;
    }

    public Long getTime() {
        return time;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setLocWay(int locWay) {
        this.locWay = locWay;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
