/*
 * Holds the single GpsLocation object from the "location" key. It is null when absent and has no
 * validation step.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.model.GpsLocation;

public class DeviceLocationResponse extends TogetherResponse {

    @ApiField(name = "location")
    private GpsLocation location;

    public GpsLocation getLocation() {
        return location;
    }
}
