/*
 * Holds a cell-tower fix made of cell id, area code, coordinates and a signal value. Fields are
 * protected so subclasses can read them directly.
 */
package com.pridanor.together.api.model;

public class LBS extends BaseModel {
    protected int cell;
    protected int lac;
    protected double lat;
    protected double lon;
    /**
     * Private with no accessor here, so it is only reachable through code in this class.
     */
    private long remainingTime;
    /**
     * No accessor here; subclasses read it directly.
     */
    protected int signal;

    public int getCell() {
        return cell;
    }

    public int getLac() {
        return lac;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setCell(int cell) {
        this.cell = cell;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
