/*
 * Compact message record whose fields use short API keys: id, c for the type code, n, and t for
 * time. msg has no tag and changes only through setMsg. The constants list type codes and include
 * 7, 8 and 10, which MsgBean does not define.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

public class NewMsgBean extends BaseModel {

    /**
     * type
     */
    public static final int TYPE_TEXT = 1;//文本消息
    public static final int TYPE_PHOTO = 2;//图片消息
    public static final int TYPE_VOICE = 3;//语音消息
    public static final int TYPE_HTML = 4;
    public static final int TYPE_HTML2 = 5;
    public static final int TYPE_FAMILY_CIRCLE = 7;//家庭圈消息
    public static final int TYPE_PROFILE_MODE = 8;//情景模式消息
    public static final int CLOUD_DATA = 10;

    @ApiField(name = "id")
    private Integer id;
    /**
     * type reads from the key c, so its Java name and key differ; compare it against the TYPE_
     * constants and CLOUD_DATA.
     */
    @ApiField(name = "c")
    private Integer type;
    @ApiField(name = "n")
    private int n;
    @ApiField(name = "t")
    private Long time;
    private String msg;

    public Integer getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public int getN() {
        return n;
    }

    public Long getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setN(int n) {
        this.n = n;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
