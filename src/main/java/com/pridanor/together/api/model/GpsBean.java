/*
 * Binds a device's GPS report, then turns its packed text into typed data. After the raw "gps" and
 * "times" strings are set, fixField must be called to build gpsLocation and stopOver and to copy
 * accuracy into the location. Parse failures surface as ApiException, rethrown without a throws
 * clause.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.StringUtil;

public class GpsBean extends BaseModel {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "gps")
    private String gps;
    /**
     * Not bound to any key; fixField builds it from gps, or it is set directly.
     */
    private GpsLocation gpsLocation;
    private Integer id;
    @ApiField(name = "loc_way")
    private Integer locWay;
    /**
     * Two-element array built by fixField from times; it stays null until then or after a failed
     * parse.
     */
    private long[] stopOver;
    @ApiField(name = "time")
    private Long time;
    @ApiField(name = "times")
    private String times;
    /**
     * Defaults to 50 and is pushed into gpsLocation by fixField, so set it before calling
     * fixField.
     */
    private int accuracy = 50;

    /**
     * Blank gps or times strings are skipped, so their derived fields keep their previous values.
     */
    public void fixField() {
        try {
            if (!StringUtil.isBlank(this.gps)) {
                try {
                    // Expects six comma-separated fields: lon, lat, speed, direction, altitude,
                    // satellite. For example "120.1,30.2,5,90,12,7" gives lon 120.1, lat 30.2 and
                    // satellite 7. Extra fields are ignored, and fewer than six throw.
                    String[] gpsvals = gps.split(",");
                    GpsLocation location = new GpsLocation();
                    location.setLon(Double.valueOf(gpsvals[0]));
                    location.setLat(Double.valueOf(gpsvals[1]));
                    location.setSpeed(Double.valueOf(gpsvals[2]));
                    location.setDirection(Double.valueOf(gpsvals[3]));
                    location.setAltitude(Double.valueOf(gpsvals[4]));
                    // Satellite must be an integer text, so "7.0" fails here and the whole gps
                    // parse fails.
                    location.setSatellite(Integer.valueOf(gpsvals[5]));
                    // Assigned only after all six values parse, so a failure leaves any earlier
                    // location untouched.
                    gpsLocation = location;
                } catch (Exception e) {
                    ApiException apiException = new ApiException(e);
                    apiException.printStackTrace();
                    apiException.setErrorCode("解析Gps字串时出错");
                    throw apiException;
                }
            }
            if (!StringUtil.isBlank(this.times)) {
                try {
                    // For example "1000,2000" gives stopOver {1000, 2000}.
                    String[] timeVals = times.split(",");
                    this.stopOver = new long[2];
                    this.stopOver[0] = Long.parseLong(timeVals[0]);
                    this.stopOver[1] = Long.parseLong(timeVals[1]);

                    // The second value replaces time, so a parsed times string overrides any
                    // "time" value already bound.
                    this.time = this.stopOver[1];
                } catch (Exception e) {
                    this.stopOver = null;
                    e.printStackTrace();
                    throw new ApiException("解析times字串时出错", e.getCause());
                }
            }
            // Runs after both parses, so it also covers a location set through setGpsLocation
            // while gps is blank.
            if (gpsLocation != null) {
                gpsLocation.setAccuracy(accuracy);
            }
        } catch (Throwable t) {
            // sneakyThrow never returns normally; the throw only gives the compiler a statement
            // that ends the method.
            throw sneakyThrow(t);
        }
    }

    public int getAccuracy() {
        return accuracy;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getGps() {
        return gps;
    }

    public GpsLocation getGpsLocation() {
        return this.gpsLocation;
    }

    public Integer getLocWay() {
        return this.locWay;
    }

    public long[] getStopOver() {
        return stopOver;
    }

    public Long getTime() {
        return time;
    }

    public String getTimes() {
        return times;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public void setLocWay(Integer locWay) {
        this.locWay = locWay;
    }

    public void setStopOver(long[] stopOver) {
        this.stopOver = stopOver;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
