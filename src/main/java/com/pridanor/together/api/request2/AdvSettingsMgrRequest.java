/*
 * Builds a version "4" advSettingsMgr request that carries a device id, a friend id, an optional
 * related string and a File, and expects an AdvancedControlV3Response back. Setters fill the
 * @ApiField-tagged fields (did, fid, related, file) before sending, and validateRules then checks
 * that the two ids are set.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AdvancedControlV3Response;

import java.io.File;

public class AdvSettingsMgrRequest extends FileApiRequest<AdvancedControlV3Response> {
    /**
     * 终端id
     */
    @ApiField(name = "did")
    private Integer deviceId;

    @ApiField(name = "related")
    private String related;


    @ApiField(name = "file")
    private File file;


    /**
     * 好友ID
     */
    @ApiField(name = "fid")
    private Integer friendId;

    /**
     * Public and not final, so a caller that reassigns it changes what getApiName returns.
     */
    public String apiMethod = "advSettingsMgr";


    public AdvSettingsMgrRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<AdvancedControlV3Response> getResponseClass() {
        return AdvancedControlV3Response.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only the two ids are required; related and file may stay null.
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");
    }

}
