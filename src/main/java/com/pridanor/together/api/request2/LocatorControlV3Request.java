/*
 * Holds the same fields as the locatorControl request but is sent as "deviceControl", with the
 * reply parsed as LocatorControlV3Response. The constructor fixes version "4". Device id, friend
 * id, object id and status are required, and related is optional.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LocatorControlV3Response;

public class LocatorControlV3Request extends ApiRequest<LocatorControlV3Response> {
        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;

        /**
         * Public, so the call name can be replaced after construction, and getApiName returns the
         * current value.
         */
        public String methodName = "deviceControl";


        @ApiField(name = "object_id")
        private Integer objectId;
        @ApiField(name = "status")
        private Integer status;
        @ApiField(name = "related")
        private String related;


        /**
         * Sets version "4" before any setter can run, so every instance carries it from the start.
         */
        public LocatorControlV3Request() {
                super.setVersion("4");
        }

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
        public Class<LocatorControlV3Response> getResponseClass() {
                return LocatorControlV3Response.class;
        }
        public void setObjectId(Integer objectId) {
                this.objectId = objectId;
        }
        public void setStatus(Integer status) {
                this.status = status;
        }
        @Override
        public void validateRules() throws ApiRuleException {
                // All four Integer fields must be present, and related is not checked.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
                ParamValidator.requireNotEmpty(friendId, "friendId");
                ParamValidator.requireNotEmpty(objectId, "objectId");
                ParamValidator.requireNotEmpty(status, "status");
        }

}
