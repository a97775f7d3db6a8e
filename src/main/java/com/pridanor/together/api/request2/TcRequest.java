/*
 * Sends the getTC method at version "4" with a friend id and an optional timestamp, tagged fid and
 * tm, and expects a TcResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.TcResponse;

/**
 * 获取当前终端资费
 */
public class TcRequest extends ApiRequest<TcResponse> {

    /**
     * 好友ID
     */
    @ApiField(name = "fid")
    private Integer friendId;

    /**
     * Boxed Long that is never validated, so it stays null unless setTime is called.
     */
    @ApiField(name = "tm")
    private Long time;

    public String apiMethod = "getTC";

    public TcRequest() {
        super.setVersion("4");
    }


    @Override
    public String getApiName() {
        return apiMethod;
    }


    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public Class<TcResponse> getResponseClass() {
        return TcResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only friendId is required; the label fid matches its @ApiField name.
        ParamValidator.requireNotEmpty(friendId, "fid");
    }
}
