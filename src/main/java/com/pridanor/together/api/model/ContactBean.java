/*
 * Holds one contact, combining fields mapped from API names with fields unpacked from the server's
 * comma-separated contact string by parseFromContact. getWeight scores a contact from its key, sos
 * and admin flag, and toString prints only the raw contact string instead of BaseModel's field
 * dump.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiField;

import java.io.Serializable;

public class ContactBean extends BaseModel   implements  Serializable {

	public static final int SYNC_SUCCESS = 1;
	
	public static final int SYNC_ONTHEWAY = 0;
	
	public static final int SYNC_FAIL = 2;
	
	
	@ApiField(name = "status")
	private Integer syncStatus ; //同步状态, 1：同步正确, 0:服务器可能还未处理, 2:同步出错
	
	
	private String mobile; // 手机号码

	private String standbyMobile;

	private String id;
	
    @ApiField(name = "cid")
	private Integer cid;
	
	
	@ApiField(name = "key")
	private String key;

	/**
	 * The API's "id" field fills name, not id; id is written by parseFromContact or setId.
	 */
	@ApiField(name = "id")
	private String name;

	@ApiField(name = "mobile")
	private  String mobileString="";

	 /**
	  * Defaults to {"0","0"} and is replaced by mobileString split on commas when parseFromContact
	  * runs with a mobileString that is not "".
	  */
	 private String[] appMobile = {"0","0"}; 
	
	private String isAppUser;

	private String isAdmin; // 是否是管理员

	@ApiField(name = "face")
	private String photo; // 照片

	@ApiField(name = "sos")
	private Integer  sos;

	@ApiField(name = "contact")
	private String contact; // 由服务器返回的数据组合而成

	public String getContact() {
		return contact;
	}

	public String getId() {
		return id;
	}
	
	public String getKey() {
		return key;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getStandbyMobile() {
		return standbyMobile;
	}

	/**
	 * Adds 5 for a non-empty key, 4 for a non-zero sos and 3 when isAdmin is "1", so the result
	 * ranges from 0 to 12; e.g. key "k", sos 1 and isAdmin "0" give 9.
	 */
	public int getWeight() {

		int weight = 0;

		if (this.getKey() != null && !"".equals(this.getKey())) {
			weight += 5;
		}

		if (this.getSos() != null && this.getSos().intValue()!= 0 ) {
			weight += 4;
		}

		if (this.getIsAdmin() != null && "1".equals(this.getIsAdmin())) {
			weight += 3;
		}

		return weight;
	}

	/**
	 * Splits contact on commas into id, mobile, name and, when present, isAppUser and isAdmin,
	 * then returns this; e.g. "7,555,Ann,1,0" sets id "7", mobile "555", name "Ann", isAppUser "1"
	 * and isAdmin "0".
	 */
	public ContactBean parseFromContact() {

		if (this.contact == null) {
			return null;
		}
		String[] array = this.contact.split(",");
		// Fewer than three parts returns null with no field changed; split drops trailing empty
		// parts, so "7,555," counts as two.
		if (array.length < 3) {
			return null;
		}

		id = array[0];

		mobile = array[1];

		name = array[2];
         
        if(array.length>3){
            isAppUser  = array[3];
		}
        if(array.length>4){
        	isAdmin = array[4];	
		}
		
		if(!"".equals(mobileString)){
			appMobile = this.mobileString.split(",");
		}

		return this;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setId(String id) {
		this.id = id;
	}
	


	public void setKey(String key) {
		this.key = key;
	}

	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	
	public void setName(String name) {
		this.name = name;
	}

	public void setStandbyMobile(String standbyMobile) {
		this.standbyMobile = standbyMobile;
	}


	public String getIsAdmin() {
		return isAdmin;
	}

	public String getPhoto() {
		return photo;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	 

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Integer getSos() {
		return sos;
	}

	public void setSos(Integer sos) {
		this.sos = sos;
	}

	public String[]  getAppMobile() {
		return   appMobile;
	}

	public String getIsAppUser() {
		return isAppUser;
	}
     
	public Integer  getCid() {
		return cid;
	}
	
	public void  setCid(Integer cid) {
		this.cid = cid;
	}
	

	public void setIsAppUser(String isAppUser) {
		this.isAppUser = isAppUser;
	}
	

	public void setAppMobile(String[] appMobile) {
		this.appMobile = appMobile;
	}
	
	

	public void setSyncStatus(Integer syncStatus) {
		this.syncStatus = syncStatus;
	}

	public Integer getSyncStatus() {
		return syncStatus;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(" contact=").append(contact);
		return sb.toString();
	}

	
	
}
