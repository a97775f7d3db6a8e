/*
 * Holds messages from "data" and report strings from "report". validate removes each message
 * lacking a type, id, friend id or device id, and calls fixFields on the rest.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.MsgBean;

import java.util.Iterator;
import java.util.List;

public class MessagesGetResponse extends TogetherResponse {

    @ApiKey(name = "data")
    private List<MsgBean> messages;

    @ApiKey(name = "report")
    private List<String> reports;


    @Override
    public void validate() {
        if (messages != null) {
            // The iterator lets entries be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<MsgBean> iter = messages.iterator();
            MsgBean msgBean;
            while (iter.hasNext()) {
                msgBean = iter.next();

                // A null entry ends the scan, so it and every later entry stay in the list
                // unchecked and unfixed.
                if (msgBean == null) {
                    break;
                }

                if (msgBean.getType() == null || msgBean.getId() == null
                        || msgBean.getFriendId() == null || msgBean.getDeviceId() == null) {
                    iter.remove();
                } else {
                    msgBean.fixFields();
                }
            }
        }
    }

    public List<String> getReports() {
        return reports;
    }

    public List<MsgBean> getMessages() {
        return messages;
    }
}
