/*
 * Holds the messages returned after sending. validate removes entries that are null, lack a type,
 * id, friend id or device id, or have an object id above 11, and calls fixFields on the rest.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.MsgBean;

import java.util.Iterator;
import java.util.List;

/**
 * 发送消息返回
 */
public class MessagesSendResponse extends TogetherResponse {

    @ApiKey(name = "data")
    private List<MsgBean> messages;

    @Override
    public void validate() {
        if (messages != null) {
            Iterator<MsgBean> iter = messages.iterator();
            MsgBean msgBean;
            while (iter.hasNext()) {
                msgBean = iter.next();
                // Here a null entry is removed and the walk goes on. Object id 11 is kept, 12 is
                // removed, and a null object id is kept.
                if (msgBean == null ||
                        msgBean.getType() == null
                        || msgBean.getId() == null
                        || msgBean.getFriendId() == null
                        || msgBean.getDeviceId() == null
                        || (msgBean.getObjectId() != null && msgBean.getObjectId() > 11)) {
                    iter.remove();
                } else {
                    msgBean.fixFields();
                }
            }
        }
    }

    public List<MsgBean> getMessages() {
        return messages;
    }
}
