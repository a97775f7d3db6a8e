/*
 * Models one message record as raw tagged fields plus derived objects built from them. The raw
 * strings operator, target, lonlat, friend and fence arrive as comma-separated text. fixFields
 * turns them into operatorBean, targetBean, oLonlat, friendBean and fenceBean, then copies content
 * into msg, photo, voiceFile or html according to type. Call fixFields after the raw fields are
 * set, because the derived fields stay null until then unless their setters are used. Each
 * conversion sits in its own try, so a malformed value in one step leaves the other steps
 * unaffected.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.FieldScanner;
import com.pridanor.together.api.internal.util.StringUtil;

public class MsgBean extends BaseModel {

    /**
     * These type codes are matched against type in fixFields; only TEXT, PHOTO, VOICE and HTML
     * route content, while SYSTEM and HTML2 leave it where it is.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_HTML2 = 5;
    @ApiField(name = "id")
    private String id;
    @ApiField(name = "type")
    private Integer type;
    @ApiField(name = "cate_id")
    private Integer cateId;
    @ApiField(name = "battery")
    private Integer battery;
    @ApiField(name = "voice_file")
    private String voiceFile;
    @ApiField(name = "msg")
    private String msg;
    @ApiField(name = "photo")
    private String photo;
    @ApiField(name = "result")
    private int result;
    private String title;
    private Integer isRead;
    @ApiField(name = "object_id")
    private Integer objectId;
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "html")
    private String html;
    @ApiField(name = "action")
    private Integer action;
    @ApiField(name = "time")
    private Long time;
    @ApiField(name = "operator")
    private String operator;
    private Device operatorBean;
    @ApiField(name = "target")
    private String target;
    private Device targetBean;
    /**
     * Raw lonlat text holds two comma-separated numbers that fixFields parses into oLonlat in that
     * order, for example "1.5,2.5" gives Lonlat(1.5f, 2.5f).
     */
    @ApiField(name = "lonlat")
    private String oLonlatString;
    private Lonlat oLonlat;
    @ApiField(name = "content")
    private String content;
    @ApiField(name = "sender")
    private String sender;
    /**
     * status starts at 1 and is untagged and private, so setStatus is the way to change it.
     */
    private int status = 1;
    @ApiField(name = "friend")
    private String friend; //id,layoutId (fid,layoutId)如：1,1
    private FriendBean friendBean;
    @ApiField(name = "fence")
    private String fence; //fenceId,name
    private FenceBean fenceBean;
    /**
     * voiceTime is bound to the key sec, so its Java name and API key differ.
     */
    @ApiField(name = "sec")
    private int voiceTime;

    /**
     * Two beans are equal when the other bean's id is not blank and matches this id. When the
     * other id is blank the check falls back to super.equals. If this.id is null while the other
     * id is set, the result is false. hashCode is not overridden here.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof MsgBean) {
            MsgBean otherBean = (MsgBean) obj;
            if (!StringUtil.isBlank(otherBean.getId())) {
                equal = otherBean.getId().equals(this.id);
            } else {
                equal = super.equals(obj);
            }
        } else {
            equal = super.equals(obj);
        }
        return equal;
    }

    /**
     * Calling this again rebuilds each derived field from the current raw values; a blank raw
     * value skips its step and leaves the previous derived object in place.
     */
    public void fixFields() {
        if (!StringUtil.isBlank(getOperator())) {
            try {
                // FieldScanner.parse receives the field order deviceId,nickName and the operator
                // text and returns a Device, which then runs its own fixFields. Any exception is
                // dropped: if parse fails, operatorBean is unchanged; if the Device's fixFields
                // fails, operatorBean is already set.
                setOperatorBean(FieldScanner.parse("deviceId,nickName", getOperator(), Device.class));
                getOperatorBean().fixFields();
            } catch (Exception ex) {
            }
        }

        if (!StringUtil.isBlank(getTarget())) {
            try {
                // Target gets the same parse; an exception here does not stop the steps that
                // follow.
                setTargetBean(FieldScanner.parse("deviceId,nickName", getTarget(), Device.class));
                getTargetBean().fixFields();
            } catch (Exception ex) {
            }
        }

        if (!StringUtil.isBlank(this.getoLonlatString())) {
            try {
                // Text with no comma makes xy[1] throw ArrayIndexOutOfBoundsException, and a
                // non-number throws NumberFormatException. Both are swallowed, so oLonlat keeps
                // its old value, and any parts after the second are ignored.
                String[] xy = this.oLonlatString.split(",");
                this.setoLonlat(new Lonlat(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            } catch (Exception ex) {
            }
        }

        if (!StringUtil.isBlank(getFriend())) {
            FriendBean bean = new FriendBean();
            try {
                // With a comma, the first two parts become friendId and layoutId, so "12,3" gives
                // 12 and 3. Without a comma, the whole text is the friendId and layoutId is 0, so
                // "12" gives 12 and 0.
                if (getFriend().contains(",")) {
                    String[] friend = getFriend().split(",");
                    bean.friendId = Integer.parseInt(friend[0]);
                    bean.layoutId = Integer.parseInt(friend[1]);
                } else {
                    bean.friendId = Integer.parseInt(getFriend());
                    bean.layoutId = 0;
                }
                // The bean is stored only after every parse succeeds, so a bad number leaves
                // friendBean unchanged rather than half filled.
                setFriendBean(bean);
            } catch (Exception ex) {
            }
        }
        if (!StringUtil.isBlank(getFence())) {
            try {
                // Fence text is parsed in fenceId,name order into a FenceBean; failures are
                // dropped silently.
                setFenceBean(FieldScanner.parse("fenceId,name", getFence(), FenceBean.class));
            } catch (Exception ex) {
            }
        }
        // Content routing runs last, after the structured fields; unlike the steps above, it
        // prints its exception.
        try {
            if (!StringUtil.isBlank(getContent())) {
                // content is copied, not moved: it stays in content and also lands in the field
                // for its type, while other type values leave all four targets untouched.
                switch (getType()) {
                    case TYPE_TEXT:
                        setMsg(getContent());
                        break;
                    case TYPE_PHOTO:
                        setPhoto(getContent());
                        break;
                    case TYPE_VOICE:
                        setVoiceFile(getContent());
                        break;
                    case TYPE_HTML:
                        setHtml(getContent());
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Lonlat getoLonlat() {
        return oLonlat;
    }

    public void setoLonlat(Lonlat oLonlat) {
        this.oLonlat = oLonlat;
    }

    public String getoLonlatString() {
        return oLonlatString;
    }

    public void setoLonlatString(String oLonlatString) {
        this.oLonlatString = oLonlatString;
    }

    public Device getOperatorBean() {
        return operatorBean;
    }

    public void setOperatorBean(Device operatorBean) {
        this.operatorBean = operatorBean;
    }

    public Device getTargetBean() {
        return targetBean;
    }

    public void setTargetBean(Device targetBean) {
        this.targetBean = targetBean;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCateId() {
        return cateId;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public void setVoiceFile(String voiceFile) {
        this.voiceFile = voiceFile;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getFriendId() {
        return friendId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public FriendBean getFriendBean() {
        return friendBean;
    }

    public void setFriendBean(FriendBean friendBean) {
        this.friendBean = friendBean;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getFence() {
        return fence;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    public FenceBean getFenceBean() {
        return fenceBean;
    }

    public void setFenceBean(FenceBean fenceBean) {
        this.fenceBean = fenceBean;
    }

    /**
     * Plain pair of ints that fixFields fills from the friend text.
     */
    public static class FriendBean {

        public int friendId;
        public int layoutId;

        @Override
        public String toString() {
            // Renders a JSON-style object, for example friendId 12 and layoutId 3 give
            // {"friendId":12,"layoutId":3}.
            return "{" + "\"friendId\":" + friendId + ",\"layoutId\":" + layoutId + '}';
        }

    }
}
