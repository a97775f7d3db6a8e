package com.pridanor.together.dao;

/**
 * Entity mapped to table "tb_communication": one item of a device's call and message record
 * (CloudDataActivity).
 */
public class Communication {

    private String id;
    private Long time;
    private Integer deviceId;
    private String type;
    private String o_lonlat;
    private String content;
    private Integer action;
    private String friend;
    private Integer status;
    private String mobile;
    private Integer inout;
    private Integer mode;
    private String msg;
    private String contact;

    public Communication() {
    }

    public Communication(String id, Long time, Integer deviceId, String type, String o_lonlat, String content, Integer action, String friend, Integer status, String mobile, Integer inout, Integer mode, String msg, String contact) {
        this.id = id;
        this.time = time;
        this.deviceId = deviceId;
        this.type = type;
        this.o_lonlat = o_lonlat;
        this.content = content;
        this.action = action;
        this.friend = friend;
        this.status = status;
        this.mobile = mobile;
        this.inout = inout;
        this.mode = mode;
        this.msg = msg;
        this.contact = contact;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getO_lonlat() {
        return o_lonlat;
    }

    public void setO_lonlat(String o_lonlat) {
        this.o_lonlat = o_lonlat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getInout() {
        return inout;
    }

    public void setInout(Integer inout) {
        this.inout = inout;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

}
