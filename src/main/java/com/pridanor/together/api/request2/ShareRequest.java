/*
 * Issues the share method at version "4" with a device id, friend id, a signature number and a
 * timestamp, tagged did, fid, sign and tm, and reads a ShareResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ShareResponse;

public class ShareRequest extends ApiRequest<ShareResponse> {
    /**
     * 手机ID
     */
    @ApiField(name = "did")
    private Integer deviceId;

    /**
     * 好友ID
     */
    @ApiField(name = "fid")
    private Integer friendId;

    /**
     * 终端签名
     */
    @ApiField(name = "sign")
    private int sign;

    /**
     * 时间戳
     */
    @ApiField(name = "tm")
    private long time;

    public String apiMethod = "share";


    public ShareRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    /**
     * time is a long, so it can hold a millisecond timestamp without overflow.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<ShareResponse> getResponseClass() {
        return ShareResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // All four fields are checked, with the two ids first.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
        // sign and time are primitives, so an unset one reaches this check as 0, never null.
        ParamValidator.requireNotEmpty(sign, "sign");
        ParamValidator.requireNotEmpty(time, "time");
    }
}
