/*
 * Holds contact data: id, cid, "tm", face and the "data" list. validate replaces each ContactBean
 * with the bean returned by its parseFromContact, drops any null results, and wraps any failure in
 * an ApiException.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactResponse extends TogetherResponse {

    @ApiField(name = "id")
    public String id;

    @ApiField(name = "cid")
    public Integer cid;

    @ApiField(name = "tm")
    private Long time;

    @ApiField(name = "face")
    private String face;

    @ApiKey(name = "data")
    public List<ContactBean> contacts;

    @Override
    public void validate() throws ApiException {
        if(contacts != null){
            List<ContactBean> contactBeans = new ArrayList<ContactBean>();
            try{
                for(ContactBean contact : contacts){
                    // parseFromContact returns a separate bean. A null return means that contact
                    // is left out of the result list.
                    ContactBean cacheContact = contact.parseFromContact();
                    if(cacheContact != null){
                        contactBeans.add(cacheContact);
                    }
                }
                // The field is reassigned only after the whole loop succeeds. If any contact
                // throws, contacts keeps the original unconverted list.
                contacts = contactBeans;
            }catch (Exception e){
                // The failure is rethrown with code "5000", passing the caught exception's cause,
                // not the exception itself.
                throw new ApiException("5000", e.getCause());
            }
        }
    }

    public String getId() {
        return id;
    }

    public List<ContactBean> getContacts() {
        return contacts;
    }

    public Integer getCid() {
        return cid;
    }

    public Long getTime() {
        return time;
    }

    public String getFace() {
        return face;
    }
}
