/*
 * Carries a message for the "msgSend" call: device and friend ids, a text field, a File, a
 * timestamp and a seconds count. It extends FileApiRequest rather than ApiRequest, and the reply
 * is parsed as MessagesSendResponse. The constructor fixes version "4" and the API name.
 * validateRules requires only the device id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.MessagesSendResponse;

import java.io.File;

public class MessageSendRequest extends FileApiRequest<MessagesSendResponse> {


        @ApiField(name = "did")
        private Integer deviceId;
        @ApiField(name = "fid")
        private Integer friendId;
        @ApiField(name = "contentText")
        private String contentText;
        @ApiField(name = "content")
        private File content;
        /**
         * timestamp and seconds are primitives, so they read 0 when their setters are never called
         * and can never be null.
         */
        @ApiField(name = "tm")
        private long timestamp;
        @ApiField(name = "sec")
        private int seconds;


        /**
         * Public, so it can be replaced after construction, and getApiName returns the current
         * value.
         */
        public String methodName;

        public MessageSendRequest() {
                super.setVersion("4");
                methodName = "msgSend";
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setSeconds(int seconds) {
                this.seconds = seconds;
        }

        public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
        }

        public void setContent(File content) {
                this.content = content;
        }

        public void setDeviceId(Integer deviceId) {
                this.deviceId = deviceId;
        }

        public void setContentText(String contentText) {
                this.contentText = contentText;
        }

        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<MessagesSendResponse> getResponseClass() {
                return MessagesSendResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // Only the device id is required here, so the friend id, text and file may all be
                // unset.
                ParamValidator.requireNotEmpty(deviceId, "deviceId");

        }

}
