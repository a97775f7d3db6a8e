/*
 * Request for "changeAdmin". Unlike the other requests, getParams builds the map by hand rather
 * than by reflection: the four fields, then extraParams, then the common params. There is no
 * null-removal step, and validateRules accepts any state.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.response.ChangeAdminResponse;

import java.util.Map;

public class ChangeAdminRequest extends ApiRequest<ChangeAdminResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "admin_id")
    private Integer adminId;
    /**
     * Primitive int, so it is 0 unless set and is always sent.
     */
    @ApiField(name = "is_delete")
    private int isDelete;

    public ChangeAdminRequest() {
    }

    public ChangeAdminRequest(Integer deviceId, Integer friendId, Integer adminId, int isDelete) {
        this.deviceId = deviceId;
        this.friendId = friendId;
        this.adminId = adminId;
        this.isDelete = isDelete;
    }

    @Override
    public Map<String, String> getParams() {
        TogetherHashMap params = new TogetherHashMap();
        params.putAsString("did", this.deviceId);
        params.putAsString("fid", this.friendId);
        params.putAsString("admin_id", this.adminId);
        params.putAsString("is_delete", this.isDelete);

        if (this.extraParams != null) {
            params.putAll(this.extraParams);
        }

        addCommonParams(params);
        return params;
    }

    @Override
    public String getApiName() {
        return "changeAdmin";
    }

    @Override
    public Class<ChangeAdminResponse> getResponseClass() {
        return ChangeAdminResponse.class;
    }

    @Override
    public void validateRules() {
    }
}
