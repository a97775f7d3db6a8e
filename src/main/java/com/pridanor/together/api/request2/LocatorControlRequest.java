/*
 * Describes a "locatorControl" call: device and friend ids, a target object id, a status value and
 * a related string, with the reply parsed as LocatorControlResponse. Callers set each field
 * through its setter. validateRules demands the four Integer fields and leaves related optional.
 * No constructor sets a version.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LocatorControlResponse;

public class LocatorControlRequest extends ApiRequest<LocatorControlResponse> {
        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;

        /**
         * Public field, so outside code may replace the call name, and getApiName returns whatever
         * it holds.
         */
        public String methodName = "locatorControl";

        @ApiField(name = "object_id")
        private Integer objectId;
        @ApiField(name = "status")
        private Integer status;
        @ApiField(name = "related")
        private String related;

        @Override
        public String getApiName() {
            return methodName;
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
        public Class<LocatorControlResponse> getResponseClass() {
                return LocatorControlResponse.class;
        }
        public void setObjectId(Integer objectId) {
            this.objectId = objectId;
        }
        public void setStatus(Integer status) {
            this.status = status;
        }
        @Override
        public void validateRules() throws ApiRuleException {
                // related is the one annotated field left out of these checks, so it may stay
                // null.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
                ParamValidator.requireNotEmpty(friendId, "friendId");
                ParamValidator.requireNotEmpty(objectId, "objectId");
                ParamValidator.requireNotEmpty(status, "status");
        }

}
