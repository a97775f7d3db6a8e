package com.pridanor.together.api.request;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherApiClient;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.request2.AchieveFenceRequest;
import com.pridanor.together.api.request2.FootCalendarRequest;
import com.pridanor.together.api.request2.FootPrintRequest;
import com.pridanor.together.api.request2.FriendAddRequest;
import com.pridanor.together.api.request2.FriendConfirmRequest;
import com.pridanor.together.api.request2.UserInfoRequest;
import com.pridanor.together.api.request2.FriendsLocRequest;
import com.pridanor.together.api.request2.FriendRecommendRequest;
import com.pridanor.together.api.request2.FriendRemoveRequest;
import com.pridanor.together.api.request2.FriendsRequest;
import com.pridanor.together.api.request2.NoCodeRequest;
import com.pridanor.together.api.request2.PwdCodeRequest;
import com.pridanor.together.api.request2.RegCodeRequest;
import com.pridanor.together.api.request2.UpdateCodeRequest;
import com.pridanor.together.api.request2.HealthHistoryRequest;
import com.pridanor.together.api.request2.HealthMgrRequest;
import com.pridanor.together.api.request2.HealthRequest;
import com.pridanor.together.api.request2.HealthTestRequest;
import com.pridanor.together.api.request2.LocDeviceRequest;
import com.pridanor.together.api.request2.LocatorControlRequest;
import com.pridanor.together.api.request2.LocatorControlV3Request;
import com.pridanor.together.api.request2.LocatorStatusGetRequest;
import com.pridanor.together.api.request2.LoginRequest;
import com.pridanor.together.api.request2.MessagesGetRequest;
import com.pridanor.together.api.request2.MessageSendRequest;
import com.pridanor.together.api.request2.ActiveRequest;
import com.pridanor.together.api.request2.MsgDeleteRequest;
import com.pridanor.together.api.request2.NewMsgGetRequest;
import com.pridanor.together.api.request2.PasswordFindRequest;
import com.pridanor.together.api.request2.PhoneVerifyRequest;
import com.pridanor.together.api.request2.LandmarkRequest;
import com.pridanor.together.api.request2.ProfileModeRequest;
import com.pridanor.together.api.request2.ProfileRequest;
import com.pridanor.together.api.request2.RegEmailRequest;
import com.pridanor.together.api.request2.RegisterRequest;
import com.pridanor.together.api.request2.ResetPwdRequest;
import com.pridanor.together.api.request2.LocationRequest;
import com.pridanor.together.api.request2.SendPwdRequest;
import com.pridanor.together.api.request2.SendSmsRequest;
import com.pridanor.together.api.request2.ShareRequest;
import com.pridanor.together.api.request2.StepRequest;
import com.pridanor.together.api.request2.TcRequest;
import com.pridanor.together.api.request2.FeedbackRequest;
import com.pridanor.together.api.request2.VerifyNewNoCodeRequest;
import com.pridanor.together.api.request2.VerifyPwdCodeRequest;
import com.pridanor.together.api.request2.VerifyRegCodeRequest;
import com.pridanor.together.api.request2.VerifyUpdateCodeRequest;
import com.pridanor.together.api.request2.WifiCheckinsRequest;
import com.pridanor.together.api.request2.WifiApRequest;
import com.pridanor.together.api.request2.WifiCheckinRequest;
import com.pridanor.together.api.request2.AdvSettingsRequest;
import com.pridanor.together.api.request2.AdvSettingsMgrRequest;
import com.pridanor.together.api.request2.AlarmModeRequest;
import com.pridanor.together.api.request2.AlarmsRequest;
import com.pridanor.together.api.request2.VersionRequest;
import com.pridanor.together.api.request2.ChangeAdminRequest;
import com.pridanor.together.api.request2.CheckInAddRequest;
import com.pridanor.together.api.request2.CommentAddRequest;
import com.pridanor.together.api.request2.CommentDeleteRequest;
import com.pridanor.together.api.request2.ProductConfigRequest;
import com.pridanor.together.api.request2.CustomBgRequest;
import com.pridanor.together.api.request2.DeviceIconRequest;
import com.pridanor.together.api.request2.DeviceLocationRequest;
import com.pridanor.together.api.request2.FriendModifyRequest;
import com.pridanor.together.api.request2.FaceRequest;
import com.pridanor.together.api.request2.FenceDeleteRequest;
import com.pridanor.together.api.request2.FenceMakeRequest;
import com.pridanor.together.api.request2.FenceOnOffRequest;
import com.pridanor.together.api.request2.BatteryRequest;
import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.response.AchieveFenceResponse;
import com.pridanor.together.api.response.ActiveResponse;
import com.pridanor.together.api.response.AdvSettingsResponse;
import com.pridanor.together.api.response.AdvancedControlV3Response;
import com.pridanor.together.api.response.AlarmModeResponse;
import com.pridanor.together.api.response.AlarmsResponse;
import com.pridanor.together.api.response.AppUpdateCheckResponse;
import com.pridanor.together.api.response.ChangeAdminResponse;
import com.pridanor.together.api.response.CheckInAddResponse;
import com.pridanor.together.api.response.CommentAddResponse;
import com.pridanor.together.api.response.CommentDeleteResponse;
import com.pridanor.together.api.response.ConfigUpdateResponse;
import com.pridanor.together.api.response.CustombgResponse;
import com.pridanor.together.api.response.DeviceIconResponse;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FaceResponse;
import com.pridanor.together.api.response.FenceDeleteResponse;
import com.pridanor.together.api.response.FenceMakeResponse;
import com.pridanor.together.api.response.FenceOnOffResponse;
import com.pridanor.together.api.response.FootCalendarResponse;
import com.pridanor.together.api.response.FootPrintResponse;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsConfirmResponse;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.FriendsRecommendResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.GetNewNoCodeResponse;
import com.pridanor.together.api.response.GetPwdCodeResponse;
import com.pridanor.together.api.response.GetRegCodeResponse;
import com.pridanor.together.api.response.GetUpdateCodeResponse;
import com.pridanor.together.api.response.HealthHisResponse;
import com.pridanor.together.api.response.HealthMgrResponse;
import com.pridanor.together.api.response.HealthResponse;
import com.pridanor.together.api.response.HealthTestResponse;
import com.pridanor.together.api.response.LocDevieResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.api.response.LocatorStatusGetResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.api.response.MessagesGetResponse;
import com.pridanor.together.api.response.MessagesSendResponse;
import com.pridanor.together.api.response.MsgDeleteResponse;
import com.pridanor.together.api.response.NewMsgGetResponse;
import com.pridanor.together.api.response.PasswordFindResponse;
import com.pridanor.together.api.response.PhoneNumCheckResponse;
import com.pridanor.together.api.response.PoiGetResponse;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.api.response.RegEmailResponse;
import com.pridanor.together.api.response.RegisterResponse;
import com.pridanor.together.api.response.ResetPwdResponse;
import com.pridanor.together.api.response.RollingResponse;
import com.pridanor.together.api.response.SendPwdResponse;
import com.pridanor.together.api.response.SendSmsResponse;
import com.pridanor.together.api.response.ShareResponse;
import com.pridanor.together.api.response.StepResponse;
import com.pridanor.together.api.response.TcResponse;
import com.pridanor.together.api.response.UserFeedbackResponse;
import com.pridanor.together.api.response.VerifyNewNoCodeResponse;
import com.pridanor.together.api.response.VerifyPwdCodeResponse;
import com.pridanor.together.api.response.VerifyRegCodeResponse;
import com.pridanor.together.api.response.VerifyUpdateCodeResponse;
import com.pridanor.together.api.response.WiFiCheckinsResponse;
import com.pridanor.together.api.response.WifiApResponse;
import com.pridanor.together.api.response.WifiCheckinResponse;
import com.pridanor.together.utils.encoding.NumberCodec;
import com.pridanor.together.application.ToroApplication;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * 封装了常用的API请求方法，提供直接返回强类型响应对象的简化方法
 * 底层调用 TogetherApiClient 执行请求
 */
