package com.pridanor.together.messaging;

import android.content.Context;
import android.os.Handler;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.MessagesGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;

import java.util.List;

/**
 * Stores the messages behind a new-message summary. For each conversation in the summary (chat
 * types 1 to 5) it fetches the messages newer than the latest stored one into tb_msg, and when a
 * system message came back it does the same for system messages into tb_sys_msg. Then it posts an
 * empty message to the handler.
 */
public class MsgSyncTask implements Runnable {

    private boolean hasSysMsg;
    private List<NewMsgBean> newMsgs;
    private Context context;
    private Handler handler;
    private MsgHelper msgHelper = new MsgHelper();

    public MsgSyncTask(boolean hasSysMsg, List<NewMsgBean> newMsgs, Context context, Handler handler) {
        this.hasSysMsg = hasSysMsg;
        this.newMsgs = newMsgs;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            DBHelper db = DBHelper.getInstance(context);
            if (newMsgs != null) {
                for (NewMsgBean bean : newMsgs) {
                    if (bean.getId() == null || bean.getType() == null
                            || bean.getType() > NewMsgBean.TYPE_HTML2) {
                        continue;
                    }
                    int id = bean.getId();
                    long latest = db.queryByOneResult(
                            "SELECT max(time) FROM tb_msg WHERE friend_id = ? or device_id = ?", id, id);
                    // Sign 0 asks for the messages after the given time.
                    MessagesGetResponse response = ApiRequests.getMessages(
                            ToroApplication.userContext.getProfile(), id, 0, latest);
                    if (response != null && response.isSuccess() && response.getMessages() != null) {
                        db.insertOrReplaceInTx(msgHelper.toMsgList(response.getMessages()), Msg.class);
                    }
                }
            }
            if (hasSysMsg) {
                long latest = db.queryByOneResult("SELECT max(time) FROM tb_sys_msg");
                // Friend id 0 is the system channel.
                MessagesGetResponse response = ApiRequests.getMessages(
                        ToroApplication.userContext.getProfile(), 0, 0, latest);
                if (response != null && response.isSuccess() && response.getMessages() != null) {
                    db.insertOrReplaceInTx(msgHelper.toSysMsgList(response.getMessages()), SysMsg.class);
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } finally {
            handler.sendEmptyMessage(0);
        }
    }
}
