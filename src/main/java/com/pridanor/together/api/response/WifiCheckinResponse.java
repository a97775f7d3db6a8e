package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

/**
 * Answer to a Wi-Fi check-in change: the id of the added point and the new timestamp.
 */
public class WifiCheckinResponse extends TogetherResponse {

    @ApiField(name = "id")
    private String id;

    @ApiField(name = "tm")
    private long timestamp;

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
