/*
 * Holds the PoiBean entries from "data" and returns the list as is, which may be null.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.PoiBean;

import java.util.List;

public class PoiGetResponse extends TogetherResponse {

    @ApiKey(name = "data")
    private List<PoiBean> pois;

    public List<PoiBean> getPois() {
        return pois;
    }
}
