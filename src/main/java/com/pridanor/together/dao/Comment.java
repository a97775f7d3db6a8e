package com.pridanor.together.dao;

/**
 * Entity mapped to table "tb_comment".
 */
public class Comment {

    /**
     * id is the commented Active's id; the comments of one Active share it.
     */
    private String id;
    private Integer deviceId;
    private String msg;
    private String nickName;
    private Long time;

    public Comment() {
    }

    public Comment(String id, Integer deviceId, String msg, String nickName, Long time) {
        this.id = id;
        this.deviceId = deviceId;
        this.msg = msg;
        this.nickName = nickName;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
