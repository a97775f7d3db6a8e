/*
 * Builds a friendDele request from two Device objects, writing did and fid into the parameter map
 * by hand. It then merges any extra parameters and the common ones into the same map.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.FriendsRemoveResponse;

import java.util.Map;

public class FriendRemoveRequest extends ApiRequest<FriendsRemoveResponse> {

    public String method = "friendDele";
    private Device device;
    private Device friendDevice;

    /**
     * The private no-arg constructor keeps other classes from building a request without both
     * devices.
     */
    private FriendRemoveRequest() {
    }

    /**
     * 构造一个删除亲友的请求
     */
    public FriendRemoveRequest(Device device, Device friendDevice) {
        this.device = device;
        this.friendDevice = friendDevice;
    }

    @Override
    public String getApiName() {
        return method;
    }

    @Override
    public Map<String, String> getParams() {
        TogetherHashMap params = new TogetherHashMap();
        // Unlike FriendAddRequest, nothing here catches a null device, so the NullPointerException
        // reaches the caller unwrapped.
        params.putAsString("did", device.getDeviceId());
        params.putAsString("fid", friendDevice.getDeviceId());
        // extraParams is merged after did and fid, so an entry under either key replaces that
        // value. addCommonParams still runs last.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        addCommonParams(params);
        return params;
    }

    @Override
    public Class<FriendsRemoveResponse> getResponseClass() {
        return FriendsRemoveResponse.class;
    }

    @Override
    public void validateRules() throws ApiRuleException {
        // Checks the fields device and friendDevice by name on this object.
        final String[] names = "device,friendDevice".split(",");
        ParamValidator.requireFields(this, names);
    }
}
