/*
 * Request for "contactRemove", with every parameter sent through base-class reflection.
 * validateRules accepts any state.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.response.ContactRemoveResponse;

public class ContactRemoveRequest extends ApiRequest<ContactRemoveResponse> {

    /**
     * The int ids default to 0, so did, fid and cid are always sent, even when never set. cid_str
     * is dropped when null.
     */
    @ApiField(name = "did")
    private int deviceId;
    @ApiField(name = "fid")
    private int friendId;
    @ApiField(name = "cid")
    private int cid;
    @ApiField(name = "cid_str")
    private String cidStr;


    @Override
    public String getApiName() {
        return "contactRemove";
    }

    @Override
    public Class<ContactRemoveResponse> getResponseClass() {
        return ContactRemoveResponse.class;
    }

    @Override
    public void validateRules() {
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setCidStr(String cidStr) {
        this.cidStr = cidStr;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
