/*
 * Translates chat messages between Msg database rows and MsgBean objects, and system notices
 * between SysMsg rows and the same MsgBean type. A Msg row has a single msg column whose meaning
 * depends on the type: plain text, a photo reference, a voice file, or for the HTML type three
 * parts joined as text|html|photo. Reading methods unpack that column into the bean's typed fields
 * and call fixFields; toMsgList packs them back, so both directions must agree on the separator
 * and the part order. toNewMsgBeanList builds a lighter summary list, and the SysMsg methods copy
 * a fixed set of notice fields with no packing.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.SysMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息辅助类，Dao实体类转bean，bean转Dao实体类
 */
public class MsgHelper {

    /**
     * Single-row version of the list conversion; unlike toMsgBeanList it copies msg before the
     * switch, so every type keeps the raw column text in msg unless a case overwrites it.
     */
    public MsgBean toMsgBean(Msg msg){
        MsgBean msgBean = new MsgBean();
        msgBean.setId(msg.getId());
        msgBean.setMsg(msg.getMsg());
        msgBean.setTime(msg.getTime());
        msgBean.setType(msg.getType());
        msgBean.setDeviceId(msg.getDeviceId());
        msgBean.setFriendId(msg.getFriendId());
        msgBean.setoLonlatString(msg.getOLonlat());
        msgBean.setTitle(msg.getTitle());
        msgBean.setSender(msg.getSender());
        // A missing status is read as 1.
        msgBean.setStatus(msg.getStatus() == null ? 1 : msg.getStatus());

        switch (msg.getType()) {
            case MsgBean.TYPE_TEXT:
                msgBean.setMsg(msg.getMsg());
                break;
            case MsgBean.TYPE_PHOTO:
                msgBean.setPhoto(msg.getMsg());
                break;
            case MsgBean.TYPE_VOICE:
                msgBean.setVoiceFile(msg.getMsg());
                msgBean.setIsRead(msg.getIsRead());
                msgBean.setVoiceTime(msg.getVoiceTime());
                break;
            case MsgBean.TYPE_HTML: // stored as "msg|html|photo"
                // The -1 limit keeps trailing empty parts, so "hi||" splits into "hi", "" and ""
                // and still counts as three parts; any other part count leaves msg holding the raw
                // column text.
                String[] phase = msg.getMsg().split("\\|", -1);
                if (phase.length == 3) {
                    msgBean.setMsg(phase[0]);
                    msgBean.setHtml(phase[1]);
                    msgBean.setPhoto(phase[2]);
                }
                break;
            default:
                break;
        }
        msgBean.fixFields();
        return msgBean;
    }

    /**
     * Builds each bean from scratch instead of calling toMsgBean, so msg is set only inside the
     * switch; for a type outside the four cases msg stays unset.
     */
    public List<MsgBean> toMsgBeanList(List<Msg> msgList){
        List<MsgBean> messageList = new ArrayList<>();
        for(Msg m : msgList){
            MsgBean msgBean = new MsgBean ();
            msgBean.setId(m.getId());
            msgBean.setTime(m.getTime());
            msgBean.setType(m.getType());
            msgBean.setDeviceId(m.getDeviceId());
            msgBean.setFriendId(m.getFriendId());//friend_id
            msgBean.setoLonlatString(m.getOLonlat());
            msgBean.setTitle(m.getTitle());
            msgBean.setSender(m.getSender());
            msgBean.setStatus(m.getStatus()==null?1:m.getStatus());

            switch(m.getType()){
                case MsgBean.TYPE_TEXT:
                    msgBean.setMsg(m.getMsg());
                    break;
                case MsgBean.TYPE_PHOTO:
                    msgBean.setPhoto(m.getMsg());
                    break;
                case MsgBean.TYPE_VOICE:
                    msgBean.setVoiceFile(m.getMsg());
                    msgBean.setIsRead(m.getIsRead());
                    // A null voice duration is skipped here so the bean keeps its own value,
                    // whereas toMsgBean passes it through.
                    if(m.getVoiceTime() != null){
                        msgBean.setVoiceTime(m.getVoiceTime());
                    }
                    break;
                case MsgBean.TYPE_HTML: // stored as "msg|html|photo"
                    // A value such as "see|<p>x</p>|a.jpg" fills msg, html and photo from its
                    // three parts; any other part count falls back to the whole string as msg.
                    String[] phase = m.getMsg().split("\\|", -1);
                    if (phase.length == 3) {
                        msgBean.setMsg(phase[0]);
                        msgBean.setHtml(phase[1]);
                        msgBean.setPhoto(phase[2]);
                    } else {
                        msgBean.setMsg(m.getMsg());
                    }
                    break;
                default:
                    break;
            }
            msgBean.fixFields();
            messageList.add(msgBean);
        }
        return messageList;
    }

    /**
     * 将消息bean转成Dao实体
     */
    public List<Msg> toMsgList(List<MsgBean> messageList){
        // The raw msg is copied first and then replaced per type, so text keeps it while photo,
        // voice and HTML rows store their own field in the msg column.
        List<Msg> msgList = new ArrayList<>();
        for(MsgBean m : messageList){
            Msg msg = new Msg();
            msg.setId(m.getId());
            msg.setMsg(m.getMsg());
            msg.setTime(m.getTime());
            msg.setType(m.getType());
            msg.setDeviceId(m.getDeviceId());
            msg.setFriendId(m.getFriendId());
            msg.setOLonlat(m.getoLonlatString());
            msg.setTitle(m.getTitle());
            msg.setSender(m.getSender());
            // Status is copied as is; only the reading methods substitute 1 for a missing value.
            msg.setStatus(m.getStatus());

            switch (m.getType()){
                case MsgBean.TYPE_TEXT:
                    msg.setMsg(m.getMsg());
                    break;
                case MsgBean.TYPE_PHOTO:
                    msg.setMsg(m.getPhoto());
                    break;
                case MsgBean.TYPE_VOICE:
                    msg.setMsg(m.getVoiceFile());
                    msg.setIsRead(m.getIsRead());
                    msg.setVoiceTime(m.getVoiceTime());
                    break;
                case MsgBean.TYPE_HTML: // stored as "msg|html|photo"
                    // Packs the parts in the order the readers split them; string concatenation
                    // turns a null part into the text "null", and a part that contains '|' changes
                    // how many pieces the readers get back.
                    msg.setMsg(m.getMsg() + "|" + m.getHtml() + "|" + m.getPhoto());
                    break;
                default:
                    break;
            }
            msgList.add(msg);
        }

        return msgList;
    }

