/*
 * Issues the alarmsMgr method at version "4" and reads the reply as an AlarmModeResponse. A caller
 * sets the device id, friend id and a related string, tagged did, fid and related. validateRules
 * checks the device id and friend id before the request goes out.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AlarmModeResponse;

public class AlarmModeRequest extends ApiRequest<AlarmModeResponse> {
    /**
     * 手机ID
     */
    @ApiField(name = "did")
    private Integer deviceId;

    /**
     * Free-form string set by setRelated; this class gives it no format.
     */
    @ApiField(name = "related")
    private String related;


    /**
     * 好友ID
     */
    @ApiField(name = "fid")
    private Integer friendId;


    /**
     * getApiName returns this public field, so the request name differs from the class name:
     * alarmsMgr rather than alarmMode.
     */
    public String apiMethod = "alarmsMgr";


    public AlarmModeRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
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
    public Class<AlarmModeResponse> getResponseClass() {
        return AlarmModeResponse.class;
    }


    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "did");
        ParamValidator.requireNotEmpty(friendId, "fid");
        ParamValidator.requireNotEmpty(friendId, "related");
    }

}
