/*
 * Holds the check-in beans that the result returns under "data", unchanged after parsing.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.CheckInBean;

import java.util.List;

public class CheckInAddResponse extends TogetherResponse {

    @ApiKey(name = "data")
    private List<CheckInBean> checkIns;

    public List<CheckInBean> getCheckIns() {
        return checkIns;
    }
}
