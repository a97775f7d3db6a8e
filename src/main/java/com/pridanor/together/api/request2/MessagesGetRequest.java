/*
 * Asks for messages on the "msgs" call using a device id, a friend id, a Long timestamp and an
 * Integer sign, with the reply parsed as MessagesGetResponse. The constructor fixes version "4"
 * and the name, and validateRules requires all four values.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.MessagesGetResponse;

public class MessagesGetRequest extends ApiRequest<MessagesGetResponse> {
        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;
        /**
         * Both timestamp and sign are boxed, so an unset value is null rather than 0.
         */
        @ApiField(name = "tm")
        private Long timestamp;
        @ApiField(name = "sign")
        private Integer sign;

        public String methodName;

        public MessagesGetRequest() {
                super.setVersion("4");
                methodName = "msgs";
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setTimestamp(Long timestamp) {
                this.timestamp = timestamp;
        }

        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<MessagesGetResponse> getResponseClass() {
                return MessagesGetResponse.class;
        }

        public void setSign(Integer sign) {
                this.sign = sign;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // The second argument labels each field. Here it mixes a Java name, deviceId, with
                // the key names fid, sign and tm.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");
                ParamValidator.requireNotEmpty(friendId, "fid");
                ParamValidator.requireNotEmpty(sign, "sign");
                ParamValidator.requireNotEmpty(timestamp, "tm");
        }

}
