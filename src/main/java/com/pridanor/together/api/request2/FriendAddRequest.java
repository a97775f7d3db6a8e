/*
 * Builds a friendAdd request from two Device objects, writing its parameter map by hand in
 * getParams rather than through @ApiField fields. The two device ids go in as did and fid, and the
 * friend's email, sn and password go in as account, sn and web_password. adminId goes in as
 * admin_id, and addCommonParams then adds the shared values.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.FriendsAddResponse;

import java.util.Map;

public class FriendAddRequest extends ApiRequest<FriendsAddResponse> {

    public String method = "friendAdd";
    private Device device;
    private Device friendDevice;
    private int adminId;

    /**
     * The private no-arg constructor keeps other classes from building a request without both
     * devices.
     */
    private FriendAddRequest() {
    }

    /**
     * 构造一个添加亲友的请求
     */
    public FriendAddRequest(Device device, Device friendDevice) {
        // This constructor leaves adminId at 0, so getParams puts admin_id as the string form of
        // 0.
        this.device = device;
        this.friendDevice = friendDevice;
    }

    public FriendAddRequest(Device device, Device friendDevice, int adminId) {
        this.device = device;
        this.friendDevice = friendDevice;
        this.adminId = adminId;
    }

    @Override
    public String getApiName() {
        return method;
    }

    @Override
    public Map<String, String> getParams() throws ApiException {
        TogetherHashMap params = new TogetherHashMap();
        try {
            params.putAsString("did", device.getDeviceId());
            params.putAsString("fid", friendDevice.getDeviceId());
            params.putNonBlank("account", friendDevice.getEmail());
            params.putNonBlank("sn", friendDevice.getSn());
            params.putNonBlank("web_password", friendDevice.getPassword());
            params.putAsString("admin_id", adminId);
        } catch (Exception e) {
            // Any failure while reading the devices, such as a null device, is rethrown wrapped in
            // ApiException.
            throw new ApiException(e);
        }
        addCommonParams(params);
        return params;
    }

    @Override
    public Class<FriendsAddResponse> getResponseClass() {
        return FriendsAddResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        final String[] names = "device,friendDevice".split(",");
        ParamValidator.requireFields(this, names);
    }
}
