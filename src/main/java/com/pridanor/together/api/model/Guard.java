/*
 * Holds a guard setup made of an alert flag, a packed home string and a list of school profiles.
 * After binding, parseRanges must be called so each school item parses its own ranges and the home
 * string is expanded into homeBean.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;

import java.io.Serializable;
import java.util.List;

public class Guard implements Serializable {
    @ApiField(name = "alert")
    private Integer alert;
    @ApiField(name = "home")
    private String home;
    /**
     * Not bound to a key; parseRanges fills it from home.
     */
    private HomeBean homeBean;
    @ApiKey(name = "school")
    private List<ProfileBean> schoolItems;

    public Integer getAlert() {
        return this.alert;
    }

    public String getHome() {
        return this.home;
    }

    public HomeBean getHomeBean() {
        return this.homeBean;
    }

    public List<ProfileBean> getSchoolItems() {
        return this.schoolItems;
    }

    /**
     * Null or empty lists and home strings are skipped, so homeBean keeps its earlier value.
     */
    public void parseRanges() {
        if (this.schoolItems != null && this.schoolItems.size() > 0) {
            for (ProfileBean schoolItem : this.schoolItems) {
                schoolItem.parseRanges();
            }
        }
        if (this.home != null && !"".equals(this.home)) {
            // Expects lat, lon, radius, name, lasttime, with latitude first. For example
            // "30.2,120.1,200,Home,0730" yields radius 200 and lasttime "07:30". A name containing
            // a comma shifts the later fields, and fewer than five parts throw.
            String[] hs = this.home.split(",");
            this.homeBean = new HomeBean();
            this.homeBean.setLat(Double.parseDouble(hs[0]));
            this.homeBean.setLon(Double.parseDouble(hs[1]));
            this.homeBean.setRadius(Double.parseDouble(hs[2]));
            this.homeBean.setName(hs[3]);
            this.homeBean.setLasttimeValue(hs[4]);
            // Must follow setLasttimeValue, since it derives the display time from that value.
            this.homeBean.parseRanges();
        }
    }

    public void setAlert(Integer alert) {
        this.alert = alert;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setHomeBean(HomeBean homeBean) {
        this.homeBean = homeBean;
    }

    public void setSchoolItems(List<ProfileBean> schoolItems) {
        this.schoolItems = schoolItems;
    }
}
