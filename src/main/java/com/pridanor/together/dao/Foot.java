package com.pridanor.together.dao;

/**
 * Entity mapped to table "tb_foot".
 */
public class Foot {

    /**
     * tim and deviceId together form the table's composite primary key; dates is the day the
     * footprint was fetched for.
     */
    private Long tim;
    private Integer deviceId;
    private Long dates;
    private Integer locWay;
    private String times;
    private String gps;
    private Integer accuracy;

    public Foot() {
    }

    public Foot(Long tim, Integer deviceId, Long dates, Integer locWay, String times, String gps, Integer accuracy) {
        this.tim = tim;
        this.deviceId = deviceId;
        this.dates = dates;
        this.locWay = locWay;
        this.times = times;
        this.gps = gps;
        this.accuracy = accuracy;
    }

    public Long getTim() {
        return tim;
    }

    public void setTim(Long tim) {
        this.tim = tim;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Long getDates() {
        return dates;
    }

    public void setDates(Long dates) {
        this.dates = dates;
    }

    public Integer getLocWay() {
        return locWay;
    }

    public void setLocWay(Integer locWay) {
        this.locWay = locWay;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

}
