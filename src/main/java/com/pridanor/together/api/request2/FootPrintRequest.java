/*
 * Sends the trace api a device and friend pair together with a time value, tagged did, fid and tm.
 * The reply is typed as FootPrintResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FootPrintResponse;

public class FootPrintRequest extends ApiRequest<FootPrintResponse> {

    public String method = "trace";
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * time is a boxed Long, so an unset value is null rather than 0.
     */
    @ApiField(name = "tm")
    private Long time;

    @Override
    public String getApiName() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<FootPrintResponse> getResponseClass() {
        return FootPrintResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // All three values, time included, must be present. This differs from the health history
        // request, where tm is not checked.
        ParamValidator.requireNotEmpty(deviceId, "did");
        ParamValidator.requireNotEmpty(friendId, "fid");
        ParamValidator.requireNotEmpty(time, "tm");
    }
}
