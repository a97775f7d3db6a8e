/*
 * Holds one tb_sys_msg row: a String id that is the table's primary key, a long time, several
 * integer codes and ids, and free-text fields. Every field is a wrapper type or String, so each
 * SQL NULL that SysMsgDao reads stays null; only the id is NOT NULL in the schema. The
 * single-argument constructor sets only the id and leaves the rest null until setters or
 * readEntity fill them.
 */
package com.pridanor.together.dao;

/**
 * Entity mapped to table "tb_sys_msg".
 */
public class SysMsg {

    /**
     * Serves as the key returned by SysMsgDao.getKey and readKey; the schema requires it to be
     * non-null and unique, so an entity without one cannot be inserted.
     */
    private String id;
    private Long time;
    private Integer type;
    private Integer cateId;
    private Integer action;
    private Integer objectId;
    private Integer battery;
    private String operator;
    private Integer deviceId;
    private Integer friendId;
    private String friend;
    private String fence;
    private String target;
    /**
     * Kept as the String read from column o_lonlat; no parsing happens in this class.
     */
    private String oLonlat;

    public SysMsg() {
    }

    public SysMsg(String id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order in SysMsgDao, which passes cursor values
     * positionally; swapping two parameters of the same type here would silently mix up fields.
     */
    public SysMsg(String id, Long time, Integer type, Integer cateId, Integer action, Integer objectId, Integer battery, String operator, Integer deviceId, Integer friendId, String friend, String fence, String target, String oLonlat) {
        this.id = id;
        this.time = time;
        this.type = type;
        this.cateId = cateId;
        this.action = action;
        this.objectId = objectId;
        this.battery = battery;
        this.operator = operator;
        this.deviceId = deviceId;
        this.friendId = friendId;
        this.friend = friend;
        this.fence = fence;
        this.target = target;
        this.oLonlat = oLonlat;
    }

    public Integer getAction() {
        return action;
    }

    public Integer getBattery() {
        return battery;
    }

    public Integer getCateId() {
        return cateId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getFence() {
        return fence;
    }

    public String getFriend() {
        return friend;
    }

    public Integer getFriendId() {
        return friendId;
    }

    public String getId() {
        return id;
    }

    public String getOLonlat() {
        return oLonlat;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public String getOperator() {
        return operator;
    }

    public String getTarget() {
        return target;
    }

    public Long getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOLonlat(String oLonlat) {
        this.oLonlat = oLonlat;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
