/*
 * Holds a system message from "sys" and NewMsgBean entries from "data". validate only calls
 * fixFields on the system message when it is present, leaving the list as bound.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;

import java.util.List;

public class NewMsgGetResponse extends TogetherResponse {

    @ApiField(name = "sys")
    private MsgBean sysMsg;

    @ApiKey(name = "data")
    private List<NewMsgBean> newMsgs;

    @Override
    public void validate() {
        if (sysMsg != null) {
            sysMsg.fixFields();
        }
    }

    public MsgBean getSysMsg() {
        return sysMsg;
    }

    public List<NewMsgBean> getNewMsgs() {
        return newMsgs;
    }
}
