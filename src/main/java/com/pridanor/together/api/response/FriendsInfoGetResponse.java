/*
 * Picks single items out of three lists in one result. "info" is parsed from the raw result with
 * ResponseParser.parseDevices, while "location" and "locator" are filled through @ApiKey. validate
 * keeps the first element of each list. That element is left null when its list is null or empty.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Location;
import com.pridanor.together.api.request.ResponseParser;

import java.util.List;

public class FriendsInfoGetResponse extends TogetherResponse {
    /**
     * This is not annotated, so it is set only by validate.
     */
    private List<Device> infoDevices;

    private Device infoDevice;

    @ApiKey(name = "location")
    private List<Location> locationList;
    private Location location;

    @ApiKey(name = "locator")
    private List<Device> locatorList;
    private Device locatorDevice;

    @Override
    public void validate() throws ApiException {
        // "info" is read from the raw map instead of through an annotation, so its Device list is
        // built here.
        infoDevices = ResponseParser.parseDevices((List) getRawResult().get("info"));
        if (infoDevices != null && !infoDevices.isEmpty()) {
            infoDevice = infoDevices.get(0);
        }
        if (locationList != null && !locationList.isEmpty()) {
            location = locationList.get(0);
        }
        if (locatorList != null && !locatorList.isEmpty()) {
            locatorDevice = locatorList.get(0);
        }
    }

    public List<Device> getInfoDevices() {
        return infoDevices;
    }

    public Device getInfoDevice() {
        return infoDevice;
    }
}
