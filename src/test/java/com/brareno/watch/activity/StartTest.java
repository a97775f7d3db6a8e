package com.brareno.watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.pridanor.together.api.model.Configure;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.StorageUtils;
import com.pridanor.together.server.WatchServer;

import org.junit.Test;

/**
 * The app's start. Also the README's "start the app" run.
 */
public class StartTest extends AppTest {

    @Test
    public void firstStartAsksForPermissionsThenOpensLogin() throws Exception {
        final LoadingActivity loading = start(LoadingActivity.class, null);
        waitFor(() -> loading.permissionDialog != null && loading.permissionDialog.isShowing());
        loading.permissionDialog.findViewById(R.id.bt_ok).performClick();
        String[] asked = shadowOf(loading).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        loading.onRequestPermissionsResult(loading.delay, asked, new int[asked.length]);
        assertTrue(next(loading) instanceof LoginActivity);
    }

    @Test
    public void savedAccountLogsInSilently() throws Exception {
        PreferenceStore prefs = new PreferenceStore(app());
        prefs.setLoginOut("isloginout", true);
        Configure configure = new Configure();
        configure.setAccount(WatchServer.ACCOUNT);
        configure.setPwd(WatchServer.PASSWORD);
        prefs.setConJson(new Gson().toJson(configure));
        // the config the last run saved, synced since the service's last change
        StorageUtils.writeConfigString("{\"t\":" + System.currentTimeMillis() / 1000 + ",\"7\":{\"sos\":{\"limit\":2}}}");
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);

        LoadingActivity loading = start(LoadingActivity.class, null);
        assertTrue(next(loading) instanceof MainMenusActivity);
        assertEquals(WatchServer.WATCH_ID, ToroApplication.userContext.getDevices().get(0).getDeviceId());
        // restored, and the login sent its time as cfg_id, so it was not fetched again
        assertEquals(2, ToroApplication.getDeviceConfigs().getJSONObject("7").getJSONObject("sos").getInt("limit"));
    }
}
