/*
 * Holds HealthBean records bound to "data"; the getter returns a new empty list instead of null
 * when none were set.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.HealthBean;

import java.util.ArrayList;
import java.util.List;

public class HealthHisResponse extends TogetherResponse {

    @ApiKey(name = "data")
    private List<HealthBean> healthList;

    public List<HealthBean> getHealthList() {
        return healthList != null ? healthList : new ArrayList<HealthBean>();
    }
}
