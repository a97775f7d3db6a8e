/*
 * Builds the request that reports an error code and message for a device, with the reply parsed as
 * LogReportResponse. The constructor fixes version "4" and the API name "errorLog". Setters fill
 * the three annotated fields, and getDeviceId is the only read accessor.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LogReportResponse;

public class ErrorLogRequest extends ApiRequest<LogReportResponse> {
    
    @ApiField(name = "did")
    private Integer deviceId;
    
    @ApiField(name = "code")
    private String errorCode;
    
    @ApiField(name = "msg")
    private String errorMsg;

    /**
     * Public and mutable, so changing it after construction changes what getApiName returns.
     */
    public String methodName;

    public ErrorLogRequest() {
	super.setVersion("4");
	methodName = "errorLog";
    }

    @Override
    public String getApiName() {
	return methodName;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(Integer deviceId) {
	this.deviceId = deviceId;
    }

    /**
     * @param errorMsg the errorMsg to set
     */
    public void setErrorMsg(String errorMsg) {
	this.errorMsg = errorMsg;
    }
        @Override
        public Class<LogReportResponse> getResponseClass() {
                return LogReportResponse.class;
        }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(String errorCode) {
	this.errorCode = errorCode;
    }

    @Override
    public void validateRules() throws ApiRuleException {
	// Only the device id is checked, so the code and message may stay unset.
	ParamValidator.requireNotEmpty(deviceId, "deviceId");

    }

    /**
     * @return the deviceId
     */
    public Integer getDeviceId() {
	return deviceId;
    }
    
}
