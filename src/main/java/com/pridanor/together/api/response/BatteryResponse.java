/*
 * Holds the list of battery beans that the result carries under "data", with no further
 * processing.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.BatteryBean;

import java.util.List;

public class BatteryResponse extends TogetherResponse {

    @ApiKey(name = "data")
    private List<BatteryBean> batteries;

    public List<BatteryBean> getBatteries() {
        return batteries;
    }
}
