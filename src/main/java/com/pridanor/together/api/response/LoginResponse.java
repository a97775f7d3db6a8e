/*
 * Holds a login reply: type id, session key, device id and config. When type_id is 1, validate
 * also builds a SoftUpdate from the raw "data" list. If the raw result is missing or has no
 * "data", validate returns at once and softUpdate stays null.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.model.SoftUpdate;
import com.pridanor.together.api.request.ResponseParser;

import java.util.List;
import java.util.Map;

public class LoginResponse extends TogetherResponse {

    @ApiField(name = "type_id")
    private Integer typeId;

    @ApiField(name = "sk")
    private String sessionKey;

    @ApiField(name = "did")
    private Integer deviceId;

    @ApiField(name = "config")
    private int config;

    private SoftUpdate softUpdate;

    @Override
    public void validate() throws ApiException {
        if (getRawResult() == null || !getRawResult().containsKey("data")) {
            return;
        }

        List<Map<String, String>> data =
                (List<Map<String, String>>) getRawResult().get("data");

        // type_id 1 carries software update info in "data"
        if (Integer.valueOf(1).equals(typeId)) {
            softUpdate = ResponseParser.parseSoftUpdate(data);
        } else if (Integer.valueOf(2).equals(typeId)) {
        }
    }


    public Integer getTypeId() {
        return typeId;
    }

    public SoftUpdate getSoftUpdate() {
        return softUpdate;
    }

    /**
     * Unboxes deviceId, so it throws NullPointerException when "did" was not set; getDeviceId
     * returns the nullable value instead.
     */
    public int getDeviceIdValue() {
        return deviceId;
    }

    public int getConfig() {
        return config;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public Integer getDeviceId() {
        return deviceId;
    }
}
