/*
 * Returns the "face" string from the result as filled, with no validation.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;

public class FaceResponse extends TogetherResponse {

    @ApiField(name = "face")
    private String face;

    public String getFace() {
        return face;
    }
}
