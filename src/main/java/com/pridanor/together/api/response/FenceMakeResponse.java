/*
 * Returns the "fence_id" string the server assigns to a newly made fence.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

public class FenceMakeResponse extends TogetherResponse {

    @ApiField(name = "fence_id")
    private String fenceId;

    public String getFenceId() {
        return fenceId;
    }
}
