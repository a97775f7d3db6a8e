/*
 * Sends the traceDate api a device and friend pair, tagged did and fid, and types the reply as
 * FootCalendarResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FootCalendarResponse;

public class FootCalendarRequest extends ApiRequest<FootCalendarResponse> {

    public String method = "traceDate"; // 轨迹日期查询
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;

    @Override
    public String getApiName() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<FootCalendarResponse> getResponseClass() {
        return FootCalendarResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Both ids must be set. The labels given to ParamValidator are deviceId and friendId, not
        // the did and fid names used on the fields.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
    }
}
