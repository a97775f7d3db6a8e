/*
 * Holds an address-list reply: the "dt" entries as AddressListBean objects and the "contact_size"
 * count, both returned without further processing.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.AddressListBean;

import java.util.List;

public class GetAddressListResponse extends TogetherResponse {

    @ApiKey(name = "dt")
    private List<AddressListBean> addressList;

    /**
     * A primitive int, so it reads 0 when never set.
     */
    @ApiField(name = "contact_size")

    private int contactSize;

    public List<AddressListBean> getAddressList() {
        return addressList;
    }

    public int getContactSize() {
        return contactSize;
    }
}
