package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.StorageUtils;

/**
 * On success, stores the sync time and the raw config body.
 */
public class ConfigUpdateResponse extends TogetherResponse {

    @ApiField(name = "t")
    private long timestamp;

    @Override
    public void validate() {
        // Nothing is stored on failure, so the last sync time and cached config stay as they were.
        if (isSuccess()) {
            // set last sync configs timestamp
            ToroApplication.setLastSyncTime(timestamp);

            // parse the body into the profile and store it
            ToroApplication.setDeviceConfigs(getBody());
            // Written after parsing, so a profile parse exception leaves the stored config
            // unchanged.
            StorageUtils.writeConfigString(getBody());
        }
    }
}
