package com.pridanor.together.api.model;

import com.amap.api.maps.model.LatLng;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiListField;
import com.pridanor.together.api.internal.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * A user, watch or platform: the server's friend entry, the own profile, and the phone values the
 * requests send. Call fixFields() after the fields are filled to work out the packed values.
 */
public class Device extends BaseModel {

    @ApiField(name = "did")
    private int deviceId;
    @ApiField(name = "device_type")
    private int deviceType;
    private int projectId;
    private int isOnline;
    /**
     * Packed "id,type,project,online", e.g. "1001,5,2,1"; fixFields splits it.
     */
    @ApiField(name = "device")
    private String deviceInfo;
    @ApiField(name = "nick_name")
    private String nickName;
    @ApiField(name = "remark_name")
    private String remarkName;
    /**
     * The server's head_icon is copied under "face" before conversion.
     */
    @ApiField(name = "face")
    private String headIcon;
    private File headIconFile;
    @ApiField(name = "mobile")
    private String mobile;
    @ApiField(name = "mobile2")
    private String mobile2;
    @ApiField(name = "email")
    private String email;
    @ApiField(name = "model")
    private String model;
    @ApiField(name = "sn")
    private String sn;
    @ApiField(name = "tl_version")
    private String tlVersion;
    /**
     * 0 boy, 1 girl.
     */
    @ApiField(name = "sex")
    private int sex;
    @ApiField(name = "birthday")
    private String birthday;
    @ApiField(name = "district")
    private District district;
    @ApiField(name = "last_login_time")
    private long lastLoginTime;
    @ApiField(name = "desc")
    private String desc;
    @ApiField(name = "push_password")
    private int push_password;
    private int isStrangeAreaOn;
    @ApiListField(name = "members")
    private List<LocatorAdmin> members;
    /**
     * Friend suggestion or request: 1 suggested, 2 asks to add, 3 asks to join target_id, 4 sent,
     * 5 accepted.
     */
    @ApiField(name = "type")
    private int type;
    @ApiField(name = "target_id")
    private int target_id;

    // platform (device type 11)
    /**
     * 1 school, otherwise agency.
     */
    @ApiField(name = "category")
    private int category;
    @ApiField(name = "website")
    private String website;
    @ApiField(name = "teacher")
    private String teacher;
    /**
     * Packed "name,url"; fixFields splits it into className and classUrl.
     */
    @ApiField(name = "class")
    private String classString;
    private String className;
    private String classUrl;
    @ApiField(name = "schedule")
    private String schedule;
    @ApiField(name = "notice")
    private int notice;

    // location, set from the location answers
    private double lat;
    private double lon;
    private int locWay;
    private int accuracy;
    private int distance;
    /**
     * Start and end of the stay at the current place.
     */
    private long[] stopOver;
    private DeviceBuffer deviceBuffer = new DeviceBuffer();

    // own account and phone, sent by the requests
    private String account;
    private String password;
    private String cr;
    private String code;
    private int sign;
    private String imei;
    private String imsi;
    private String mac;
    private String sysVersion;
    private String netType;
    private String lang;
    private int tlBuild;
    private String bs;
    private String cdma;
    private String wifi;

    /**
     * Splits the packed device and class values; a blank one leaves its fields as they
     * are, so values set by hand before the call are kept.
     */
    public void fixFields() {
        if (!StringUtil.isBlank(deviceInfo)) {
            String[] values = deviceInfo.split(",");
            deviceId = Integer.parseInt(values[0]);
            deviceType = Integer.parseInt(values[1]);
            projectId = Integer.parseInt(values[2]);
            isOnline = Integer.parseInt(values[3]);
        }
        if (!StringUtil.isBlank(classString)) {
            // The url may hold commas, so only the first one splits.
            String[] values = classString.split(",", 2);
            className = values[0];
            classUrl = values.length > 1 ? values[1] : null;
        }
    }

    /**
     * The remark name when one is set, otherwise the nick name.
     */
    public String getName() {
        return StringUtil.isBlank(remarkName) ? nickName : remarkName;
    }

    public String getDeviceName() {
        return getName();
    }

    /**
     * Type 5 marks a request or suggestion that was accepted.
     */
    public boolean isAccepted() {
        return type == 5;
    }

    public LatLng getLatlng() {
        return new LatLng(lat, lon);
    }

    /**
     * Null while no position is known (0, 0).
     */
    public Lonlat getLonlat() {
        if (lat == 0 && lon == 0) {
            return null;
        }
        return new Lonlat((float) lon, (float) lat);
    }

    public void setDeviceLatLng(LatLng latLng, long[] stopOver) {
        this.lat = latLng.latitude;
        this.lon = latLng.longitude;
        this.stopOver = stopOver;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setHeadIconFile(File headIconFile) {
        this.headIconFile = headIconFile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTlVersion(String tlVersion) {
        this.tlVersion = tlVersion;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public District getDistrict() {
        return district;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPush_password() {
        return push_password;
    }

    public void setPush_password(int push_password) {
        this.push_password = push_password;
    }

    public int getIsStrangeAreaOn() {
        return isStrangeAreaOn;
    }

    public void setIsStrangeAreaOn(int isStrangeAreaOn) {
        this.isStrangeAreaOn = isStrangeAreaOn;
    }

    public List<LocatorAdmin> getMembers() {
        return members;
    }

    public void setMembers(List<LocatorAdmin> members) {
        this.members = members;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTarget_id() {
        return target_id;
    }

    public int getCategory() {
        return category;
    }

    public String getWebsite() {
        return website;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getClassString() {
        return classString;
    }

    public String getClassName() {
        return className;
    }

    public String getClassUrl() {
        return classUrl;
    }

    public String getSchedule() {
        return schedule;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * 1 GPS, 2 base station, 3 Wi-Fi.
     */
    public int getLocWay() {
        return locWay;
    }

    public void setLocWay(int locWay) {
        this.locWay = locWay;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long[] getStopOver() {
        return stopOver;
    }

    public void setStopOver(long[] stopOver) {
        this.stopOver = stopOver;
    }

    public DeviceBuffer getDeviceBuffer() {
        return deviceBuffer;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getTlBuild() {
        return tlBuild;
    }

    public void setTlBuild(int tlBuild) {
        this.tlBuild = tlBuild;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getCdma() {
        return cdma;
    }

    public void setCdma(String cdma) {
        this.cdma = cdma;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }
}
