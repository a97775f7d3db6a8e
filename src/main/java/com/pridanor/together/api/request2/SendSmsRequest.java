/*
 * Sends an SMS with the sendSMS method at version "4". The friend id, a receiver and the content
 * are set by setters and tagged fid, receiver and content, and a SendSmsResponse comes back.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.SendSmsResponse;

public class SendSmsRequest extends ApiRequest<SendSmsResponse> {

    @ApiField(name = "fid")
    private Integer friendId;

    @ApiField(name = "receiver")
    private String receiver;

    @ApiField(name = "content")
    private String content;

    /**
     * The request name is sendSMS with capitals, because getApiName returns it unchanged.
     */
    public String apiMethod = "sendSMS";

    public SendSmsRequest() {
        super.setVersion("4");
    }

    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }


    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    @Override
    public Class<SendSmsResponse> getResponseClass() {
        return SendSmsResponse.class;
    }


    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Only the friend id is required, so a null receiver or content still passes validation.
        ParamValidator.requireNotEmpty(friendId, "fid");
    }

}
