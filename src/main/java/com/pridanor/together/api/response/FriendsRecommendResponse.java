package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ResponseParser;

import java.util.List;

/**
 * Builds the recommended device list from the raw "data" entry using the shared ResponseParser.
 */
public class FriendsRecommendResponse extends TogetherResponse{

    private List<Device> recommendDevices;

    @Override
    public void validate() throws ApiException {
        // "data" is parsed from the raw result, not through an annotation. Any ApiException from
        // parseDevices propagates.
        recommendDevices = ResponseParser.parseDevices((List) getRawResult().get("data"));
    }

    public List<Device> getRecommendDevices() {
        return recommendDevices;
    }
}
