/*
 * Holds the list of fence beans that the result carries under the "fence" key. There is no
 * validation step, so the list is returned exactly as it was filled.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.FenceBean;

import java.util.List;

public class AchieveFenceResponse extends TogetherResponse {

    @ApiKey(name="fence")
    private List<FenceBean> fences;

    public List<FenceBean> getFences() {
        return fences;
    }
}
