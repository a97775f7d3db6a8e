/*
 * Holds the "gps" object of a location reply; validate calls its fixField only when it is present.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.model.GpsBean;

public class LocDevieResponse extends TogetherResponse {

    @ApiField(name = "gps")
    private GpsBean gps;

    @Override
    public void validate() {
        if (gps != null) {
            gps.fixField();
        }
    }

    public GpsBean getGps() {
        return gps;
    }
}
