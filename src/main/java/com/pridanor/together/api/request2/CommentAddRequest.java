/*
 * Posts a comment through "shareComment". All four fields are sent through field reflection, and
 * validateRules requires all four before the request can go out.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CommentAddResponse;

public class CommentAddRequest extends ApiRequest<CommentAddResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * Sent as "active_id". The validator labels it "activeId", so an error message shows the field
     * name rather than the wire key.
     */
    @ApiField(name = "active_id")
    private String activeId;
    @ApiField(name = "remark")
    private String remark;
    public String apiName = "shareComment";

    @Override
    public String getApiName() {
        return apiName;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<CommentAddResponse> getResponseClass() {
        return CommentAddResponse.class;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "did");
        ParamValidator.requireNotEmpty(friendId, "fid");
        ParamValidator.requireNotEmpty(activeId, "activeId");
        ParamValidator.requireNotEmpty(remark, "remark");
    }


}
