/*
 * Sends the getHr api one friend id, tagged fid, at version 4, and types the reply as
 * HealthResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthResponse;

public class HealthRequest extends ApiRequest<HealthResponse> {

    public String method = "getHr";
    @ApiField(name = "fid")
    private Integer friendId;

    public HealthRequest() {
        // Each instance starts at version 4 through the base class setter.
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<HealthResponse> getResponseClass() {
        return HealthResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // fid is the request's single parameter and must be set.
        ParamValidator.requireNotEmpty(friendId, "fid");
    }
}
