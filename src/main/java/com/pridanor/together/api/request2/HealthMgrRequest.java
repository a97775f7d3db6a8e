/*
 * Sends the hrMgr api a friend id and a related string, tagged fid and related, at version 4. The
 * reply is typed as HealthMgrResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthMgrResponse;

public class HealthMgrRequest extends ApiRequest<HealthMgrResponse> {

    public String method = "hrMgr";
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * related is not validated and may stay null.
     */
    @ApiField(name = "related")
    private String related;

    public HealthMgrRequest() {
        // The version is set in the constructor, so each new instance starts at 4.
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    @Override
    public Class<HealthMgrResponse> getResponseClass() {
        return HealthMgrResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only fid is required.
        ParamValidator.requireNotEmpty(friendId, "fid");
    }
}
