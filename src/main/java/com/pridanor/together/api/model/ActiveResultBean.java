/*
 * Holds one activity message filled from a response. @ApiField maps each response key onto a
 * field, and @ApiKey binds the comment key to commentList. Several keys arrive as comma-separated
 * text, and fixFields must run after the fields are filled to split them into the derived Lonlat,
 * Device, FenceBean, name and action_deviceId fields, which stay null until then. equals compares
 * messages by id.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.internal.util.StringUtil;

import java.util.ArrayList;

public class ActiveResultBean extends BaseModel {
	/**
	 * id is the key that equals compares.
	 */
	@ApiField(name = "id")
	private String id;
	// 设备id(0:系统 1用户)
	@ApiField(name = "did")
	private Integer device_id;
	// 动作
	@ApiField(name = "action")
	private int action;
	// 时间
	@ApiField(name = "time")
	private long time;
	// 备注
	@ApiField(name = "content")
	private String content;
	// 好友
	@ApiField(name = "friend")
	private String friend;
	// 栅栏
	@ApiField(name = "fence")
	private String fence;
	// 联系人
	@ApiField(name = "contact")
	private String contact;
	// 电话
	@ApiField(name = "mobile")
	private String mobile;
	// 原始经纬度
	@ApiField(name = "o_lonlat")
	private String o_lonlat;
	// 类型 both 多种 default说明
	@ApiField(name = "type")
	private String type;
	// 文件
	@ApiField(name = "file")
	private String file;
	// 状态 0未读 1已读
	@ApiField(name = "status")
	private int status;
	// 0其它 1定位侠 2地图
	@ApiField(name = "from")
	private int from;
	// 动作来源 0自动 1手动
	@ApiField(name = "sign")
	private int sign;
	// 0进 1 出
	@ApiField(name = "inout")
	private int inout;
	// 栅栏id
	@ApiField(name = "fenceId")
	private String fenceId;
	// 模式:0经验模式 -1无
	@ApiField(name = "mode")
	private int mode;
	// 开关
	@ApiField(name = "onoff")
	private int onoff;
	
	/**
	 * Starts as an empty list, so getCommentList returns a non-null list unless
	 * setCommentList(null) is called.
	 */
	@ApiKey(name = "comment")
	private ArrayList<CommentMsgBean> commentList = new ArrayList<CommentMsgBean>();
	
	public String getId() {
		return id;
	}
	/**
	 * device_id is boxed, so it reads null until set, while the primitive fields read 0.
	 */
	public Integer getDevice_id() {
		return device_id;
	}
	public int getAction() {
		return action;
	}
	public long getTime() {
		return time;
	}
	public String getContent() {
		return content;
	}
	public String getFriend() {
		return friend;
	}
	public String getFence() {
		return fence;
	}
	public String getContact() {
		return contact;
	}
	public String getMobile() {
		return mobile;
	}
	public String getO_lonlat() {
		return o_lonlat;
	}
	public String getType() {
		return type;
	}
	public String getFile() {
		return file;
	}
	public int getStatus() {
		return status;
	}
	public int getFrom() {
		return from;
	}
	public int getSign() {
		return sign;
	}
	public int getInout() {
		return inout;
	}
	public String getFenceId() {
		return fenceId;
	}
	public int getMode() {
		return mode;
	}
	public int getOnoff() {
		return onoff;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setDevice_id(Integer device_id) {
		this.device_id = device_id;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFriend(String friend) {
		this.friend = friend;
	}
	public void setFence(String fence) {
		this.fence = fence;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setO_lonlat(String o_lonlat) {
		this.o_lonlat = o_lonlat;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	public void setInout(int inout) {
		this.inout = inout;
	}
	public void setFenceId(String fenceId) {
		this.fenceId = fenceId;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}
	
	
	public ArrayList<CommentMsgBean> getCommentList() {
		return commentList;
	}
	public void setCommentList(ArrayList<CommentMsgBean> commentList) {
		this.commentList = commentList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAction_deviceId() {
		return action_deviceId;
	}
	public void setAction_deviceId(String action_deviceId) {
		this.action_deviceId = action_deviceId;
	}
	
	/**
	 * These fields have no annotation and are filled only by fixFields or by their setters.
	 */
	private String name;
	private String action_deviceId;
	private Device friendDevice;
	private FenceBean fenceBean;
	private Lonlat oLonlat;
	/**
	 * Public and initialised to an empty string, so getMsg returns "" rather than null until it is
	 * set.
	 */
	public String msg = "";
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Two beans are equal when their ids match. A null id on this side falls back to identity.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof ActiveResultBean){
			ActiveResultBean bean = (ActiveResultBean) obj;
			// With a non-null id, two beans are equal exactly when their ids are equal, whatever
			// their other fields hold, so a null bean.id gives false. When this id is null,
			// BaseModel's equals decides.
			result = this.id != null ? this.id.equals(bean.id) : super.equals(obj);
		}else {
			// Arguments that are not ActiveResultBean, including null, also go to BaseModel's
			// equals.
			result = super.equals(obj);
		}
		return result;
	}
	
	/**
	 * Each block runs only if its source string is non-blank, so blank input leaves that derived
	 * field as it was. A failure in one block throws ApiException and skips the blocks after it.
	 */
	public void fixFields() throws ApiException {
		if (!StringUtil.isBlank(getO_lonlat())) {
			try {
				// Expects "first,second": "113.5,22.3" gives Lonlat(113.5f, 22.3f). Parts beyond
				// the second are ignored, and a single part throws ArrayIndexOutOfBoundsException,
				// which is wrapped below.
				String[] split = getO_lonlat().split(",");
				this.setoLonlat(new Lonlat(Float.parseFloat(split[0]), Float.parseFloat(split[1])));
			} catch (Exception e) {
				throw new ApiException("解析消息通讯(oLonlatString)出错", e.getCause());
			}
		}

		if (!StringUtil.isBlank(getFriend())) {
			try {
				Device friend = new Device();
				// The first part must parse as an int and becomes the device id, and the second
				// becomes the nickname, so "17,abc" sets deviceId 17.
				String[] split = getFriend().split(",");
				friend.setDeviceId(Integer.parseInt(split[0]));
				friend.setNickName(split[1]);
				this.setFriendDevice(friend);
			} catch (Exception e) {
				throw new ApiException("解析消息通讯(friend)出错", e.getCause());
			}
		}

		if (!StringUtil.isBlank(getFence())) {
			try {
				FenceBean fence = new FenceBean();
				// Both parts stay strings here, so a non-numeric fence id is accepted.
				String[] split = getFence().split(",");
				fence.setFenceId(split[0]);
				fence.setName(split[1]);
				
				this.setFenceBean(fence);
			} catch (Exception e) {
				throw new ApiException("解析消息通讯(fence)出错", e.getCause());
			}
		}
		
		if (!StringUtil.isBlank(getContact())) {
			try {
				// The first part sets name and the second sets action_deviceId.
				String[] split = getContact().split(",");
				this.setName(split[0]);
				this.setAction_deviceId(split[1]);
			} catch (Exception e) {
				throw new ApiException("解析消息通讯(fence)出错", e.getCause());
			}
		}
	}

	public Device getFriendDevice() {
		return friendDevice;
	}

	public void setFriendDevice(Device friendDevice) {
		this.friendDevice = friendDevice;
	}

	public FenceBean getFenceBean() {
		return fenceBean;
	}

	public void setFenceBean(FenceBean fenceBean) {
		this.fenceBean = fenceBean;
	}

	/**
	 * Null until fixFields parses a non-blank o_lonlat or setoLonlat is called.
	 */
	public Lonlat getoLonlat() {
		return oLonlat;
	}

	public void setoLonlat(Lonlat oLonlat) {
		this.oLonlat = oLonlat;
	}
	
}
