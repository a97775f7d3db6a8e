/*
 * Holds one activity record for a device, with an id, a description, a device id, a time and a
 * type. Each field is tied to a key by its @ApiField name.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class FenceChildActiveBean extends BaseModel {
    @ApiField(name = "active_id")
    private String activeId;
    @ApiField(name = "desc")
    private String desc;
    /**
     * The key is "did" while the field is deviceId, so renaming the key means editing the
     * annotation, not the field.
     */
    @ApiField(name = "did")
    private Integer deviceId;
    /**
     * Boxed Long, so it stays null, not zero, until a value is set.
     */
    @ApiField(name = "time")
    private Long time;
    @ApiField(name = "type")
    private Integer type;

    public String getActiveId() {
        return activeId;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public Long getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
