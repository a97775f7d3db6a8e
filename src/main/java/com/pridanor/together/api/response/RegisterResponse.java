/*
 * validate hands the raw "data" list to ResponseParser according to type_id, so for type 2 the
 * devices bound from "data" are overwritten. data is null when the key is absent and is passed on
 * unchanged. No getters are declared, so neither result is reachable through this class.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.SoftUpdate;
import com.pridanor.together.api.request.ResponseParser;

import java.util.List;
import java.util.Map;

public class RegisterResponse extends TogetherResponse {

    @ApiField(name = "type_id")
    private int typeId;

    @ApiKey(name = "data")
    private List<Device> devices;

    private SoftUpdate softUpdate;

    @Override
    public void validate() throws ApiException {
        List<Map<String, String>> data =
                (List<Map<String, String>>) getRawResult().get("data");

        // type_id 1: software update info, type_id 2: device list
        if (typeId == 1) {
            softUpdate = ResponseParser.parseSoftUpdate(data);
        } else if (typeId == 2) {
            devices = ResponseParser.parseDevices(data);
        }
    }

}
