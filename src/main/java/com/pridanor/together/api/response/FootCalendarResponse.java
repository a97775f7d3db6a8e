/*
 * Holds the list of Long values from "data", as filled, with no validation or conversion.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;

import java.util.List;

public class FootCalendarResponse extends TogetherResponse {

    @ApiKey(name="data")
    private List<Long> dates;

    public List<Long> getDates() {
        return dates;
    }
}
