package com.pridanor.together.dao;

/**
 * Entity mapped to table "tb_date_list": a day on which a device has footprints.
 */
public class DateList {

    private Long dates;
    private Integer deviceId;

    public DateList() {
    }

    public DateList(Long dates, Integer deviceId) {
        this.dates = dates;
        this.deviceId = deviceId;
    }

    public Long getDates() {
        return dates;
    }

    public void setDates(Long dates) {
        this.dates = dates;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

}
