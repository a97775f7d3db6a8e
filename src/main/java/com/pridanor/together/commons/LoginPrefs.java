/*
 * Restores the saved login into the application's shared user profile from one private
 * SharedPreferences file. It reads the device id, mobile, account, keep-login flag and password,
 * writes them into ToroApplication.userContext, and returns that same profile object rather than a
 * new one.
 */
package com.pridanor.together.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;

public class LoginPrefs {


    /**
     * Name of the preferences file that every key below is read from.
     */
    private final String prefsName =     "com.family.sharedpreferences";


    private final String userIdKey =     "USERID";
    private final String passwordKey =     "PASSWD";
    private final String mobileKey =     "MOBILE";
    private final String keepLoginKey =     "KEEP_LOGIN";

    private final String wallIdKey =     "com.family.wall_id";
    private final String macAddressKey =     "com.family.macaddress";
    private final String updateKey =     "com.family.update_bs";
    private final String picWallPathKey =     "com.family.picwall_path";

    private final String accountKey = "TORO_ACCOUNT";
    /**
     * Same string as accountKey, so both names address one stored entry.
     */
    private final String accountKeyCopy = "TORO_ACCOUNT";
    private final String userSmsKey    ="usersms";

    private final String internationalKey    ="IS_INTERNATIONAL";
    private final String autoMapTypeKey    ="IS_AUTO_MAP_TYPE";
    private final String rememberAccountKey    ="IS_REMEMBER_ACCOUNT";
    public Device loadSavedDevice(Context context) {

        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String deviceId = settings.getString(userIdKey, null);
        // When USERID is missing, the key "userId" is tried instead.
        if(deviceId == null)
        	deviceId = settings.getString("userId", null);
        // Only a stored id passing BitmapLoader.isNumeric is parsed; otherwise deviceId and mobile
        // are left as they were.
        if(deviceId!=null && BitmapLoader.isNumeric(deviceId))
        {
            // Example: a stored "1234" sets deviceId to 1234 and sets the mobile; a value such as
            // "abc" leaves both unchanged.
            ToroApplication.userContext.getProfile().setDeviceId(Integer.parseInt(deviceId));
            String mobile = settings.getString(mobileKey, "");
            ToroApplication.userContext.getProfile().setMobile(mobile);
        }
        String account = settings.getString(accountKey,"");
        ToroApplication.userContext.getProfile().setAccount(account);
        // Missing entries default to "" for account and password and to false for keep-login;
        // these fields are overwritten on every call.
        boolean keepLogin = settings.getBoolean(keepLoginKey,false);
        ToroApplication.userContext.setKeepLogin(keepLogin);
        ToroApplication.userContext.getProfile().setPassword(settings.getString(passwordKey,""));
        return ToroApplication.userContext.getProfile();
    }

}
