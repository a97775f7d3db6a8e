/*
 * Returns the "time" value sent back after adding a comment. It is a boxed Long, so it may be
 * null.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

public class CommentAddResponse extends TogetherResponse {

    @ApiField(name = "time")
    private Long time;

    public Long getTime() {
        return time;
    }
}