    /**
     * Dao实体转NewMsgBean；类型4和5使用标题作为消息内容
     */
    public List<NewMsgBean> toNewMsgBeanList(List<Msg> messageList){
        // Each summary's id is the row's device id, not the message id; type and time are copied
        // unchanged.
        List<NewMsgBean> newMsgList = new ArrayList<>();
        for(Msg msg : messageList){
            NewMsgBean m = new NewMsgBean ();
            m.setId(msg.getDeviceId());

            m.setType(msg.getType());

            if(msg.getType() == MsgBean.TYPE_HTML || msg.getType() == MsgBean.TYPE_HTML2){
                m.setMsg(msg.getTitle());
            }else{
                m.setMsg(msg.getMsg());
            }
            m.setTime(msg.getTime());
            newMsgList.add(m);
        }
        return newMsgList;
    }

    /**
     * bean to 系统通知消息
     */
    public SysMsg toSysMsg(MsgBean msg){
        // Leaves id and friend unset, unlike toSysMsgList, which copies both.
        SysMsg sysMsg = new SysMsg();
        sysMsg.setAction(msg.getAction());
        sysMsg.setBattery(msg.getBattery());
        sysMsg.setCateId(msg.getCateId());
        sysMsg.setDeviceId(msg.getDeviceId());
        sysMsg.setFence(msg.getFence());
        sysMsg.setFriendId(msg.getFriendId());
        sysMsg.setObjectId(msg.getObjectId());
        sysMsg.setOLonlat(msg.getoLonlatString());
        sysMsg.setTime(msg.getTime());
        sysMsg.setType(msg.getType());
        sysMsg.setOperator(msg.getOperator());
        sysMsg.setTarget(msg.getTarget());
        return sysMsg;
    }

    /**
     * Single-notice counterpart of toSysMsgBeanList; title, sender and status are not copied and
     * stay unset on the bean.
     */
    public MsgBean toSysMsgBean(SysMsg sysMsg){
        MsgBean msg = new MsgBean ();
        msg.setId(sysMsg.getId());
        msg.setTime(sysMsg.getTime());
        msg.setType(sysMsg.getType());
        msg.setDeviceId(sysMsg.getDeviceId());
        msg.setFriendId(sysMsg.getFriendId());
        msg.setBattery(sysMsg.getBattery());
        msg.setCateId(sysMsg.getCateId());
        msg.setFence(sysMsg.getFence());
        msg.setAction(sysMsg.getAction());
        msg.setObjectId(sysMsg.getObjectId());
        msg.setoLonlatString(sysMsg.getOLonlat());
        msg.setOperator(sysMsg.getOperator());
        msg.setFriend(sysMsg.getFriend());
        msg.setTarget(sysMsg.getTarget());
        msg.fixFields();
        return msg;
    }

    public List<MsgBean> toSysMsgBeanList(List<SysMsg> sysMsgList){
        List<MsgBean> messageList = new ArrayList<>();
        for(SysMsg s : sysMsgList){
            MsgBean msgBean = new MsgBean ();
            msgBean.setId(s.getId());
            msgBean.setTime(s.getTime());
            msgBean.setType(s.getType());
            msgBean.setDeviceId(s.getDeviceId());
            msgBean.setFriendId(s.getFriendId());
            msgBean.setBattery(s.getBattery());
            msgBean.setCateId(s.getCateId());
            msgBean.setFence(s.getFence());
            msgBean.setAction(s.getAction());
            msgBean.setObjectId(s.getObjectId());
            msgBean.setoLonlatString(s.getOLonlat());
            msgBean.setOperator(s.getOperator());
            msgBean.setFriend(s.getFriend());
            msgBean.setTarget(s.getTarget());
            msgBean.fixFields();
            messageList.add(msgBean);
        }
        return messageList;
    }


    /**
     * List form of toSysMsg that also carries id and friend from each bean.
     */
    public List<SysMsg> toSysMsgList(List<MsgBean> beans){
        List<SysMsg> sysMsgList = new ArrayList<>();
        for(MsgBean m : beans){
            SysMsg sysMsg = new SysMsg();
            sysMsg.setId(m.getId());
            sysMsg.setAction(m.getAction());
            sysMsg.setBattery(m.getBattery());
            sysMsg.setCateId(m.getCateId());
            sysMsg.setDeviceId(m.getDeviceId());
            sysMsg.setFence(m.getFence());
            sysMsg.setFriendId(m.getFriendId());
            sysMsg.setObjectId(m.getObjectId());
            sysMsg.setOLonlat(m.getoLonlatString());
            sysMsg.setTime(m.getTime());
            sysMsg.setType(m.getType());
            sysMsg.setOperator(m.getOperator());
            sysMsg.setFriend(m.getFriend());
            sysMsg.setTarget(m.getTarget());
            sysMsgList.add(sysMsg);
        }

        return sysMsgList;
    }
}
