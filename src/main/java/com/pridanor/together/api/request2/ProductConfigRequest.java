/*
 * Fetches product configuration for a device through "productConfig", sending did. validateRules
 * requires did.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ConfigUpdateResponse;

public class ProductConfigRequest extends ApiRequest<ConfigUpdateResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    public String apiName = "productConfig";

    public ProductConfigRequest() {
        // Sets the same "4" as the base default. A later setVersion call would still change the
        // module.
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<ConfigUpdateResponse> getResponseClass() {
        return ConfigUpdateResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "did");
    }

}
