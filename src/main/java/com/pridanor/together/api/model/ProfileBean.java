/*
 * Holds one schedule profile. ranges packs a start and an end time as eight digits, schedule
 * defaults to 0x1F, and fence packs a circle as comma-separated text. parseRanges must be called
 * after ranges and fence are set, because the display times and fenceBean are derived only there.
 * Until then they keep their defaults "00:00", "0000" and null.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class ProfileBean implements Serializable {

    @ApiField(name = "id")
    private Long id;
    @ApiField(name = "mode")
    private int mode;
    @ApiField(name = "ranges")
    private String ranges = "00000000";//开始时间：0000,结束时间：0000
    /**
     * startTime and endTime hold HH:mm text and the matching Value fields hold the four raw
     * digits; parseRanges rewrites all four from ranges.
     */
    private String startTime = "00:00";
    private String startTimeValue = "0000";
    private String endTime = "00:00";
    private String endTimeValue = "0000";
    @ApiField(name = "schedule")
    private int schedule = 0x1F; //星期
    @ApiField(name = "sign")
    private int sign;
    @ApiField(name = "label")
    private String label = "上学";
    @ApiField(name = "alert")
    private String alert = "00";
    @ApiField(name = "fence")
    private String fence = "";
    private Fence fenceBean;

    public ProfileBean() {
    }

    public String getAlert() {
        return alert;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeValue() {
        return endTimeValue;
    }

    public String getFence() {
        return fence;
    }

    public Fence getFenceBean() {
        return fenceBean;
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public String getRanges() {
        return ranges;
    }

    public int getSchedule() {
        return schedule;
    }

    public int getSign() {
        return sign;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeValue() {
        return startTimeValue;
    }

    public void parseRanges() {
        // A ranges value shorter than eight characters is replaced by all zeros so that the
        // substrings below find enough digits; a null ranges throws NullPointerException at this
        // check.
        if (ranges.length() < 8) {
            ranges = "00000000";
        }
        // For example, "08001730" gives startTimeValue "0800", endTimeValue "1730", startTime
        // "08:00" and endTime "17:30".
        String stime = ranges.substring(0, 4);
        String etime = ranges.substring(4);
        startTimeValue = stime;
        endTimeValue = etime;
        startTime = stime.substring(0, 2) + ":" + stime.substring(2);
        endTime = etime.substring(0, 2) + ":" + etime.substring(2);
        // fence: lat,lon,radius[,name,switch]
        if (fence != null && !"".equals(fence)) {
            // Three parts set lat, lon and radius, and five parts also set name and switch, as in
            // "1.5,2.5,100,Home,1". A non-numeric part throws NumberFormatException out of
            // parseRanges. Non-empty fence text replaces fenceBean with a new Fence, while empty
            // text leaves it as it was.
            String[] fs = fence.split(",");
            fenceBean = new Fence();
            if (fs.length > 0) {
                fenceBean.setLat(Double.parseDouble(fs[0]));
                fenceBean.setLon(Double.parseDouble(fs[1]));
                fenceBean.setRadius(Double.parseDouble(fs[2]));
            }
            if (fs.length > 3) {
                fenceBean.setName(fs[3]);
                fenceBean.setSwitch(Integer.parseInt(fs[4]));
            }
        }
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeValue(String endTimeValue) {
        this.endTimeValue = endTimeValue;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    public void setFenceBean(Fence fenceBean) {
        this.fenceBean = fenceBean;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeValue(String startTimeValue) {
        this.startTimeValue = startTimeValue;
    }
}
