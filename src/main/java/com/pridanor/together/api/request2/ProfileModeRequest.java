/*
 * Carries mode, trace and a related string alongside device and friend ids for the "profileMgr"
 * call, with the reply parsed as ProfileModeResponse. The constructor fixes version "4", and
 * validateRules requires only the two ids.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ProfileModeResponse;

public class ProfileModeRequest extends ApiRequest<ProfileModeResponse> {
        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;

        public String methodName = "profileMgr";

        /**
         * mode and trace are ints, so they hold 0 until set and are never null, and validateRules
         * does not check them.
         */
        @ApiField(name = "mode")
        private int mode;
        @ApiField(name = "related")
        private String related;
        @ApiField(name = "trace")
        private int trace;


        public ProfileModeRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setMode(int mode) {
                this.mode = mode;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setRelated(String related) {
                this.related = related;
        }

        public void setTrace(int trace) {
                this.trace = trace;
        }

        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<ProfileModeResponse> getResponseClass() {
                return ProfileModeResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // Only the two ids are required, so related may stay null.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
                ParamValidator.requireNotEmpty(friendId, "friendId");
        }

}
