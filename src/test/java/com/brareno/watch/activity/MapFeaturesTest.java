package com.brareno.watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.DateList;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.server.WatchServer;
import com.pridanor.together.utils.CalendarAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Fences, footprints, share location and GPS recording, check-ins, Wi-Fi check-in.
 * The big-cycle screens that start these are not in the build: each is started with the extras
 * its caller passes.
 */
public class MapFeaturesTest extends AppTest {

    private static final int WATCH = WatchServer.WATCH_ID;

    @Test
    public void fenceListShowsSwitchesAndDeletesTheWatchsFences() throws Exception {
        login();
        addFence("Home");
        addFence("Park");
        FenceListActivity list = start(FenceListActivity.class, new Intent().putExtra("deviceId", WATCH));
        waitFor(() -> list.fences.size() == 2);
        ListView rows = list.findViewById(R.id.radius_list);
        assertEquals(View.VISIBLE, rows.getVisibility());

        ((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.switcher)).setChecked(false);
        waitFor(() -> list.fences.get(0).getStatus() == 0);
        assertEquals(0, (int) fences().get(0).getStatus());

        list.onItemLongClick(rows, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list.fences.size() == 1);
        assertEquals("Home", fences().get(0).getName());
        assertEquals(1, fences().size());
    }

    @Test
    public void addedFenceKeepsCentreRadiusAndAlarmAndJoinsTheList() throws Exception {
        login();
        FenceListActivity list = start(FenceListActivity.class, new Intent().putExtra("deviceId", WATCH));
        click(list, R.id.addRadius);
        FenceAddActivity add = (FenceAddActivity) next(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        click(add, R.id.view1);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        nameDialog.findViewById(R.id.school).performClick();
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(add, R.id.view3);
        click(next(add), R.id.rec_space_view3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) add.findViewById(R.id.fence_rec_tip)).getText().toString().contains(",30"));
        // The user zooms the map out: the fixed circle on screen then covers more metres.
        AMap map = ((MapView) add.findViewById(R.id.mymap)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 13));
        double radius = map.getScalePerPixel() * (app().getResources().getDisplayMetrics().widthPixels / 4);
        click(add, R.id.commitButton);
        waitFor(add::isFinishing);

        shadowOf(list).receiveResult(new Intent(list, FenceAddActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(getString(R.string.safe_region_radius_name_school), list.fences.get(0).getName());
        FenceBean kept = fences().get(0);
        assertEquals(list.fences.get(0).getFenceId(), kept.getFenceId());
        assertEquals(WatchServer.WATCH_LAT, kept.getCircle().getLat(), 1e-6);
        assertEquals(WatchServer.WATCH_LON, kept.getCircle().getLon(), 1e-6);
        assertEquals(radius, kept.getCircle().getRadius(), 1);
        assertEquals(30, (int) kept.getAlarm().getRate());
        assertEquals(WatchServer.ACCOUNT, kept.getAlarm().getBySms());
    }

    @Test
    public void footprintsShowADaysPointsAndAnotherDateReloads() throws Exception {
        Calendar other = Calendar.getInstance();
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        other.set(Calendar.HOUR_OF_DAY, 10);
        for (int i = 1; i <= 3; i++) {
            server.footprint(WATCH, WatchServer.WATCH_LON + i / 100.0, WatchServer.WATCH_LAT, other.getTimeInMillis() + i * 60000L);
        }
        server.locate(WATCH, WatchServer.WATCH_LON, WatchServer.WATCH_LAT + 0.01);
        login();
        FootPrintActivity foot = start(FootPrintActivity.class, new Intent().putExtra("userId", WATCH));
        AMap map = ((MapView) foot.findViewById(R.id.footMap)).getMap();
        waitFor(() -> map.getMapScreenMarkers().size() == 2);

        click(foot, R.id.footset);
        View settings = ShadowDialog.getLatestDialog().findViewById(R.id.footsetOK).getRootView();
        ((CheckBox) settings.findViewById(R.id.marker_polyline)).setChecked(true);
        settings.findViewById(R.id.footsetOK).performClick();
        List<Polyline> lines = lines(map);
        assertEquals(2, lines.get(lines.size() - 1).getPoints().size());

        GridView grid = foot.findViewById(R.id.gridView);
        CalendarAdapter days = (CalendarAdapter) grid.getAdapter();
        int cell = days.getLeadingBlanks();
        while (!days.getDayLabel(cell).split("\\.")[0].equals("" + other.get(Calendar.DAY_OF_MONTH))) {
            cell++;
        }
        grid.performItemClick(null, cell, cell);
        waitFor(() -> map.getMapScreenMarkers().size() == 3);
        assertEquals(WatchServer.WATCH_LON + 0.03, map.getMapScreenMarkers().get(2).getPosition().longitude, 1e-6);
    }

    @Test
    public void footprintsOpenTodayWhenTheCalendarKeptOnlyAnEarlierDay() throws Exception {
        long yesterday = TimeFormatter.getDayStartMillis(System.currentTimeMillis() - 86400000L);
        server.footprint(WATCH, WatchServer.WATCH_LON + 0.01, WatchServer.WATCH_LAT, yesterday + 36000000L);
        server.locate(WATCH, WatchServer.WATCH_LON + 0.05, WatchServer.WATCH_LAT);
        login();
        // The calendar as a visit yesterday left it: yesterday only.
        DBHelper.getInstance(app()).insertOrReplaceInTx(Arrays.asList(new DateList(yesterday, WATCH)), DateList.class);
        FootPrintActivity foot = start(FootPrintActivity.class, new Intent().putExtra("userId", WATCH));
        AMap map = ((MapView) foot.findViewById(R.id.footMap)).getMap();
        waitFor(() -> map.getMapScreenMarkers().size() == 2);
        assertEquals(TimeFormatter.formatDate("yyyy-MM-dd", System.currentTimeMillis()), ((TextView) foot.findViewById(R.id.imageViewIcon)).getText().toString());
    }

    @Test
    public void gpsRecordingOpensAPlaceWithTheGeocodersAddress() throws Exception {
        login();
        // GPS is on (the host default), one access point in the phone's scan and a fix: the scan is listed at the fix.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeAP", "00:11:22:33:44:55", "", -50, 2412)));
        System.setProperty("amap.location", "39.9,116.4");
        GpsRecordingAty gps = start(GpsRecordingAty.class, null);
        ListView rows = gps.findViewById(R.id.gpsRecordedListView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        System.clearProperty("amap.location");
        assertEquals(View.GONE, gps.findViewById(R.id.user_tip).getVisibility());
        View row = rows.getAdapter().getView(0, null, rows);
        assertNotNull(((ImageView) row.findViewById(R.id.signalImg)).getDrawable());
        rows.performItemClick(row, 0, 0);

        ShareLocationActivity share = (ShareLocationActivity) next(gps);
        Marker marker = ((MapView) share.findViewById(R.id.mymap)).getMap().getMapScreenMarkers().get(0);
        assertEquals(39.9, marker.getPosition().latitude, 1e-9);
        View window = share.getInfoWindow(marker);
        assertEquals("39.9,116.4", ((TextView) window.findViewById(R.id.lat_lng)).getText().toString());
        window.findViewById(R.id.more).performClick();
        waitFor(() -> ((TextView) share.getInfoWindow(marker).findViewById(R.id.msg)).getText().toString().endsWith("\n39.9,116.4附近"));
    }

    @Test
    public void photoCheckInWithAChosenPlaceIsKept() throws Exception {
        login();
        MarkPhotoActivity mark = start(MarkPhotoActivity.class, null);
        TextView address = mark.findViewById(R.id.address);
        waitFor(() -> !address.getText().toString().equals(getString(R.string.myloc)));
        click(mark, R.id.address);
        MarkActivity places = (MarkActivity) next(mark);
        ListView poiList = places.findViewById(R.id.poi_listView);
        waitFor(() -> poiList.getAdapter() != null);
        poiList.performItemClick(null, 0, 0);
        shadowOf(mark).receiveResult(new Intent(mark, MarkActivity.class), Activity.RESULT_OK, shadowOf(places).getResultIntent());

        click(mark, R.id.pic);
        click(mark, R.id.camera);
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(mark).receiveResult(shadowOf(mark).getNextStartedActivity(), Activity.RESULT_OK, photo);
        type(mark, R.id.mark_content, "At the park");
        click(mark, R.id.sendButton);
        waitFor(mark::isFinishing);

        ActiveResultBean kept = checkIns().get(0);
        assertEquals("#" + address.getText() + "#\nAt the park", kept.getContent());
        assertTrue(kept.getFile().startsWith(server.baseUrl + "/files/"));
        assertAtTheWatch(kept);
    }

    @Test
    public void cameraPhotoLeftWithBackIsNotSent() throws Exception {
        login();
        MarkPhotoActivity mark = start(MarkPhotoActivity.class, null);
        takePhoto(mark);
        mark.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        type(mark, R.id.mark_content, "No photo");
        click(mark, R.id.sendButton);
        waitFor(mark::isFinishing);
        assertEquals("", checkIns().get(0).getFile());
    }

    @Test
    public void unturnedCameraPhotoIsUsedAsTakenAfterATurnedOne() throws Exception {
        login();
        MarkPhotoActivity mark = start(MarkPhotoActivity.class, null);
        ImageView pic = mark.findViewById(R.id.pic);
        takePhoto(mark);
        click(mark, R.id.right);
        click(mark, R.id.using);
        assertEquals(30, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        takePhoto(mark);
        click(mark, R.id.using);
        assertEquals(40, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void placeCheckInIsSentLongitudeFirst() throws Exception {
        login();
        MarkActivity places = start(MarkActivity.class, null);
        waitFor(() -> ((ListView) places.findViewById(R.id.poi_listView)).getAdapter() != null);
        type(places, R.id.mark_content, "Here");
        click(places, R.id.poi_send);
        waitFor(() -> checkIns().size() == 1);
        assertAtTheWatch(checkIns().get(0));
    }

    @Test
    public void wifiCheckinAddedThroughAnAccessPointJoinsTheListAndIsRenamed() throws Exception {
        System.setProperty("amap.location", WatchServer.WATCH_LAT + "," + WatchServer.WATCH_LON);
        server.addWifiAp("HomeAP", "00:11:22:33:44:55", WatchServer.WATCH_LAT + 0.001, WatchServer.WATCH_LON);
        login();
        WifiCheckinAty checkins = start(WifiCheckinAty.class, new Intent().putExtra("device_id", WATCH));
        waitFor(() -> checkins.findViewById(R.id.no_wifi_checkin_view).getVisibility() == View.VISIBLE);
        click(checkins, R.id.add_wifi_checkin);
        WifiCheckinModifyAty modify = (WifiCheckinModifyAty) next(checkins);

        click(modify, R.id.wifi_ap_view);
        WifiApChooseAty choose = (WifiApChooseAty) next(modify);
        ListView aps = choose.findViewById(R.id.wifiApListView);
        waitFor(() -> aps.getAdapter().getCount() == 1);
        aps.performItemClick(null, 0, 0);
        shadowOf(modify).receiveResult(new Intent(modify, WifiApChooseAty.class), shadowOf(choose).getResultCode(), null);
        assertEquals("HomeAP", ((TextView) modify.findViewById(R.id.wifi_ap)).getText().toString());

        click(modify, R.id.save);
        assertEquals(getString(R.string.wifi_checkin_edit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        type(modify, R.id.wifi_label, "Home");
        click(modify, R.id.save);
        waitFor(modify::isFinishing);
        shadowOf(checkins).receiveResult(new Intent(checkins, WifiCheckinModifyAty.class), shadowOf(modify).getResultCode(), null);
        ListView rows = checkins.findViewById(R.id.wifi_checkins_listView);
        assertEquals("Home", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText().toString());
        assertEquals("Home", ApiRequests.getWifiCheckins(profile(), WATCH, 0L).getWifiCheckins().get(0).getName());

        rows.performItemClick(null, 0, 0);
        WifiCheckinModifyAty rename = (WifiCheckinModifyAty) next(checkins);
        type(rename, R.id.wifi_label, "School");
        click(rename, R.id.save);
        waitFor(rename::isFinishing);
        shadowOf(checkins).receiveResult(new Intent(checkins, WifiCheckinModifyAty.class), shadowOf(rename).getResultCode(), null);
        assertEquals("School", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText().toString());
    }

    /**
     * Logs the seed parent in through the login screen, as a user does; the app folders the start
     * makes and the phone's place (by the watch) are set as the start and the map tab leave them.
     */
    private void login() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, WatchServer.ACCOUNT);
        type(login, R.id.password, WatchServer.PASSWORD_TYPED);
        click(login, R.id.login_btn);
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        new File(ToroApplication.photoDir).mkdirs();
        profile().setLat(WatchServer.WATCH_LAT);
        profile().setLon(WatchServer.WATCH_LON);
    }

    /** Takes a 40x30 photo with the camera, which writes it to the file the app asked for. */
    private void takePhoto(MarkPhotoActivity mark) throws Exception {
        click(mark, R.id.pic);
        click(mark, R.id.camera);
        try (FileOutputStream out = new FileOutputStream(AppUtils.photoPath)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(mark).receiveResult(shadowOf(mark).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The choose menu slides away meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Device profile() {
        return ToroApplication.userContext.getProfile();
    }

    private static String getString(int id) {
        return app().getString(id);
    }

    /** A fence another member's phone set for the watch. */
    private static void addFence(String name) throws Exception {
        FenceBean fence = new FenceBean();
        fence.setName(name);
        fence.setFenceType(1);
        fence.setStatus(1);
        AlarmBean alarm = new AlarmBean();
        alarm.setAlarmType(3);
        alarm.setRate(5);
        alarm.setLimit(1);
        fence.setAlarm(alarm);
        CircleBean circle = new CircleBean();
        circle.setLat(WatchServer.WATCH_LAT);
        circle.setLon(WatchServer.WATCH_LON);
        circle.setRadius(500.0);
        fence.setCircle(circle);
        ApiRequests.makeFence(profile(), WATCH, fence);
    }

    private static List<FenceBean> fences() throws Exception {
        return ApiRequests.getAchieveFence(profile(), WATCH, -1).getFences();
    }

    private static List<ActiveResultBean> checkIns() throws Exception {
        return ApiRequests.share(profile(), 0, 0, 0).getActiveResults();
    }

    /** The check-in's place is the seed watch's, longitude first as the service reads it. */
    private static void assertAtTheWatch(ActiveResultBean checkIn) {
        String[] lonLat = checkIn.getO_lonlat().split(",");
        assertEquals(WatchServer.WATCH_LON, Double.parseDouble(lonLat[0]), 1e-4);
        assertEquals(WatchServer.WATCH_LAT, Double.parseDouble(lonLat[1]), 1e-4);
    }

    /** The lines on the map (the stand-in keeps them; AMap has no getter for them). */
    @SuppressWarnings("unchecked")
    private static List<Polyline> lines(AMap map) throws Exception {
        Field field = AMap.class.getDeclaredField("polylines");
        field.setAccessible(true);
        return (List<Polyline>) field.get(map);
    }
}
