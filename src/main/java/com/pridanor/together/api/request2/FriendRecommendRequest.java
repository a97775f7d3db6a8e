/*
 * Sends the recommend api one device id, tagged did, and types the reply as
 * FriendsRecommendResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FriendsRecommendResponse;

public class FriendRecommendRequest extends ApiRequest<FriendsRecommendResponse> {

    public String method = "recommend";
    @ApiField(name = "did")
    private Integer deviceId;

    /**
     * The constructor sets version 4 on the ApiRequest base, so every instance carries that
     * version unless setVersion is called again.
     */
    public FriendRecommendRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<FriendsRecommendResponse> getResponseClass() {
        return FriendsRecommendResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // deviceId is the single required value.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
    }
}
