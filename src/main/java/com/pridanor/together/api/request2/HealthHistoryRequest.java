/*
 * Sends the hrs api a friend id and a time, tagged fid and tm, at version 4. The reply is typed as
 * HealthHisResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthHisResponse;

public class HealthHistoryRequest extends ApiRequest<HealthHisResponse> {

    public String method = "hrs";
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * tm is not validated, so time may stay null and the request still passes validateRules.
     */
    @ApiField(name = "tm")
    private Long time;

    public HealthHistoryRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return method;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public Class<HealthHisResponse> getResponseClass() {
        return HealthHisResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // fid is the single required value and is checked under that same label.
        ParamValidator.requireNotEmpty(friendId, "fid");
    }
}
