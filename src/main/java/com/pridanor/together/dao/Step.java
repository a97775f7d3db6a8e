/*
 * Holds one tb_step row: a time value, a step count and a device id. In StepDao's schema, tim and
 * deviceId together form the row's primary key.
 */
package com.pridanor.together.dao;

/**
 * Entity mapped to table "tb_step".
 */
public class Step {

    private Long tim;
    private Integer step;
    private Integer deviceId;

    public Step() {
    }

    public Step(Long tim, Integer step, Integer deviceId) {
        this.tim = tim;
        this.step = step;
        this.deviceId = deviceId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public Integer getStep() {
        return step;
    }

    public Long getTim() {
        return tim;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public void setTim(Long tim) {
        this.tim = tim;
    }

}
