/*
 * Request for the "powerHist" endpoint. It sends did, fid, tm and sign through the base class's
 * field reflection, and validateRules refuses the request unless all four are set.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.BatteryResponse;

public class BatteryRequest extends ApiRequest<BatteryResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "tm")
    private Long timestamp;
    @ApiField(name = "sign")
    private Integer sign;
    /**
     * Public and mutable. getApiName returns whatever is stored here, so assigning it redirects
     * the request to another endpoint.
     */
    public String apiName = "powerHist";


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "did");
        ParamValidator.requireNotEmpty(friendId, "fid");
        ParamValidator.requireNotEmpty(timestamp, "tm");
        ParamValidator.requireNotEmpty(sign, "sign");
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    @Override
    public Class<BatteryResponse> getResponseClass() {
        return BatteryResponse.class;
    }
}
