/*
 * Holds a device id and friend id for the "profile" call, with the reply parsed as ProfileResponse
 * and version "4" set in the constructor.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ProfileResponse;

public class ProfileRequest extends ApiRequest<ProfileResponse> {


        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;

        public String methodName = "profile";


        public ProfileRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }
        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<ProfileResponse> getResponseClass() {
                return ProfileResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // Only the device id is required, so the friend id may be left unset.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
        }

}
