/*
 * Uploads a check-in for the "shareSend" endpoint. The device id, text and gps are sent as text,
 * and the content File goes to the files map when the base getParams runs. validateRules requires
 * only did and gps, so the text and the file may both be absent.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CheckInAddResponse;

import java.io.File;

public class CheckInAddRequest extends FileApiRequest<CheckInAddResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "contentText")
    private String contentText;
    @ApiField(name = "gps")
    private String gps;
    /**
     * Sent as a file part under "content", and only if it exists when getParams runs.
     */
    @ApiField(name = "content")
    private File content;
    public String apiName = "shareSend";

    @Override
    public String getApiName() {
        return apiName;
    }


    public void setContent(File touxiang) {
        this.content = touxiang;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "did");
        ParamValidator.requireNotEmpty(gps, "gps");
    }

    @Override
    public Class<CheckInAddResponse> getResponseClass() {
        return CheckInAddResponse.class;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }
}
