/*
 * Deletes a comment through "shareCommentDele". The comment is identified by device, friend,
 * activity id and time, and validateRules requires every one of these four fields.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CommentDeleteResponse;

public class CommentDeleteRequest extends ApiRequest<CommentDeleteResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "active_id")
    private String activeId;
    /**
     * Sent as "time". It is one of the four required keys that together identify the comment to
     * delete.
     */
    @ApiField(name = "time")
    private Long time;
    public String apiName = "shareCommentDele";

    @Override
    public String getApiName() {
        return apiName;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<CommentDeleteResponse> getResponseClass() {
        return CommentDeleteResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "did");
        ParamValidator.requireNotEmpty(friendId, "fid");
        ParamValidator.requireNotEmpty(activeId, "activeId");
        ParamValidator.requireNotEmpty(time, "time");
    }

}
