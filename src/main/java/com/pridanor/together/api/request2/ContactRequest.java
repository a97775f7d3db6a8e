/*
 * Single request class for several contact endpoints, chosen by setApiName because the default
 * name is empty. Contact data gets in two ways: fillFromContact copies one ContactBean, and
 * setContacts flattens a list into comma-joined strings. The optional face File is sent as a file
 * part. validateRules always requires did and fid, and then either sign or tm depending on the API
 * name.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.response.ContactResponse;

import java.io.File;
import java.util.List;

public class ContactRequest extends FileApiRequest<ContactResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "tm")
    private Long timestamp;
    @ApiField(name = "sign")
    private Integer sign;
    @ApiField(name = "id")
    private String id;
    @ApiField(name = "names")
    private String names;
    @ApiField(name = "mobiles")
    private String mobiles;
    @ApiField(name = "key")
    private String key;
    @ApiField(name = "sos")
    private Integer sos;
    @ApiField(name = "devices")
    private String devices;
    @ApiField(name = "face")
    private File face;
    /**
     * Empty by default, so setApiName must be called before sending.
     */
    public String apiName = "";

    @Override
    public String getApiName() {
        return apiName;
    }


    /**
     * Copies one contact into names, mobiles, id, key and sos. It overwrites any names or mobiles
     * set earlier by setContacts, so whichever of the two runs last wins.
     */
    public void fillFromContact(ContactBean contact) {
        this.names = contact.getName();
        this.mobiles = contact.getMobile();
        this.id = contact.getId();
        this.key = contact.getKey();
        this.sos = contact.getSos();
    }

    public void setFace(File face) {
        this.face = face;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    /**
     * A null or empty list returns at once and leaves every field as it was. The fields of the
     * mode not chosen keep their earlier values.
     */
    public void setContacts(List<ContactBean> contacts) {
        if (contacts == null || contacts.isEmpty())
            return;

        StringBuilder namesBuilcer = new StringBuilder();
        StringBuilder mobilesBuilcer = new StringBuilder();
        StringBuilder deviceIdsBuilcer = new StringBuilder();

        // contacts carrying a cid are sent as device ids, others as names and mobiles
        boolean baseDeviceId = contacts.get(0).getCid() != null;
        for (ContactBean contact : contacts) {
            // Every contact is handled in the mode chosen from the first one, whatever its own cid
            // is.
            if (!baseDeviceId) {
                // Commas are placed only between entries. For example, Ann/111 then Bob/222 gives
                // names "Ann,Bob" and mobiles "111,222".
                if (namesBuilcer.length() > 0) {
                    namesBuilcer.append(",");
                    mobilesBuilcer.append(",");
                }

                namesBuilcer.append(contact.getName());
                mobilesBuilcer.append(contact.getMobile());
            } else {
                if (deviceIdsBuilcer.length() > 0) {
                    deviceIdsBuilcer.append(",");
                }

                // In cid mode, cids 5 and 7 produce devices "5,7", and names and mobiles are not
                // touched.
                deviceIdsBuilcer.append(contact.getCid());
            }

        }

        if (!baseDeviceId) {
            this.names = namesBuilcer.toString();
            this.mobiles = mobilesBuilcer.toString();
        } else {
            this.devices = deviceIdsBuilcer.toString();
        }
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public String getModule() {
        return "4";
    }

    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(deviceId, "deviceId");
        ParamValidator.requireNotEmpty(friendId, "friendId");

        // The API name decides the rule: the "contactsMgr" case requires sign, and every other
        // endpoint requires tm.
        if (getApiName() == "contactsMgr") {
            ParamValidator.requireNotEmpty(sign, "sign");
        } else {
            ParamValidator.requireNotEmpty(timestamp, "tm");
        }

    }


    @Override
    public Class<ContactResponse> getResponseClass() {
        return ContactResponse.class;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }
}
