/*
 * Holds the "tm" time and "id" profile id; time may be null, while profileId defaults to 0.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

public class ProfileModeResponse extends TogetherResponse {

    @ApiField(name = "tm")
    private Long time;

    @ApiField(name = "id")
    private long profileId;

    public Long getTime() {
        return time;
    }

    public long getProfileId() {
        return profileId;
    }
}
