package com.pridanor.together.dao;

/**
 * Entity mapped to table "tb_msg".
 */
public class Msg {

    private String id;
    /**
     * Text, photo, voice file or "msg|html|photo", by type (see MsgHelper).
     */
    private String msg;
    private Long time;
    private Integer type;
    private Integer deviceId;
    private Integer friendId;
    private String oLonlat;
    private String title;
    private String sender;
    private Integer status;
    private Integer isRead;
    private Integer voiceTime;

    public Msg() {
    }

    public Msg(String id, String msg, Long time, Integer type, Integer deviceId, Integer friendId, String oLonlat, String title, String sender, Integer status, Integer isRead, Integer voiceTime) {
        this.id = id;
        this.msg = msg;
        this.time = time;
        this.type = type;
        this.deviceId = deviceId;
        this.friendId = friendId;
        this.oLonlat = oLonlat;
        this.title = title;
        this.sender = sender;
        this.status = status;
        this.isRead = isRead;
        this.voiceTime = voiceTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getFriendId() {
        return friendId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public String getOLonlat() {
        return oLonlat;
    }

    public void setOLonlat(String oLonlat) {
        this.oLonlat = oLonlat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public Integer getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(Integer voiceTime) {
        this.voiceTime = voiceTime;
    }

}
