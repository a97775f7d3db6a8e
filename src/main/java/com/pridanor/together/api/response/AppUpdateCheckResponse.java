/*
 * Holds the newest version number and the list of available updates under "data", both as filled
 * by the parser.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.SoftUpdate;

import java.util.List;

public class AppUpdateCheckResponse extends TogetherResponse{

    /**
     * Boxed Integer, so it is null rather than 0 when the result carries no "newest" value.
     */
    @ApiField(name="newest")
    private Integer newestVersion;

    @ApiKey(name="data")
    private List<SoftUpdate> softUpdates;

    public Integer getNewestVersion() {
        return newestVersion;
    }

    public List<SoftUpdate> getSoftUpdates() {
        return softUpdates;
    }
}
