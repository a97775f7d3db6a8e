/*
 * Updates a friend's profile through "friendModify". Each profile value is an optional field sent
 * under its ApiField name and dropped when null, so only the values set are sent. validateRules
 * checks fields by their Java names through requireFields, and only deviceId is required.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.DeviceModifyResponse;

public class FriendModifyRequest extends ApiRequest<DeviceModifyResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "nick_name")
    private String nickName;
    @ApiField(name = "remark_name")
    private String remarkName;
    @ApiField(name = "mobile")
    private String mobile;
    @ApiField(name = "mobile2")
    private String mobile2;
    @ApiField(name = "email")
    private String email;
    @ApiField(name = "password")
    private String password;
    @ApiField(name = "old_password")
    private String oldPassword;
    /**
     * Primitive int, so it is 0 unless set and is always sent, even when the caller means to
     * change other values only.
     */
    @ApiField(name = "sex")
    private int sex;
    @ApiField(name = "birthday")
    private String birthday;
    @ApiField(name = "district")
    private String district;
    /**
     * Public and mutable, and returned as is by getApiName.
     */
    public String apiName = "friendModify";

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<DeviceModifyResponse> getResponseClass() {
        return DeviceModifyResponse.class;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // The split of "deviceId" gives a one-element array. To require more fields, add
        // comma-separated Java field names such as "deviceId,friendId", not wire keys.
        ParamValidator.requireFields(this, "deviceId".split(","));
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sent as "password". An unset value is removed as null, so leaving it unset means no password
     * change is sent.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sent as "old_password". Nothing here requires it together with password, so any pairing rule
     * is left to the server.
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
