/*
 * Builds an addressList request with the device and friend ids tagged did and fid. The api name is
 * fixed in getApiName rather than held in a field.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.response.GetAddressListResponse;

public class AddressListRequest extends ApiRequest<GetAddressListResponse> {

    @ApiField(name = "did")
    private int deviceId;
    @ApiField(name = "fid")
    private int friendId;

    @Override
    public String getApiName() {
        return "addressList";
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<GetAddressListResponse> getResponseClass() {
        return GetAddressListResponse.class;
    }

    /**
     * Nothing is checked here, and the int ids stay 0 when their setters are never called.
     */
    @Override
    public void validateRules() {
    }
}
