/*
 * Fetches the background for a friend through "getBg", sending only fid. validateRules requires
 * that id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CustombgResponse;

public class CustomBgRequest extends ApiRequest<CustombgResponse> {

    @ApiField(name = "fid")
    private Integer friendId;
    public String apiName = "getBg";

    public CustomBgRequest() {
        // Sets the same value as the base default "4", so the module stays "4" unless setVersion
        // is called later.
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<CustombgResponse> getResponseClass() {
        return CustombgResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(friendId, "fid");
    }

}
