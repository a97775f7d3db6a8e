package com.pridanor.together.application;

import android.app.Application;

import com.pridanor.together.api.model.Configure;
import com.pridanor.together.api.model.DeviceConstants;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.UserContext;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application class: the app-wide state the screens and requests read.
 */
public class ToroApplication extends Application {

    private static ToroApplication instance = null;

    /** The logged-in user, replaced by BaseLoginActivity.loadUserContext. */
    public static UserContext userContext = new UserContext();
    /** Saved login (account, password, device id), restored by LoadingActivity. */
    public static Configure configure = new Configure();
    /** Session key of the last login, part of every request's hash. */
    public static String apiKey = "";
    public static String sessionToken = "";
    /** Product id sent as pid and with the code requests; 3053 marks the partner build. */
    public static int productId = 1;
    /** Sender ids of the team messages and of the information messages. */
    public static int teamSenderId = 10000;
    public static int infoSenderId = 10001;
    /** 1 while notifications keep running in the background. */
    public static int backgroundFlag = 1;
    /** Which chat screen is in front: 1 system messages, 2 chat, 0 none. */
    public static int frontChatScreen = 0;
    public static boolean isDebugMode = false;
    /** Whether the network was available at the last login. */
    public static boolean networkAtLogin = false;

    /** App folders: root and data end with "/", media does not, photos end with "/". */
    public static String appRootDir;
    public static String appDataDir;
    public static String mediaDir;
    public static String photoDir;
    public static String apkFilePath;

    private static long lastSyncTime = 0L;
    private static JSONObject deviceConfigs = new JSONObject();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appRootDir = getExternalFilesDir(null).getAbsolutePath() + "/";
        appDataDir = appRootDir + "data/";
        mediaDir = appRootDir + "media";
        photoDir = appRootDir + "photo/";
        apkFilePath = appRootDir + "update.apk";
        backgroundFlag = new PreferenceStore(this).getBackground("bg");
        CrashReport.initCrashReport(this);
    }

    public static ToroApplication getInstance() {
        return instance;
    }

    /** Time stamp of the device configs held, sent as cfg_id at login. */
    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static void setLastSyncTime(long time) {
        lastSyncTime = time;
    }

    /**
     * Takes the config update body, or the saved config file, as the device configs, keyed by
     * device type; the saved file's "t" is their sync time.
     */
    public static void setDeviceConfigs(String body) {
        try {
            deviceConfigs = new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject getDeviceConfigs() {
        return deviceConfigs;
    }

    /**
     * Accuracy radius in metres for a location method: 500 for LBS (2), 50 for GPS (1) and
     * Wi-Fi (3), 0 when unknown.
     */
    public static int getAccuracyRadius(int locWay) {
        if (locWay == DeviceConstants.LocWay.BS) {
            return 500;
        }
        return locWay == DeviceConstants.LocWay.GPS || locWay == DeviceConstants.LocWay.WIFI ? 50 : 0;
    }
}
