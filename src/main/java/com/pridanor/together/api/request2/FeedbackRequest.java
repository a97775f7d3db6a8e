/*
 * Sends user feedback text with the feedback method and expects a UserFeedbackResponse. The device
 * id, remark, operating-system version and model are set by setters and tagged did, remark,
 * sys_version and model. No constructor is declared, so unlike most requests beside it, this class
 * sets no version of its own.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.UserFeedbackResponse;

public class FeedbackRequest extends ApiRequest<UserFeedbackResponse> {
    /**
     * 手机ID
     */
    @ApiField(name = "did")
    private Integer deviceId;


    /**
     * 反馈信息
     */
    @ApiField(name = "remark")
    private String remark;

    /**
     * 操作系统版本
     */
    @ApiField(name = "sys_version")
    private String sysVersion;

    /**
     * 型号
     */
    @ApiField(name = "model")
    private String model;

    public String apiMethod = "feedback";


    @Override
    public String getApiName() {
        return apiMethod;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public Class<UserFeedbackResponse> getResponseClass() {
        return UserFeedbackResponse.class;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Three of the four fields are required, checked in the order device id, remark, model;
        // sysVersion may stay null.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(remark, "remark");
        ParamValidator.requireNotEmpty(model, "model");
    }
}
