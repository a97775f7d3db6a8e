package com.pridanor.together.dao;

/**
 * Heart rate sample of one device, as HealthHelper converts it to and from HealthBean.
 */
public class Health {

    private Long tim;
    private Integer rate;
    private Integer deviceId;

    public Health() {
    }

    public Long getTim() {
        return tim;
    }

    public void setTim(Long tim) {
        this.tim = tim;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

}
