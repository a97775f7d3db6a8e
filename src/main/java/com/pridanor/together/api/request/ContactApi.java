/*
 * Static helpers that each fill one request object from plain ids or from Device and ContactBean
 * values, hand it to TogetherApiClient.execute and return that call's typed response. The four
 * contact methods share the ContactRequest type and differ only in which fields they set. In those
 * methods the caller's action string becomes the api name and cid becomes the timestamp. Each save
 * sets a sign of 3, 1 or 2, while getContact sets none. No method keeps state between calls, and
 * any ApiException from execute passes straight to the caller.
 */
package com.pridanor.together.api.request;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherApiClient;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request2.AddressListRequest;
import com.pridanor.together.api.request2.ContactRemoveRequest;
import com.pridanor.together.api.request2.ContactRequest;
import com.pridanor.together.api.response.ContactRemoveResponse;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.api.response.GetAddressListResponse;

import java.io.File;
import java.util.List;

public class ContactApi {

    /**
     * 删除联系人
     */
    public static ContactRemoveResponse removeContact(int deviceId, int friendId, int cid, String cidStr) throws ApiException {
        // Every argument, cidStr included, is copied into the request unchanged, and none is
        // checked here.
        ContactRemoveRequest req = new ContactRemoveRequest();
        req.setDeviceId(deviceId);
        req.setFriendId(friendId);
        req.setCid(cid);
        req.setCidStr(cidStr);
        return TogetherApiClient.execute(req);
    }

    /**
     * 保儲一個聯絡人
     * @param contact 聯絡人
     */
    public static ContactResponse saveContact(Device device, Device friendDevice, ContactBean contact, Long cid, String action) throws ApiException {
        ContactRequest req = new ContactRequest();
        req.setDeviceId(device.getDeviceId());
        req.setFriendId(friendDevice.getDeviceId());
        // The sign is fixed at 3 here. saveContactWithFile picks 1 or 2 instead, and saveContacts
        // always uses 1.
        req.setSign(3);
        req.setApiName(action);
        req.fillFromContact(contact);
        req.setTimestamp(cid);
        return TogetherApiClient.execute(req);
    }

    /**
     * 保儲一個聯絡人(新增或修改)以及一些附件
     * @param contact 聯絡人
     */
    public static ContactResponse saveContactWithFile(Device device, Device friendDevice, ContactBean contact, Long cid, String action, File face) throws ApiException {
        ContactRequest req = new ContactRequest();
        req.setDeviceId(device.getDeviceId());
        req.setFriendId(friendDevice.getDeviceId());
        // A contact whose getId() StringUtil.isBlank reports as blank gets sign 1, and any other
        // contact gets 2. For example, an id of "17" gives 2.
        String sign = StringUtil.isBlank(contact.getId()) ? "1" : "2";
        req.setSign(Integer.valueOf(sign));
        req.setApiName(action);
        req.fillFromContact(contact);
        req.setTimestamp(cid);
        // The face file is attached only when one is given, so a null leaves the request without a
        // file.
        if (face != null) {
            req.setFace(face);
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取联系人
     */
    public static ContactResponse getContact(Device device, Device friendDevice, Long cid, String action) throws ApiException {
        // Sets no sign and no contact fields, only the two device ids, the action as the api name
        // and cid as the timestamp.
        ContactRequest req = new ContactRequest();
        req.setDeviceId(device.getDeviceId());
        req.setFriendId(friendDevice.getDeviceId());
        req.setApiName(action);
        req.setTimestamp(cid);
        return TogetherApiClient.execute(req);
    }

    /**
     * 保儲一組聯絡人
     */
    public static ContactResponse saveContacts(Device device, Device friendDevice, List<ContactBean> contacts, Long cid, String action) throws ApiException {
        ContactRequest req = new ContactRequest();
        req.setDeviceId(device.getDeviceId());
        req.setFriendId(friendDevice.getDeviceId());
        req.setSign(1);
        req.setApiName(action);
        req.setContacts(contacts);
        req.setTimestamp(cid);
        return TogetherApiClient.execute(req);
    }

    /**
     * 取得通訊錄列表
     */
    public static GetAddressListResponse getAddressList(int deviceId, int friendId) throws ApiException {
        AddressListRequest req = new AddressListRequest();
        req.setDeviceId(deviceId);
        req.setFriendId(friendId);
        return TogetherApiClient.execute(req);
    }
}
