/*
 * Fetches step data with the getStep method at version "4" for a friend id and an optional
 * timestamp, tagged fid and tm, and parses it into a StepResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.StepResponse;

/**
 * Desc: 获取步环、计步
 */
public class StepRequest extends ApiRequest<StepResponse> {
    /**
     * 好友ID
     */
    @ApiField(name = "fid")
    private Integer friendId;

    /**
     * 时间戳
     */
    @ApiField(name = "tm")
    private Long time;

    public String apiMethod = "getStep";

    public StepRequest() {
        super.setVersion("4");
    }


    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    /**
     * time is a boxed Long, unlike ShareRequest's long, so leaving it unset keeps it null rather
     * than 0.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public Class<StepResponse> getResponseClass() {
        return StepResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // The tm value is optional; only fid is checked.
        ParamValidator.requireNotEmpty(friendId, "fid");
    }
}