public class ApiRequests {

    /**
     * 获取围栏达成状态
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param fenceType 围栏类型
     * @return 围栏达成信息
     * @throws ApiException API 异常
     */
    public static AchieveFenceResponse getAchieveFence(Device device, int friendDeviceId, int fenceType) throws ApiException {
        AchieveFenceRequest req = new AchieveFenceRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        req.setFenceType(Integer.valueOf(fenceType));
        return TogetherApiClient.execute(req);
    }

    /**
     * 激活设备
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param sign 标志位
     * @param methodName 方法名
     * @param timestamp 时间戳
     * @return 激活结果
     * @throws ApiException API 异常
     */
    public static ActiveResponse activateDevice(Device device, int friendDeviceId, int sign, String methodName, long timestamp) throws ApiException {
        ActiveRequest req = new ActiveRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        req.setSign(sign);
        req.setMethodName(methodName);
        req.setTimestamp(timestamp);
        return TogetherApiClient.execute(req);
    }

    /**
     * 高级控制V3
     * @param userId 当前用户 ID
     * @param deviceId 好友设备 ID
     * @param commandJson 命令 JSON 字符串
     * @param icon 附带文件（可选）
     * @return API 响应结果
     * @throws ApiException API 异常
     */
    public static AdvancedControlV3Response advancedControlV3(int userId, int deviceId, String commandJson, File icon) throws ApiException {
        // In the methods that take ints, the caller's user id fills the device-id slot and the
        // target device fills the friend-id slot. Swapping the two arguments addresses the wrong
        // device.
        AdvSettingsMgrRequest req = new AdvSettingsMgrRequest();
        req.setDeviceId(Integer.valueOf(userId));
        req.setFriendId(Integer.valueOf(deviceId));
        req.setRelated(commandJson);
        // The icon file is attached only when present, so the request can be sent without a file.
        if (icon != null) {
            req.setFile(icon);
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 设置告警模式
     * @param userId 当前用户 ID
     * @param deviceId 好友设备 ID
     * @param settings 告警设置
     * @return 操作结果
     * @throws ApiException API 异常
     */
    public static AlarmModeResponse setAlarmMode(int userId, int deviceId, String settings) throws ApiException {
        AlarmModeRequest req = new AlarmModeRequest();
        // This uses the same slot mapping: userId is the sender and deviceId is the target.
        req.setDeviceId(Integer.valueOf(userId));
        req.setFriendId(Integer.valueOf(deviceId));
        req.setRelated(settings);
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取告警记录
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param date 日期（未使用）
     * @return 告警列表
     * @throws ApiException API 异常
     */
    public static AlarmsResponse getAlarms(Device device, int friendDeviceId, Long date) throws ApiException {
        AlarmsRequest req = new AlarmsRequest();
        // The date argument is never read, and only the two ids are sent.
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        return TogetherApiClient.execute(req);
    }

    /**
     * 更换设备管理员
     * @param userId 当前用户 ID
     * @param deviceId 好友设备 ID
     * @param newAdminId 新管理员 ID
     * @param role 角色
     * @return API 响应结果
     * @throws ApiException API 异常
     */
    public static ChangeAdminResponse changeAdmin(int userId, int deviceId, int newAdminId, int role) throws ApiException {
        ChangeAdminRequest req = new ChangeAdminRequest(
                Integer.valueOf(userId), Integer.valueOf(deviceId),
                Integer.valueOf(newAdminId), role);
        return TogetherApiClient.execute(req);
    }

    /**
     * 添加签到记录
     * @param device 当前设备
     * @param location 位置
     * @param content 签到内容
     * @param image 签到图片（可选）
     * @return 签到结果
     * @throws ApiException API 异常
     */
    public static CheckInAddResponse addCheckIn(Device device, String location, String content, File image) throws ApiException {
        CheckInAddRequest req = new CheckInAddRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setGps(location);
        req.setContentText(content);
        // Without an image the check-in is sent as text and GPS only.
        if (image != null) {
            req.setContent(image);
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 添加评论
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param checkInId 签到记录 ID
     * @param commentText 评论内容
     * @return 评论结果
     * @throws ApiException API 异常
     */
    public static CommentAddResponse addComment(Device device, int friendDeviceId, String checkInId, String commentText) throws ApiException {
        CommentAddRequest req = new CommentAddRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        req.setActiveId(checkInId);
        // checkInId is sent as the active id and the text as the remark.
        req.setRemark(commentText);
        return TogetherApiClient.execute(req);
    }

    /**
     * 删除评论
     * @param device 当前设备
     * @param deviceId 设备 ID
     * @param activityId 活动 ID
     * @param commentId 评论 ID
     * @return 删除结果
     * @throws ApiException API 异常
     */
    public static CommentDeleteResponse deleteComment(Device device, int deviceId, String activityId, long commentId) throws ApiException {
        CommentDeleteRequest req = new CommentDeleteRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(deviceId));
        req.setActiveId(activityId);
        // commentId travels in the time field as a long, so the server matches comments by that
        // value.
        req.setTime(Long.valueOf(commentId));
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取产品配置更新
     * @param version 版本号
     * @return 更新结果
     * @throws ApiException API 异常
     */
    public static ConfigUpdateResponse updateConfig(int version) throws ApiException {
        ProductConfigRequest req = new ProductConfigRequest();
        req.setDeviceId(Integer.valueOf(version));
        return TogetherApiClient.execute(req);
    }

    /**
     * 自定义背景
     * @param deviceId 设备 ID
     * @return 操作结果
     * @throws ApiException API 异常
     */
    public static CustombgResponse setCustomBackground(Integer deviceId) throws ApiException {
        CustomBgRequest req = new CustomBgRequest();
        // Only the friend id is set here. No sender device id is sent.
        req.setFriendId(deviceId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 上传设备图标
     * @param device 当前设备
     * @param imageFile 图片文件
     * @return 上传结果
     * @throws ApiException API 异常
     */
    public static DeviceIconResponse uploadDeviceIcon(Device device, File imageFile) throws ApiException {
        DeviceIconRequest req = new DeviceIconRequest();
        // The device's own id is placed in the friend-id slot, so the icon applies to that device.
        req.setFriendId(Integer.valueOf(device.getDeviceId()));
        req.setFace(imageFile);
        return TogetherApiClient.execute(req);
    }

    /**
     * 上报设备位置
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param location GPS 位置信息
     * @return 上报结果
     * @throws ApiException API 异常
     */
    public static DeviceLocationResponse reportDeviceLocation(Device device, int friendDeviceId, GpsLocation location) throws ApiException {
        DeviceLocationRequest req = new DeviceLocationRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        // The location is serialised with toTextAll(). A null location throws here before the
        // request is built.
        req.setGps(location.toTextAll());
        return TogetherApiClient.execute(req);
    }

    /**
     * 修改设备密码
     * @param device 当前设备
     * @param friendDevice 好友设备（提供新密码）
     * @param oldPassword 旧密码
     * @return 修改结果
     * @throws ApiException API 异常
     */
    public static DeviceModifyResponse modifyDevice(Device device, Device friendDevice, String oldPassword) throws ApiException {
        FriendModifyRequest req = new FriendModifyRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        req.setOldPassword(oldPassword);
        // The new password comes from friendDevice and the old one comes from the argument, so
        // friendDevice must already hold the new password.
        req.setPassword(friendDevice.getPassword());
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取设备头像
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @return 头像响应结果
     * @throws ApiException API 异常
     */
    public static FaceResponse getFace(Device device, int friendDeviceId) throws ApiException {
        FaceRequest req = new FaceRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        return TogetherApiClient.execute(req);
    }

    /**
     * 删除围栏
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param fenceId 围栏 ID
     * @return 删除结果
     * @throws ApiException API 异常
     */
    public static FenceDeleteResponse deleteFence(Device device, int friendDeviceId, String fenceId) throws ApiException {
        FenceDeleteRequest req = new FenceDeleteRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        req.setFenceId(fenceId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 创建守护区域（围栏）
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param area 围栏信息
     * @return 创建结果
     * @throws ApiException API 异常
     */
    public static FenceMakeResponse makeFence(Device device, int friendDeviceId, FenceBean area) throws ApiException {
        FenceMakeRequest req = new FenceMakeRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        req.setFenceId(area.getFenceId());
        // Every alarm field reads from area.getAlarm(), so the fence must carry an alarm object. A
        // fence without one fails here with a NullPointerException before any request is sent.
        req.setAlarmByCall(area.getAlarm().getByCall());
        req.setAlarmByEmail(area.getAlarm().getByEmail());
        req.setAlarmBySms(area.getAlarm().getBySms());
        req.setAlarmLimit(area.getAlarm().getLimit());
        req.setAlarmRate(area.getAlarm().getRate());
        req.setAlarmType(area.getAlarm().getAlarmType());
        // The circle centre is sent as "lon,lat", longitude first, each value written by
        // NumberCodec.formatLongitude/formatLatitude with type 1 (six decimal places) before
        // joining. Swapping the order changes the point the server stores. For example, a centre
        // at 116.4 and 39.9 goes out as "116.400000,39.900000".
        req.setCircleLonlat(
                NumberCodec.formatLongitude(area.getCircle().getLon().doubleValue(), 1) + "," +
                NumberCodec.formatLatitude(area.getCircle().getLat().doubleValue(), 1));
        // The radius comes from the same circle object used for the centre, so a fence without a
        // circle fails on the line above, before this line runs.
        req.setCircleRadius(area.getCircle().getRadius());
        req.setFenceType(area.getFenceType());
        req.setName(area.getName());
        req.setStatus(area.getStatus());
        return TogetherApiClient.execute(req);
    }

    /**
     * 启用/停用围栏
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param fenceId 围栏 ID
     * @param action 启用/停用动作
     * @return 操作结果
     * @throws ApiException API 异常
     */
    public static FenceOnOffResponse setFenceOnOff(Device device, int friendDeviceId, String fenceId, int action) throws ApiException {
        FenceOnOffRequest req = new FenceOnOffRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        req.setFenceId(fenceId);
        // The action is sent as the fence status value.
        req.setStatus(Integer.valueOf(action));
        return TogetherApiClient.execute(req);
    }

    /**
     * 添加好友
     * @param userDevice 用户设备
     * @param friendDevice 好友设备
     * @return 添加结果
     * @throws ApiException API 异常
     */
    public static FriendsAddResponse addFriend(Device userDevice, Device friendDevice) throws ApiException {
        // Both devices are passed whole, and the request builds its own fields from them.
        return TogetherApiClient.execute(new FriendAddRequest(userDevice, friendDevice));
    }

    /**
     * 添加好友（指定来源）
     * @param userDevice 用户设备
     * @param friendDevice 好友设备
     * @param source 来源类型
     * @return 添加结果
     * @throws ApiException API 异常
     */
    public static FriendsAddResponse addFriendWithSource(Device userDevice, Device friendDevice, int source) throws ApiException {
        // This is the same as addFriend but also sends the source type.
        return TogetherApiClient.execute(new FriendAddRequest(userDevice, friendDevice, source));
    }

    /**
     * 查看好友信息
     * @param device 当前设备
     * @param account 账号
     * @param level 级别
     * @param sign 标志位
     * @return 好友信息
     * @throws ApiException API 异常
     */
    public static FriendsInfoGetResponse getFriendInfo(Device device, String account, int level, int sign) throws ApiException {
        UserInfoRequest req = new UserInfoRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setAccount(account);
        req.setLevel(Integer.valueOf(level));
        req.setSign(Integer.valueOf(sign));
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取好友列表
     * @param device 当前设备（未使用）
     * @param friendIds 好友 ID 列表（可选）
     * @param time 时间戳
     * @return 好友列表
     * @throws ApiException API 异常
     */
    public static FriendsResponse getFriends(Device device, String friendIds, long time) throws ApiException {
        FriendsRequest req = new FriendsRequest();
        // A null friendIds leaves the filter unset, while an empty string is still sent as given.
        // The device argument is never read.
        if (friendIds != null) {
            req.setFriendIds(friendIds);
        }
        req.setTime(time);
        return TogetherApiClient.execute(req);
    }

    /**
     * 健康数据历史
     * @param friendDeviceId 好友设备 ID
     * @param date 日期
     * @return 健康数据历史响应结果
     * @throws ApiException API 异常
     */
    public static HealthHisResponse getHealthHistory(Integer friendDeviceId, Long date) throws ApiException {
        HealthHistoryRequest req = new HealthHistoryRequest();
        req.setFriendId(friendDeviceId);
        // The date goes into the time field as is, so a null date is passed through to the
        // request.
        req.setTime(date);
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取/设置健康监测参数
     * @param friendDeviceId 好友设备 ID
     * @param settings 健康监测设置，为空时仅获取
     * @return 健康监测参数响应
     * @throws ApiException API 异常
     */
    public static HealthMgrResponse manageHealth(Integer friendDeviceId, String settings) throws ApiException {
        HealthMgrRequest req = new HealthMgrRequest();
        req.setFriendId(friendDeviceId);
        // Both null and the empty string leave the related field unset, so the call only reads the
        // current parameters. Any non-empty text is sent as new settings.
        if (settings != null && !"".equals(settings)) {
            req.setRelated(settings);
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 控制定位器
     * @param device 当前设备
     * @param friendDevice 好友设备
     * @param class_id 类别 ID
     * @param sign 标志位
     * @param monitorRate 监控频率（可选）
     * @return 控制结果
     * @throws ApiException API 异常
     */
    public static LocatorControlResponse controlLocator(Device device, Device friendDevice, int class_id, int sign, String monitorRate) throws ApiException {
        LocatorControlRequest req = new LocatorControlRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        req.setObjectId(Integer.valueOf(class_id));
        req.setStatus(Integer.valueOf(sign));
        if (monitorRate != null) {
            // The monitor rate is spliced into a fixed template as raw text, with no quoting or
            // escaping. A rate of "30" becomes {monitor_rate :30}, so the value must already be a
            // valid JSON literal for the result to parse. When monitorRate is null the related
            // field is left unset.
            req.setRelated("{monitor_rate :" + monitorRate + "}");
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 控制定位器（按模式）
     * @param device 当前设备
     * @param friendDevice 好友设备
     * @param sign 标志位
     * @param commandJson 命令 JSON 字符串
     * @param class_id 类别 ID
     * @return 控制结果
     * @throws ApiException API 异常
     */
    public static LocatorControlResponse controlLocatorByMode(Device device, Device friendDevice, int sign, String commandJson, int class_id) throws ApiException {
        LocatorControlRequest req = new LocatorControlRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        req.setStatus(Integer.valueOf(sign));
        req.setRelated(commandJson);
        req.setObjectId(Integer.valueOf(class_id));
        return TogetherApiClient.execute(req);
    }

    /**
     * 控制定位器 V3
     * @param userId 用户 ID
     * @param deviceId 设备 ID
     * @param classId 类别 ID
     * @param code 命令码
     * @param commandJson 命令 JSON 字符串（可选）
     * @return 控制结果
     * @throws ApiException API 异常
     */
    public static LocatorControlV3Response controlLocatorV3(int userId, int deviceId, int classId, int code, String commandJson) throws ApiException {
        LocatorControlV3Request req = new LocatorControlV3Request();
        req.setDeviceId(Integer.valueOf(userId));
        req.setFriendId(Integer.valueOf(deviceId));
        req.setObjectId(Integer.valueOf(classId));
        req.setStatus(Integer.valueOf(code));
        // A null commandJson leaves the related field unset, while an empty string is still sent.
        if (commandJson != null) {
            req.setRelated(commandJson);
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取设备状态
     * @param userId 用户 ID
     * @param deviceId 设备 ID
     * @param methodName 方法名
     * @param timestamp 时间戳（可选）
     * @return 设备状态
     * @throws ApiException API 异常
     */
    public static LocatorStatusGetResponse getLocatorStatus(int userId, Integer deviceId, String methodName, Long timestamp) throws ApiException {
        LocatorStatusGetRequest req = new LocatorStatusGetRequest();
        req.setDeviceId(Integer.valueOf(userId));
        req.setFriendId(deviceId);
        req.setMethodName(methodName);
        // A null timestamp leaves the field unset, so the server gets no time filter.
        if (timestamp != null) {
            req.setTimestamp(timestamp);
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 登录
     * @param account 账号
     * @param device 设备
     * @return 登录结果
     * @throws ApiException API 异常
     */
    public static LoginResponse login(String account, Device device) throws ApiException {
        // The request is built from the account and the device together.
        return TogetherApiClient.execute(new LoginRequest(account, device));
    }

    /**
     * 发送消息
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param content 消息内容文件
     * @param text 消息文本
     * @param timestamp 时间戳
     * @param seconds 秒数
     * @return 发送结果
     * @throws ApiException API 异常
     */
    public static MessagesSendResponse sendMessage(Device device, int friendDeviceId, File content, String text, long timestamp, int seconds) throws ApiException {
        MessageSendRequest req = new MessageSendRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        // The content file and the text are both set as passed, even when either is null.
        req.setContent(content);
        req.setContentText(text);
        req.setTimestamp(timestamp);
        req.setSeconds(seconds);
        return TogetherApiClient.execute(req);
    }

    /**
     * 删除消息
     * @param deviceId 设备 ID
     * @param friendId 好友 ID
     * @param messageId 消息 ID
     * @return 删除结果
     * @throws ApiException API 异常
     */
    public static MsgDeleteResponse deleteMessage(Integer deviceId, Integer friendId, Integer messageId) throws ApiException {
        MsgDeleteRequest req = new MsgDeleteRequest();
        req.setDeviceId(deviceId);
        req.setFriendId(friendId);
        // The message id is sent in the object-id field.
        req.setObjectId(messageId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取地点信息
     * @param device 当前设备
     * @param gps GPS 位置信息
     * @return 地点信息
     * @throws ApiException API 异常
     */
    public static PoiGetResponse getPoi(Device device, String gps) throws ApiException {
        LandmarkRequest req = new LandmarkRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setGps(gps);
        return TogetherApiClient.execute(req);
    }

    /**
     * 设置工作模式
     * @param deviceId 设备 ID
     * @param friendId 好友 ID
     * @param mode 工作模式
     * @param mark 标记
     * @param count 次数，为 -1 时不设置
     * @return 设置结果
     * @throws ApiException API 异常
     */
    public static ProfileModeResponse setProfileMode(int deviceId, int friendId, int mode, String mark, int count) throws ApiException {
        ProfileModeRequest req = new ProfileModeRequest();
        req.setDeviceId(Integer.valueOf(deviceId));
        req.setFriendId(Integer.valueOf(friendId));
        req.setMode(mode);
        // -1 is the "not given" marker for count. Any other value, including 0, is sent as the
        // trace value.
        if (count != -1) {
            req.setTrace(count);
        }
        // The mark is always set, even when it is null.
        req.setRelated(mark);
        return TogetherApiClient.execute(req);
    }

    /**
     * 注册设备
     * @param device 设备
     * @return 注册结果
     * @throws ApiException API 异常
     */
    public static RegisterResponse register(Device device) throws ApiException {
        // The request is built entirely from the device.
        return TogetherApiClient.execute(new RegisterRequest(device));
    }

    /**
     * 发送基站、Wi-Fi 和 GPS 信息
     * @param device 当前设备
     * @param location GPS 位置信息（可选）
     * @param way 方式
     * @return 发送结果
     * @throws ApiException API 异常
     */
    public static RollingResponse sendRolling(Device device, GpsLocation location, int way) throws ApiException {
        LocationRequest req = new LocationRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        // Without a GPS fix only base-station, CDMA and Wi-Fi data are sent. Note that this uses
        // toText(), while reportDeviceLocation uses toTextAll().
        if (location != null) {
            req.setGps(location.toText());
        }
        // These three values are read from the device object, not passed in by the caller, so they
        // must be filled on the device before this call.
        req.setBaseStation(device.getBs());
        req.setCdma(device.getCdma());
        req.setWifi(device.getWifi());
        // The way value is always sent.
        req.setWay(way);
        return TogetherApiClient.execute(req);
    }

    /**
     * 发送短信
     * @param friendId 好友设备 ID
     * @param receiver 接收者
     * @param message 短信内容
     * @return 短信发送响应
     * @throws ApiException API 异常
     */
    public static SendSmsResponse sendSms(Integer friendId, String receiver, String message) throws ApiException {
        SendSmsRequest req = new SendSmsRequest();
        req.setFriendId(friendId);
        req.setReceiver(receiver);
        req.setContent(message);
        return TogetherApiClient.execute(req);
    }

    /**
     * 分享
     * @param device 当前设备
     * @param friendDeviceId 好友设备 ID
     * @param sign 标志位
     * @param timestamp 时间戳
     * @return 分享结果
     * @throws ApiException API 异常
     */
    public static ShareResponse share(Device device, int friendDeviceId, int sign, long timestamp) throws ApiException {
        ShareRequest req = new ShareRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDeviceId));
        req.setSign(sign);
        req.setTime(timestamp);
        return TogetherApiClient.execute(req);
    }

    /**
     * 查询 Wi-Fi 热点
     * @param latitude 纬度
     * @param longitude 经度
     * @return Wi-Fi 热点响应
     * @throws ApiException API 异常
     */
    public static WifiApResponse queryWifiAp(double latitude, double longitude) throws ApiException {
        WifiApRequest req = new WifiApRequest();
        req.setLatitude(Double.valueOf(latitude));
        req.setLongitude(Double.valueOf(longitude));
        return TogetherApiClient.execute(req);
    }

    /**
     * 查询电量记录
     * @param device 当前设备
     * @param friendDevice 好友设备
     * @param sign 标志位
     * @param timestamp 时间戳
     * @return 电量记录
     * @throws ApiException API 异常
     */
    public static List<BatteryBean> getBatteryHistory(Device device, Device friendDevice, int sign, Long timestamp) throws ApiException {
        BatteryRequest req = new BatteryRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        req.setSign(Integer.valueOf(sign));
        // The timestamp is boxed as given, so a null value is forwarded to the request.
        req.setTimestamp(timestamp);
        // Unlike the other methods, this one returns only the battery list taken from the
        // response. The rest of the response is dropped, and the caller never sees the response
        // object itself.
        return TogetherApiClient.execute(req).getBatteries();
    }

    /**
     * 版本升级检查
     * @param device 当前设备
     * @param buildNumber 构建号
     * @return 版本升级检查结果
     * @throws ApiException API 异常
     */
    public static AppUpdateCheckResponse checkAppUpdate(Device device, int buildNumber) throws ApiException {
        VersionRequest req = new VersionRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        // The build number is sent as the TL build value so the server can compare versions.
        req.setTlBuild(buildNumber);
        return TogetherApiClient.execute(req);
    }

    /**
     * 修改好友信息
     * @param userDevice 当前设备
     * @param friendDevice 好友设备
     * @param editType 编辑类型
     * @return 修改结果
     * @throws ApiException API 异常
     */
    public static DeviceModifyResponse modifyDeviceProfile(Device userDevice, Device friendDevice, int editType) throws ApiException {
        FriendModifyRequest req = new FriendModifyRequest();
        req.setDeviceId(Integer.valueOf(userDevice.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        // Only the group of fields picked by editType is copied from friendDevice. 1 sends remark
        // and nick names, 2 both mobiles, 3 the email, 4 the sex, 5 the birthday and 6 the
        // district. Any other value sends a request that holds only the two ids. Each call
        // therefore updates a single group, and a change spread over several groups needs one call
        // per group.
        if (editType == 1) {
            req.setRemarkName(friendDevice.getRemarkName());
            req.setNickName(friendDevice.getNickName());
        } else if (editType == 2) {
            req.setMobile(friendDevice.getMobile());
            req.setMobile2(friendDevice.getMobile2());
        } else if (editType == 3) {
            req.setEmail(friendDevice.getEmail());
        } else if (editType == 4) {
            req.setSex(friendDevice.getSex());
        } else if (editType == 5) {
            req.setBirthday(friendDevice.getBirthday());
        } else if (editType == 6) {
            // The district is serialised to a JSON string with Gson because the request field is a
            // string. Whatever shape getDistrict() returns ends up as JSON text in the request.
            req.setDistrict(new Gson().toJson(friendDevice.getDistrict()));
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 确认好友请求
     * @param deviceId 当前设备ID
     * @param friendId 好友ID
     * @param activeType 操作类型
     * @param targetId 目标ID，为 0 时不设置
     * @return 确认结果
     * @throws ApiException API 异常
     */
    public static FriendsConfirmResponse confirmFriend(int deviceId, int friendId, int activeType, int targetId) throws ApiException {
        FriendConfirmRequest req = new FriendConfirmRequest();
        req.setDeviceId(Integer.valueOf(deviceId));
        req.setFriendId(Integer.valueOf(friendId));
        req.setActiveType(Integer.valueOf(activeType));
        // 0 is the "no target" marker. A real target id of 0 cannot be sent through this method.
        if (targetId != 0) {
            req.setTargetId(Integer.valueOf(targetId));
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取好友位置
     * @param device 当前设备（未使用）
     * @param friendIds 好友ID列表（可选）
     * @param time 时间戳
     * @return 好友位置列表
     * @throws ApiException API 异常
     */
    public static FriendsLocResponse getFriendLocation(Device device, String friendIds, long time) throws ApiException {
        FriendsLocRequest req = new FriendsLocRequest();
        // This follows the same rule as getFriends: null omits the id filter, and the device
        // argument is never read.
        if (friendIds != null) {
            req.setFriendIds(friendIds);
        }
        req.setTime(time);
        return TogetherApiClient.execute(req);
    }

    /**
     * 好友推荐
     * @param device 当前设备
     * @return 好友推荐列表
     * @throws ApiException API 异常
     */
    public static FriendsRecommendResponse getFriendRecommendations(Device device) throws ApiException {
        FriendRecommendRequest req = new FriendRecommendRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 删除好友
     * @param userDevice 当前设备
     * @param friendDevice 好友设备
     * @return 删除结果
     * @throws ApiException API 异常
     */
    public static FriendsRemoveResponse removeFriend(Device userDevice, Device friendDevice) throws ApiException {
        // Both devices are passed whole to the request constructor.
        return TogetherApiClient.execute(new FriendRemoveRequest(userDevice, friendDevice));
    }

    /**
     * 获取健康数据
     * @param deviceId 设备ID
     * @return 健康数据响应
     * @throws ApiException API 异常
     */
    public static HealthResponse getHealth(Integer deviceId) throws ApiException {
        HealthRequest req = new HealthRequest();
        req.setFriendId(deviceId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 历史消息
     * @param device 当前设备
     * @param friendId 好友ID
     * @param sign 标志位
     * @param time 时间戳
     * @return 消息列表
     * @throws ApiException API 异常
     */
    public static MessagesGetResponse getMessages(Device device, int friendId, int sign, long time) throws ApiException {
        MessagesGetRequest req = new MessagesGetRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendId));
        req.setSign(Integer.valueOf(sign));
        req.setTimestamp(Long.valueOf(time));
        return TogetherApiClient.execute(req);
    }

    /**
     * 找回密码
     * @param email 账号
     * @param device 设备信息（未使用）
     * @return 找回密码结果
     * @throws ApiException API 异常
     */
    public static PasswordFindResponse findPassword(String email, Device device) throws ApiException {
        PasswordFindRequest req = new PasswordFindRequest();
        // Only the account is sent, and the device argument is never read.
        req.setAccount(email);
        return TogetherApiClient.execute(req);
    }

    /**
     * 计步
     * @param deviceId 设备ID
     * @param timestamp 时间戳
     * @return 计步响应
     * @throws ApiException API 异常
     */
    public static StepResponse getSteps(Integer deviceId, Long timestamp) throws ApiException {
        StepRequest req = new StepRequest();
        req.setFriendId(deviceId);
        // The timestamp is passed straight through, so null reaches the request unchanged.
        req.setTime(timestamp);
        return TogetherApiClient.execute(req);
    }

    /**
     * 意见反馈
     * @param device 当前设备
     * @param devices 提供系统版本和机型的设备
     * @param remark 反馈内容
     * @return 反馈结果
     * @throws ApiException API 异常
     */
    public static UserFeedbackResponse sendFeedback(Device device, Device devices, String remark) throws ApiException {
        FeedbackRequest req = new FeedbackRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setRemark(remark);
        // The system version and model come from the second device, not from the one that supplies
        // the id.
        req.setSysVersion(devices.getSysVersion());
        req.setModel(devices.getModel());
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取 Wi-Fi 签到记录
     * @param device 当前设备
     * @param friendId 好友ID
     * @param time 时间戳（未使用）
     * @return Wi-Fi 签到记录列表
     * @throws ApiException API 异常
     */
    public static WiFiCheckinsResponse getWifiCheckins(Device device, int friendId, Long time) throws ApiException {
        WifiCheckinsRequest req = new WifiCheckinsRequest();
        // The time argument is never read, so every call asks for the same data.
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendId));
        return TogetherApiClient.execute(req);
    }

    /**
     * Wi-Fi 签到
     * @param userId 用户ID
     * @param friendId 好友ID
     * @param related 关联信息
     * @return 签到响应
     * @throws ApiException API 异常
     */
    public static WifiCheckinResponse modifyWifiCheckin(int userId, int friendId, String related) throws ApiException {
        WifiCheckinRequest req = new WifiCheckinRequest();
        req.setDeviceId(Integer.valueOf(userId));
        req.setFriendId(Integer.valueOf(friendId));
        req.setRelated(related);
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取足迹历史
     * @param device 当前设备
     * @param friendId 好友ID
     * @param time 时间戳
     * @return 足迹列表
     * @throws ApiException API 异常
     */
    public static FootPrintResponse getFootPrints(Device device, int friendId, Long time) throws ApiException {
        FootPrintRequest req = new FootPrintRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendId));
        req.setTime(time);
        return TogetherApiClient.execute(req);
    }

    /**
     * 健康测试
     * @param deviceId 设备ID
     * @return 健康测试响应
     * @throws ApiException API 异常
     */
    public static HealthTestResponse testHealth(Integer deviceId) throws ApiException {
        HealthTestRequest req = new HealthTestRequest();
        req.setFriendId(deviceId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 设备定位
     * @param device 当前设备
     * @param friendDevice 好友设备
     * @return 设备位置响应
     * @throws ApiException API 异常
     */
    public static LocDevieResponse getDeviceLocation(Device device, Device friendDevice) throws ApiException {
        LocDeviceRequest req = new LocDeviceRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 控制定位器V3 简化方法
     * @param userId 用户ID
     * @param deviceId 设备ID
     * @param classId 类别ID
     * @param code 命令码
     * @return 控制结果
     * @throws ApiException API 异常
     */
    public static LocatorControlV3Response controlLocatorV3Simple(int userId, int deviceId, int classId, int code) throws ApiException {
        // This delegates with a null commandJson, so the related field stays unset on the V3
        // request.
        return controlLocatorV3(userId, deviceId, classId, code, null);
    }

    /**
     * 获取新消息
     * @param device 当前设备
     * @return 消息列表
     * @throws ApiException API 异常
     */
    public static NewMsgGetResponse getNewMessages(Device device) throws ApiException {
        NewMsgGetRequest req = new NewMsgGetRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取 Tc 数据
     * @param friendId 好友ID
     * @param time 时间戳
     * @return Tc 数据
     * @throws ApiException API 异常
     */
    public static TcResponse getTc(Integer friendId, Long time) throws ApiException {
        TcRequest req = new TcRequest();
        req.setFriendId(friendId);
        // The time is passed through as is, including null.
        req.setTime(time);
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取高级设置参数
     * @param device 当前设备
     * @param friendDevice 好友设备
     * @return 高级设置参数
     * @throws ApiException API 异常
     */
    public static AdvSettingsResponse getAdvSettings(Device device, Device friendDevice) throws ApiException {
        AdvSettingsRequest req = new AdvSettingsRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 检查手机号
     * @param device 当前设备
     * @return 检查结果
     * @throws ApiException API 异常
     */
    public static PhoneNumCheckResponse checkPhoneNumber(Device device) throws ApiException {
        PhoneVerifyRequest req = new PhoneVerifyRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setRegion(device.getCr());
        // StringUtil.isBlank decides whether the verify code is sent at all. A blank code leaves
        // the field unset rather than sending an empty value.
        if (!StringUtil.isBlank(device.getCode())) {
            req.setVerifyCode(device.getCode());
        }
        // The sign, mobile and password come from the device and are always sent, even when null.
        req.setSign(Integer.valueOf(device.getSign()));
        req.setMobile(device.getMobile());
        req.setPassword(device.getPassword());
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取注册验证码
     * @param device 当前设备
     * @return 获取结果
     * @throws ApiException API 异常
     */
    public static GetRegCodeResponse getRegCode(Device device) throws ApiException {
        RegCodeRequest req = new RegCodeRequest();
        // The device's cr value is sent as the credential.
        req.setCredential(device.getCr());
        req.setMobile(device.getMobile());
        // The product id is read from the static ToroApplication.productId at call time, so it
        // must be set before any code request is made.
        req.setProductId(ToroApplication.productId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取对方个人信息
     * @param device 当前设备
     * @param friendDevice 好友设备
     * @return 好友信息
     * @throws ApiException API 异常
     */
    public static ProfileResponse getProfile(Device device, Device friendDevice) throws ApiException {
        ProfileRequest req = new ProfileRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 发送密码
     * @param device 当前设备
     * @param accounts 好友设备
     * @return 发送结果
     * @throws ApiException API 异常
     */
    public static SendPwdResponse sendPassword(Device device, Device accounts) throws ApiException {
        SendPwdRequest req = new SendPwdRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        // Only the ids are sent, and the password itself is not included in the request.
        req.setFriendId(Integer.valueOf(accounts.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 校验注册验证码
     * @param device 当前设备
     * @return 注册码验证结果
     * @throws ApiException API 异常
     */
    public static VerifyRegCodeResponse verifyRegCode(Device device) throws ApiException {
        VerifyRegCodeRequest req = new VerifyRegCodeRequest();
        // The same cr value is sent here as the region code.
        req.setRegionCode(device.getCr());
        req.setMobile(device.getMobile());
        // As in the other code checks, a blank code is omitted rather than sent as empty text.
        if (!StringUtil.isBlank(device.getCode())) {
            req.setCode(device.getCode());
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 足迹日历
     * @param device 当前设备
     * @param friendDevice 好友设备
     * @return 足迹日历
     * @throws ApiException API 异常
     */
    public static FootCalendarResponse getFootCalendar(Device device, Device friendDevice) throws ApiException {
        FootCalendarRequest req = new FootCalendarRequest();
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        req.setFriendId(Integer.valueOf(friendDevice.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取更新验证码
     * @param device 当前设备
     * @return 验证码获取结果
     * @throws ApiException API 异常
     */
    public static GetUpdateCodeResponse getUpdateCode(Device device) throws ApiException {
        UpdateCodeRequest req = new UpdateCodeRequest();
        req.setCredential(device.getCr());
        req.setMobile(device.getMobile());
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 校验更新验证码
     * @param device 当前设备
     * @return 验证码校验结果
     * @throws ApiException API 异常
     */
    public static VerifyUpdateCodeResponse verifyUpdateCode(Device device) throws ApiException {
        VerifyUpdateCodeRequest req = new VerifyUpdateCodeRequest();
        req.setRegionCode(device.getCr());
        req.setMobile(device.getMobile());
        // A blank code is omitted from the request, and the device id is still always added
        // afterwards.
        if (!StringUtil.isBlank(device.getCode())) {
            req.setCode(device.getCode());
        }
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取新号码验证码
     * @param device 当前设备
     * @return 验证码获取结果
     * @throws ApiException API 异常
     */
    public static GetNewNoCodeResponse getNewNoCode(Device device) throws ApiException {
        NoCodeRequest req = new NoCodeRequest();
        req.setCredential(device.getCr());
        req.setMobile(device.getMobile());
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        // This request carries both the device id and the static product id. The plain update-code
        // request sends no product id.
        req.setProductId(ToroApplication.productId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 校验新号码验证码
     * @param device 当前设备
     * @return 验证码校验结果
     * @throws ApiException API 异常
     */
    public static VerifyNewNoCodeResponse verifyNewNoCode(Device device) throws ApiException {
        VerifyNewNoCodeRequest req = new VerifyNewNoCodeRequest();
        req.setRegionCode(device.getCr());
        req.setMobile(device.getMobile());
        // A blank code is omitted from the request, and the device id is still always added
        // afterwards.
        if (!StringUtil.isBlank(device.getCode())) {
            req.setCode(device.getCode());
        }
        req.setDeviceId(Integer.valueOf(device.getDeviceId()));
        return TogetherApiClient.execute(req);
    }

    /**
     * 获取密码验证码
     * @param device 当前设备
     * @return 验证码获取结果
     * @throws ApiException API 异常
     */
    public static GetPwdCodeResponse getPwdCode(Device device) throws ApiException {
        PwdCodeRequest req = new PwdCodeRequest();
        req.setCredential(device.getCr());
        req.setMobile(device.getMobile());
        req.setProductId(ToroApplication.productId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 校验密码验证码
     * @param device 当前设备
     * @return 验证码校验结果
     * @throws ApiException API 异常
     */
    public static VerifyPwdCodeResponse verifyPwdCode(Device device) throws ApiException {
        VerifyPwdCodeRequest req = new VerifyPwdCodeRequest();
        req.setRegionCode(device.getCr());
        req.setMobile(device.getMobile());
        req.setProductId(ToroApplication.productId);
        // A blank code is omitted. The product id is set before the code, and both always come
        // from ToroApplication.productId.
        if (!StringUtil.isBlank(device.getCode())) {
            req.setCode(device.getCode());
        }
        return TogetherApiClient.execute(req);
    }

    /**
     * 重置密码
     * @param device 当前设备
     * @return 重置结果
     * @throws ApiException API 异常
     */
    public static ResetPwdResponse resetPassword(Device device) throws ApiException {
        ResetPwdRequest req = new ResetPwdRequest();
        req.setRegionCode(device.getCr());
        req.setMobile(device.getMobile());
        // A blank code is omitted from the request, while the password is always sent, even when
        // it is null.
        if (!StringUtil.isBlank(device.getCode())) {
            req.setCode(device.getCode());
        }
        req.setPassword(device.getPassword());
        req.setProductId(ToroApplication.productId);
        return TogetherApiClient.execute(req);
    }

    /**
     * 邮箱注册
     * @param device 当前设备
     * @return 注册结果
     * @throws ApiException API 异常
     */
    public static RegEmailResponse registerEmail(Device device) throws ApiException {
        // The request is built entirely from the device.
        return TogetherApiClient.execute(new RegEmailRequest(device));
    }
}
