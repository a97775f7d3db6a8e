package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

/**
 * One check-in record of the "data" list: its time and the photo address.
 */
public class CheckInBean extends BaseModel {

    @ApiField(name = "time")
    private long time;
    @ApiField(name = "photo")
    private String photo;

    public long getTime() {
        return time;
    }

    public String getPhoto() {
        return photo;
    }
}
