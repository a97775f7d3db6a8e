/*
 * Holds one heart-rate sample: a rate and a time t bound from keys, plus an unbound hour label.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class HealthBean implements Serializable {
    @ApiField(name = "rate")
    private Integer rate;
    @ApiField(name = "t")
    private Long t;
    private String year_month_day_hour;

    public HealthBean() {
    }

    /**
     * Autoboxes rate and t into their wrapper fields.
     */
    public HealthBean(int rate, long t, String year_month_day_hour) {
        this.rate = rate;
        this.t = t;
        this.year_month_day_hour = year_month_day_hour;
    }

    public int getRate() {
        return rate;
    }

    public Long getT() {
        return t;
    }

    public String getYear_month_day_hour() {
        return year_month_day_hour;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setT(Long t) {
        this.t = t;
    }

    public void setYear_month_day_hour(String year_month_day_hour) {
        this.year_month_day_hour = year_month_day_hour;
    }
}
