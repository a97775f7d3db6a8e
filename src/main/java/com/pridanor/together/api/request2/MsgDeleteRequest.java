/*
 * Carries device, friend and object ids for the "msgDele" call, with the reply parsed as
 * MsgDeleteResponse. The constructor sets version "4", and validateRules requires all three ids.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.MsgDeleteResponse;

public class MsgDeleteRequest extends ApiRequest<MsgDeleteResponse> {

        @ApiField(name = "did")
        private Integer  deviceId;
        @ApiField(name = "fid")
        private Integer friendId;
        @ApiField(name = "object_id")
        private Integer objectId;

        public MsgDeleteRequest() {
            super.setVersion("4");
        }

        /**
         * The name is a constant with no backing field, so unlike the requests with a public
         * methodName it cannot be changed from outside.
         */
        @Override
        public String getApiName() {
            return "msgDele";
        }
        public void setDeviceId(Integer deviceId) {
            this.deviceId = deviceId;
        }
        public void setFriendId(Integer friendId) {
            this.friendId = friendId;
        }
        public void setObjectId(Integer objectId) {
            this.objectId = objectId;
        }

        @Override
        public Class<MsgDeleteResponse> getResponseClass() {
            return MsgDeleteResponse.class;
        }

    @Override
    public void validateRules() throws ApiRuleException {
            ParamValidator.requireNotEmpty(deviceId, "deviceId");
            ParamValidator.requireNotEmpty(friendId, "friendId");
            ParamValidator.requireNotEmpty(objectId, "objectId");
    }
}
