/*
 * Holds one tb_power row as three nullable values: a device id, a time and a power reading.
 * PowerDao binds these values into SQL statements and builds them back from query cursors.
 */
package com.pridanor.together.dao;

public class Power {

    /**
     * Boxed types let each field be null, which PowerDao writes and reads as SQL NULL.
     */
    private Integer deviceId;
    private Long powerTime;
    private Integer powerValue;

    public Power() {
    }

    public Power(Integer deviceId, Long powerTime, Integer powerValue) {
        this.deviceId = deviceId;
        this.powerTime = powerTime;
        this.powerValue = powerValue;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public Long getPowerTime() {
        return powerTime;
    }

    public Integer getPowerValue() {
        return powerValue;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setPowerTime(Long powerTime) {
        this.powerTime = powerTime;
    }

    public void setPowerValue(Integer powerValue) {
        this.powerValue = powerValue;
    }

}
