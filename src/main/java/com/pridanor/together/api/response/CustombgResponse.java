/*
 * Returns the "url" string sent back for a custom background, with no further processing.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

public class CustombgResponse extends TogetherResponse {

    @ApiField(name = "url")
    private String url;

    public String getUrl() {
        return url;
    }
}
