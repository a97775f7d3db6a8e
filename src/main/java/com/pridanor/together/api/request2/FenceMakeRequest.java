/*
 * Builds a fence-settings request whose values are set one by one through setters and stored in
 * fields tagged with ApiField names. Through its ApiRequest overrides it reports fenceMgr as the
 * API name and FenceMakeResponse as the response type. Before use, validateRules requires seven of
 * the fields to be filled; the fence id, friend id, alarm-by flags and circle fields may stay
 * null.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FenceMakeResponse;

public class FenceMakeRequest extends ApiRequest<FenceMakeResponse> {
    @ApiField(name = "fence_id")
    private String     fenceId;
    @ApiField(name = "fence_type")
    private Integer   fenceType;    //  围栏类型
    /**
     * The annotation names differ from the Java names here (deviceId is did, friendId is fid), so
     * searching by one will not find the other.
     */
    @ApiField(name = "did")
    private Integer   deviceId;     //  终端ID
    @ApiField(name = "fid")
    private Integer   friendId;
    @ApiField(name = "name")
    private String name;         //  围栏名称
    @ApiField(name = "status")
    private Integer   status;       //  是否开启围栏监控
    @ApiField(name = "alarm_rate")
    private Integer   alarmRate;
    @ApiField(name = "alarm_limit")
    private Integer   alarmLimit;
    @ApiField(name = "alarm_type")
    private Integer   alarmType;    //  报警类型
    /**
     * The three alarm-by flags are Strings, unlike status and the alarm settings, which are
     * Integers, so callers must pass text here.
     */
    @ApiField(name = "alarm_by_sms")
    private String alarmBySms;   //  是否开启围栏短息提醒设置
    @ApiField(name = "alarm_by_email")
    private String alarmByEmail; //  是否开启围栏邮箱提醒设置
    @ApiField(name = "alarm_by_call")
    private String alarmByCall;  //  是否开启围栏呼叫提醒设置
    /**
     * The radius is the only Double field; every other numeric setting is an Integer.
     */
    @ApiField(name = "circle_radius")
    private Double circleRadius;    //  圆形围栏的半径
    @ApiField(name = "circle_lonlat")
    private String circleLonlat; //	圆形围栏的坐标
    /**
     * This field is public and mutable, and getApiName returns it directly, so assigning it
     * changes the API name this instance reports.
     */
    public String apiMethod = "fenceMgr";


    @Override
    public String getApiName() {
        return apiMethod;
    }

    public void setCircleRadius(Double circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setFenceType(Integer fenceType) {
        this.fenceType = fenceType;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<FenceMakeResponse> getResponseClass() {
        return FenceMakeResponse.class;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlarmRate(Integer alarmRate) {
        this.alarmRate = alarmRate;
    }

    public void setAlarmBySms(String alarmBySms) {
        this.alarmBySms = alarmBySms;
    }

    /**
     * Checks deviceId, fenceType, name, status, alarmRate, alarmLimit and alarmType through
     * ParamValidator, in that order. FenceId, friendId, the alarm-by flags and the circle fields
     * are not checked here, so a request with those unset still passes.
     */
    @Override
    public void validateRules() throws ApiRuleException {
        ParamValidator.requireNotEmpty(this.deviceId,"deviceId");
        ParamValidator.requireNotEmpty(this.fenceType,"fenceType");
        ParamValidator.requireNotEmpty(this.name,"name");
        ParamValidator.requireNotEmpty(this.status,"status");
        ParamValidator.requireNotEmpty(this.alarmRate,"alarmRate");
        ParamValidator.requireNotEmpty(this.alarmLimit,"alarmLimit");
        ParamValidator.requireNotEmpty(this.alarmType,"alarmType");
    }

    public void setAlarmLimit(Integer alarmLimit) {
        this.alarmLimit = alarmLimit;
    }

    public void setAlarmByEmail(String alarmByEmail) {
        this.alarmByEmail = alarmByEmail;
    }

    public void setAlarmType(Integer alarmType) {
        this.alarmType = alarmType;
    }

    public void setAlarmByCall(String alarmByCall) {
        this.alarmByCall = alarmByCall;
    }


    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setCircleLonlat(String circleLonlat) {
        this.circleLonlat = circleLonlat;
    }
}
