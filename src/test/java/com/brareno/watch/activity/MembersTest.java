package com.brareno.watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.pridanor.push.MiPushMessageReceiver;
import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.LocatorAdmin;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.server.WatchServer;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.view.MyHorizontalListView;
import com.pridanor.together.view.PowerView;
import com.pridanor.together.view.SlideButton;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The map tab, a GPS device's map, the member list, adding a member, friend requests, the watch
 * settings hub and power, from the main menu after a login. A screen that only another screen (or
 * nothing) starts is started with the extras its caller passes.
 */
public class MembersTest extends AppTest {

    private static final int WATCH = WatchServer.WATCH_ID;
    private static final double LAT = WatchServer.WATCH_LAT, LON = WatchServer.WATCH_LON;

    @Test
    public void mapTabShowsTheWatchLocatesItAndCallsIt() throws Exception {
        MainMenusActivity menu = logIn();
        MapsActivity maps = tab(menu, R.id.tab_map, MapsActivity.class);
        TextView address = maps.getView().findViewById(R.id.tv_updataaddress);
        waitFor(() -> address.getText().toString().equals(LAT + "," + LON));
        assertAt(LAT, LON, maps.markers.get(WATCH).getPosition());

        View locate = maps.getView().findViewById(R.id.menu_location);
        assertEquals(View.VISIBLE, locate.getVisibility());
        locate.performClick();
        assertEquals(View.VISIBLE, maps.getView().findViewById(R.id.ll_location).getVisibility());
        // The watch reports; the service tells the phone the new place is ready.
        server.locate(WATCH, LON, LAT + 0.01);
        push("{\"t\":2,\"type\":1,\"device_id\":" + WATCH + "}");
        waitFor(() -> address.getText().toString().equals((LAT + 0.01) + "," + LON));
        assertAt(LAT + 0.01, LON, maps.markers.get(WATCH).getPosition());
        assertEquals(View.GONE, maps.getView().findViewById(R.id.ll_location).getVisibility());

        maps.getView().findViewById(R.id.menu_phone).performClick();
        assertEquals("tel:" + WatchServer.WATCH_NUMBER, shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapTabHandlesEachBroadcastOnceAfterComingBack() throws Exception {
        MainMenusActivity menu = logIn();
        MapsActivity maps = tab(menu, R.id.tab_map, MapsActivity.class);
        // Another screen was opened from the main menu and closed.
        maps.onPause();
        maps.onResume();
        assertEquals(1, shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("action_sing_redot_map_loc")).count());
    }

    @Test
    public void callingAWatchWithoutANumberAsksForItAndSendsIt() throws Exception {
        int kid = server.addWatch("TW2000100002", "", "Kid", 0);
        ApiRequests.addFriend(DeviceFactory.createDeviceWithId(WatchServer.USER_ID),
                DeviceFactory.createDeviceWithSn(app(), kid, "", WatchServer.WATCH_PASSWORD));
        MainMenusActivity menu = logIn();
        MapsActivity maps = tab(menu, R.id.tab_map, MapsActivity.class);
        ListView rows = maps.getView().findViewById(R.id.lv_my_freind);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // The parent's row first, then the watches by id.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(kid, maps.selectedDevice.getDeviceId());
        View call = maps.getView().findViewById(R.id.menu_phone);
        waitFor(() -> call.getVisibility() == View.VISIBLE);
        call.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.phoneNumber)).setText("139");
        dialog.findViewById(R.id.okbutton).performClick();
        assertEquals(app().getString(R.string.reg_phone_len_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.phoneNumber)).setText("13911112222");
        dialog.findViewById(R.id.okbutton).performClick();
        assertEquals("tel:13911112222", shadowOf(menu).getNextStartedActivity().getDataString());
        waitFor(() -> "13911112222".equals(device(kid).getMobile()));
    }

    @Test
    public void gpsDeviceMapShowsItsPlaceAndOpensFencesAndFootprints() throws Exception {
        int car = server.addGps("GP0000000001", "Car", WatchServer.USER_ID, LON + 0.01, LAT);
        MainMenusActivity menu = logIn();
        ListView rows = memberRows(menu);
        // Devices sort by type, so the GPS device is the one shown first.
        waitFor(() -> rows.getAdapter().getCount() > 0 && "Car".equals(name(rows, 0)));
        rows.performItemClick(null, 0, 0);
        ActivityController<GpsMapActivity> controller = Robolectric.buildActivity(GpsMapActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        GpsMapActivity gps = controller.get();
        AMap map = ((SupportMapFragment) gps.getSupportFragmentManager().findFragmentByTag("GpsMapActivity")).getMap();
        waitFor(() -> !map.getMapScreenMarkers().isEmpty());
        assertAt(LAT, LON + 0.01, map.getMapScreenMarkers().get(0).getPosition());

        server.locate(car, LON + 0.02, LAT);
        click(gps, R.id.refresh);
        waitFor(() -> map.getMapScreenMarkers().get(0).getPosition().longitude == LON + 0.02);
        click(gps, R.id.address);
        TextView address = ShadowDialog.getLatestDialog().findViewById(R.id.address);
        waitFor(() -> String.format("%.5f,%.5f", LAT, LON + 0.02).equals(address.getText().toString()));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.city)).getText().toString().startsWith(" | "));

        click(gps, R.id.saferegion);
        Intent fences = shadowOf(gps).getNextStartedActivity();
        assertEquals(FenceListActivity.class.getName(), fences.getComponent().getClassName());
        assertEquals(car, fences.getIntExtra("deviceId", 0));
        FenceListActivity list = start(FenceListActivity.class, fences);
        click(list, R.id.addRadius);
        FenceAddActivity add = (FenceAddActivity) next(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(add, R.id.fence_name, "Garage");
        click(add, R.id.commitButton);
        waitFor(add::isFinishing);
        assertEquals(1, ApiRequests.getAchieveFence(ToroApplication.userContext.getProfile(), car, -1).getFences().size());
        click(gps, R.id.track);
        Intent footprints = shadowOf(gps).getNextStartedActivity();
        assertEquals(FootPrintActivity.class.getName(), footprints.getComponent().getClassName());
        assertEquals(car, footprints.getIntExtra("userId", 0));
        AMap track = ((MapView) start(FootPrintActivity.class, footprints).findViewById(R.id.footMap)).getMap();
        waitFor(() -> track.getMapScreenMarkers().size() == 2);
        assertTrue(ApiRequests.getDeviceLocation(ToroApplication.userContext.getProfile(), device(car)).isSuccess());
        controller.pause();
    }

    @Test
    public void memberListOpensTheWatchSettingsChatAndPhoneBook() throws Exception {
        server.addUser("13500135000", "Dad", WATCH);
        MainMenusActivity menu = logIn();
        ListView rows = memberRows(menu);
        // The watch, then its phone book: the parent first, then the others.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals(WatchServer.WATCH_NICK, name(rows, 0));
        assertEquals("Dad", name(rows, 2));

        rows.performItemClick(null, 0, 0);
        Activity settings = next(menu);
        assertTrue(settings instanceof MemberSettingActivity);
        click(settings, R.id.send_msg);
        Intent chat = shadowOf(settings).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(WATCH, ((Device) chat.getSerializableExtra("device")).getDeviceId());

        rows.performItemClick(null, 2, 2);
        assertEquals(ContactsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, R.id.btn_addContact);
        assertEquals(AddContactActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchRowShowsTheUnreadBadgeTheMessagesTabMarks() throws Exception {
        MainMenusActivity.unreadCounts.clear();
        MainMenusActivity menu = logIn();
        AddressListActivity members = tab(menu, R.id.tab_members, AddressListActivity.class);
        ListView rows = members.getView().findViewById(R.id.lv_menmberlist);
        waitFor(() -> rows.getChildCount() == 2);
        View watchRow = rows.getChildAt(0);
        assertEquals(View.GONE, watchRow.findViewById(R.id.new_msg).getVisibility());
        // The watch writes; the messages tab lists its chat as unread; the main menu comes back to the front.
        server.watchMessage(WATCH, "Hi");
        tab(menu, R.id.tab_msgs, SysMsgsActivity.class);
        waitFor(() -> MainMenusActivity.unreadCounts.containsKey(WATCH));
        tab(menu, R.id.tab_members, AddressListActivity.class).onResume();
        TextView badge = watchRow.findViewById(R.id.new_msg);
        waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(watchRow, rows.getChildAt(0));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void memberFoundByNumberOrIdIsAskedToBeAFriend() throws Exception {
        // The number is a phone user's account and another watch's SIM.
        server.addWatch("TW2000100002", "13500135000", "Kid", 0);
        int dad = server.addUser("13500135000", "Dad", 0);
        MainMenusActivity menu = logIn();
        Activity results = search(menu, "13500135000");
        ListView found = results.findViewById(R.id.recommendList);
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(null, 1, 1);
        Activity member = next(results);
        assertEquals("Dad", ((TextView) member.findViewById(R.id.name)).getText().toString());
        click(member, R.id.add);
        waitFor(member::isFinishing);
        assertEquals("The friend request has been sent", ShadowToast.getTextOfLatestToast());
        assertEquals(2, recommendations(dad).get(0).getType());

        Activity byId = start(AddMemberActivity.class, null);
        type(byId, R.id.searchBox, "" + dad);
        click(byId, R.id.searchBtn);
        assertEquals("" + dad, ((TextView) next(byId).findViewById(R.id.id)).getText().toString());
    }

    @Test
    public void watchAddedWithItsPasswordOpensItsPageAndJoinsTheStrip() throws Exception {
        server.addWatch("TW2000100002", "13600136000", "Kid", 0);
        MainMenusActivity menu = logIn();
        Activity member = search(menu, "13600136000");
        click(member, R.id.add);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.edit)).setText(WatchServer.WATCH_PASSWORD);
        password.findViewById(R.id.ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != password && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Activity page = next(member);
        assertTrue(page instanceof MemberMsgActivity);
        assertEquals("Kid", ((TextView) page.findViewById(R.id.setting_title)).getText().toString());
        assertEquals("13600136000", ((TextView) page.findViewById(R.id.phoneNumber)).getText().toString());
        AddressListActivity members = tab(menu, R.id.tab_members, AddressListActivity.class);
        members.onResume();
        assertEquals(2, ((MyHorizontalListView) members.getView().findViewById(R.id.lv_watch)).getAdapter().getCount());
    }

    @Test
    public void searchRefusesAnEmptyOrMisshapenIdAndReportsAnUnknownOne() throws Exception {
        logIn();
        Activity search = start(SearchActivity.class, null);
        click(search, R.id.btn_web_serch);
        assertEquals(app().getString(R.string.setting_msg_null), ShadowToast.getTextOfLatestToast());
        type(search, R.id.et_search, "abcdef");
        click(search, R.id.btn_web_serch);
        assertEquals(app().getString(R.string.add_member_id_len_error, app().getString(R.string.setting_device_id)),
                ShadowToast.getTextOfLatestToast());
        type(search, R.id.et_search, "1234567890123456789");
        click(search, R.id.btn_web_serch);
        assertEquals(app().getString(R.string.add_member_id_error), ShadowToast.getTextOfLatestToast());
        type(search, R.id.et_search, "99999");
        click(search, R.id.btn_web_serch);
        waitFor(() -> "No such user or device".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void friendRequestsAreListedConfirmedAndSuggestionsAsked() throws Exception {
        int dad = server.addUser("13500135000", "Dad", 0);
        int grandma = server.addUser("13500135001", "Grandma", 0);
        int mom = server.addUser("13500135002", "Mom", WATCH);
        // Dad asks to be the parent's friend, Grandma to join the watch; Mom is the watch's other member.
        ApiRequests.addFriend(DeviceFactory.createDeviceWithId(dad), DeviceFactory.createDeviceWithId(WatchServer.USER_ID));
        ApiRequests.addFriendWithSource(DeviceFactory.createDeviceWithId(grandma), DeviceFactory.createDeviceWithId(WATCH), WatchServer.USER_ID);
        logIn();

        Activity newFriends = start(NewFriendAty.class, null);
        ListView suggestions = newFriends.findViewById(R.id.recommendList);
        waitFor(() -> suggestions.getAdapter().getCount() == 3);
        assertEquals(app().getString(R.string.recommend), status(suggestions, "Mom"));
        assertEquals(app().getString(R.string.request_add_member, ""), status(suggestions, "Dad"));
        assertEquals(app().getString(R.string.request_to_be_device_familier, "", WatchServer.WATCH_NICK), status(suggestions, "Grandma"));

        Activity system = start(SystemActivity.class, null);
        ListView messages = system.findViewById(R.id.sysmsgManagerListView);
        waitFor(() -> messages.getAdapter().getCount() >= 2);
        View dadsRequest = row(messages, R.id.device_name, "Dad");
        assertEquals(View.VISIBLE, dadsRequest.findViewById(R.id.agree).getVisibility());
        dadsRequest.findViewById(R.id.agree).performClick();
        waitFor(() -> ToroApplication.userContext.getDeviceById(dad) != null);
        assertEquals(dad, device(dad).getDeviceId());

        Activity recommend = start(Recommend.class, null);
        ListView rows = recommend.findViewById(R.id.recommendList);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        row(rows, R.id.name, "Grandma").findViewById(R.id.accept).performClick();
        waitFor(() -> {
            for (LocatorAdmin member : device(WATCH).getMembers()) {
                if (member.getId() == grandma) {
                    return true;
                }
            }
            return false;
        });
        row(rows, R.id.name, "Mom").findViewById(R.id.add).performClick();
        assertEquals(app().getString(R.string.wait_accept), ((TextView) row(rows, R.id.name, "Mom").findViewById(R.id.accepted)).getText().toString());
        waitFor(() -> !recommendations(mom).isEmpty() && recommendations(mom).get(0).getType() == 2);
    }

    @Test
    public void requestTheServiceRefusesToAcceptKeepsItsRowAndSaysWhy() throws Exception {
        int grandma = server.addUser("13500135001", "Grandma", 0);
        int mom = server.addUser("13500135002", "Mom", WATCH);
        ApiRequests.addFriendWithSource(DeviceFactory.createDeviceWithId(grandma), DeviceFactory.createDeviceWithId(WATCH), WatchServer.USER_ID);
        // Mom now administers the watch, so only she may let Grandma join.
        ApiRequests.changeAdmin(WatchServer.USER_ID, WATCH, mom, 1);
        logIn();
        Activity recommend = start(Recommend.class, null);
        ListView rows = recommend.findViewById(R.id.recommendList);
        waitFor(() -> row(rows, R.id.name, "Grandma") != null);
        row(rows, R.id.name, "Grandma").findViewById(R.id.accept).performClick();
        waitFor(() -> "Only the administrator can accept".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(rows, R.id.name, "Grandma").findViewById(R.id.accept).getVisibility());
        assertEquals(View.GONE, row(rows, R.id.name, "Grandma").findViewById(R.id.accepted).getVisibility());
    }

    @Test
    public void systemMessageTickedForDeletionStaysTickedWhenTheListReloadsAndIsDeleted() throws Exception {
        int dad = server.addUser("13500135000", "Dad", 0);
        int grandma = server.addUser("13500135001", "Grandma", 0);
        ApiRequests.addFriend(DeviceFactory.createDeviceWithId(dad), DeviceFactory.createDeviceWithId(WatchServer.USER_ID));
        ApiRequests.addFriendWithSource(DeviceFactory.createDeviceWithId(grandma), DeviceFactory.createDeviceWithId(WATCH), WatchServer.USER_ID);
        logIn();
        Activity system = start(SystemActivity.class, null);
        ListView messages = system.findViewById(R.id.sysmsgManagerListView);
        waitFor(() -> messages.getChildCount() >= 2);
        click(system, R.id.tv_edit);
        shadowOf(Looper.getMainLooper()).idle();
        String ticked = ((TextView) messages.getChildAt(0).findViewById(R.id.device_name)).getText().toString();
        messages.getChildAt(0).findViewById(R.id.cb_select).performClick();
        // A new system message arrives; the list reloads and its rows are drawn again.
        app().sendBroadcast(new Intent("action_systemctivity_manage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) messages.getChildAt(0).findViewById(R.id.cb_select)).isChecked());
        click(system, R.id.tv_delete);
        assertNull(row(messages, R.id.device_name, ticked));
    }

    @Test
    @Config(qualifiers = "zh")
    public void watchSettingsHubOpensItsScreensSendsSwitchesAndRemovesTheWatch() throws Exception {
        server.callBack(WATCH);
        MainMenusActivity menu = logIn();
        ListView rows = memberRows(menu);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        MemberSettingActivity hub = (MemberSettingActivity) next(menu);
        int[] rowIds = {R.id.profilemodeViews, R.id.wifiCheckinTopView, R.id.alarmClockTopView, R.id.ll_custom_bg, R.id.rl_heart_rate,
                R.id.rl_step_counter, R.id.rl_card_solution, R.id.advanced_settings_view, R.id.rl_sendMsg, R.id.info_mgr, R.id.checkBalanceView,
                R.id.monitorCallViewTop};
        Class<?>[] screens = {ProfilesAty_new.class, WifiCheckinAty.class, AlarmclockActivity.class, CustomBg.class, HealthActivity.class,
                StepCounterActivity.class, CardSolutionActivity.class, AdvancedSettingActivity.class, SendDuanxin.class, CloudDataActivity.class,
                CheckBalanceAty.class, CallBackAty.class};
        for (int i = 0; i < rowIds.length; i++) {
            assertTrue(hub.findViewById(rowIds[i]).isShown());
            click(hub, rowIds[i]);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        // The header's SMS button: the text goes out for the watch to the number the hub passes.
        click(hub, R.id.sms_view);
        Activity sms = next(hub);
        type(sms, R.id.et_smsContent, "Come home");
        click(sms, R.id.bt_send);
        waitFor(() -> sms.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));

        click(hub, R.id.power_mgr);
        Intent power = shadowOf(hub).getNextStartedActivity();
        assertEquals(PowerMgrActivity.class.getName(), power.getComponent().getClassName());
        assertEquals(WATCH, power.getIntExtra("userId", 0));
        ArrayList<View> label = new ArrayList<>();
        hub.findViewById(R.id.shockView).findViewsWithText(label, app().getString(R.string.member_shock), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(label.get(0).isShown());

        click(hub, R.id.modify_gps_control);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((ListView) rate.findViewById(R.id.checked_radio_list)).performItemClick(null, 2, 2);
        rate.findViewById(R.id.gps).performClick();
        rate.findViewById(R.id.commitvalue).performClick();
        waitFor(() -> ((Locator) device(WATCH)).getIsSwitchOn() == 1 && ((Locator) device(WATCH)).getGpsStatus() == 1);
        assertEquals(5, ((Locator) device(WATCH)).getMonitorRate());
        // Opened again, the dialog shows GPS; a new rate sent without touching it keeps GPS.
        rows.performItemClick(null, 0, 0);
        click(next(menu), R.id.modify_gps_control);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) again.findViewById(R.id.gps)).isChecked());
        ((ListView) again.findViewById(R.id.checked_radio_list)).performItemClick(null, 3, 3);
        again.findViewById(R.id.commitvalue).performClick();
        waitFor(() -> ((Locator) device(WATCH)).getMonitorRate() == 10);
        assertEquals(1, ((Locator) device(WATCH)).getGpsStatus());
        click(hub, R.id.shockSlide);
        waitFor(() -> ((Locator) device(WATCH)).getShock() == 1);
        click(hub, R.id.strange_call_slide);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ((Locator) device(WATCH)).getIsStrangeCallOn() == 1);

        click(hub, R.id.member_head);
        Activity details = next(hub);
        Thread.sleep(510);
        click(details, R.id.unfollow_platform);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(details::isFinishing);
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertTrue(ApiRequests.getFriends(ToroApplication.userContext.getProfile(), null, 0L).getDevices().isEmpty());

        SettingActivity older = start(SettingActivity.class, null);
        int[] entries = {R.id.setMsgView, R.id.toGpsRecording, R.id.setAboutUs, R.id.faq};
        Class<?>[] pages = {PersonalSettingActivity.class, GpsRecordingAty.class, AboutUs.class, FAQ.class};
        for (int i = 0; i < entries.length; i++) {
            click(older, entries[i]);
            assertEquals(pages[i].getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void powerScreenSwitchesTheAlertAndDrawsTheBatteryHistory() throws Exception {
        long now = System.currentTimeMillis();
        server.battery(WATCH, 60, now - 7200000);
        server.battery(WATCH, 150, now - 3600000);
        MainMenusActivity menu = logIn();
        ListView rows = memberRows(menu);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        next(menu);
        Locator watch = (Locator) ToroApplication.userContext.getDeviceById(WATCH);
        PowerMgrActivity power = start(PowerMgrActivity.class, new Intent().putExtra("userId", WATCH).putExtra("power", watch.getPower())
                .putExtra("powerTime", watch.getPowerTime()).putExtra("lastChargeTime", watch.getLastChargeTime()));
        assertEquals("80% ", ((TextView) power.findViewById(R.id.power_volume)).getText().toString());
        assertFalse(((SlideButton) power.findViewById(R.id.lowBatteryAlert)).isChecked());
        click(power, R.id.lowBatteryAlert);
        waitFor(() -> ((Locator) device(WATCH)).getLowBatteryAlert() == 1);

        click(power, R.id.powercover);
        PowerCover cover = (PowerCover) next(power);
        waitFor(() -> cover.batteryBeans.size() == 3);
        assertEquals(150, (int) cover.batteryBeans.get(1).getPower());
        PowerView chart = cover.findViewById(R.id.powerView);
        // The chart joins 80% to 60% across the charge in green and writes the dates in green.
        int drawn = greenPixels(chart);
        chart.setBatteryData(new ArrayList<BatteryBean>());
        assertTrue(drawn > greenPixels(chart));
    }

    @Test
    public void platformFoundBySearchShowsItsIdAndOffersToFollowIt() throws Exception {
        logIn();
        Device platform = DeviceFactory.createDeviceWithId(30001);
        platform.setDeviceType(11);
        platform.setNickName("School");
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", platform);
        // as the search opens a platform account it found
        Activity hub = start(MemberSettingActivity.class, new Intent(app(), MemberSettingActivity.class)
                .putExtra("device", bundle).putExtra("type", 1));
        assertEquals("ID: 30001", ((TextView) hub.findViewById(R.id.platform_id)).getText().toString());
        assertTrue(hub.findViewById(R.id.add_platform).isShown());
        assertFalse(hub.findViewById(R.id.unfollow_platform).isShown());
    }

    /** Types the seed account on the login screen; the app opens the main menu. */
    private MainMenusActivity logIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, WatchServer.ACCOUNT);
        type(login, R.id.password, WatchServer.PASSWORD_TYPED);
        click(login, R.id.login_btn);
        return (MainMenusActivity) next(login);
    }

    /** From the members tab's add-watch button, types the number into the search; returns what the search opens. */
    private Activity search(MainMenusActivity menu, String number) throws Exception {
        memberRows(menu);
        click(menu, R.id.btn_add_watch);
        Activity scanTip = next(menu);
        click(scanTip, R.id.tv_input_sn);
        Activity search = next(scanTip);
        type(search, R.id.et_search, number);
        click(search, R.id.btn_web_serch);
        return next(search);
    }

    /** Taps a tab of the main menu and returns its fragment. */
    private static <T extends Fragment> T tab(MainMenusActivity menu, int button, Class<T> type) {
        menu.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The member tab's list: the selected watch, then its phone book. */
    private static ListView memberRows(MainMenusActivity menu) {
        return tab(menu, R.id.tab_members, AddressListActivity.class).getView().findViewById(R.id.lv_menmberlist);
    }

    private static String name(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.nameView)).getText().toString();
    }

    /** The row whose text view shows the text. */
    private static View row(ListView rows, int textId, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (row.findViewById(textId) != null && text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String status(ListView rows, String name) {
        return ((TextView) row(rows, R.id.name, name).findViewById(R.id.isOnline)).getText().toString();
    }

    /** A member as the service answers it. */
    private static Device device(int id) throws Exception {
        return ApiRequests.getFriends(ToroApplication.userContext.getProfile(), "" + id, 0L).getDevices().get(0);
    }

    /** The requests and suggestions the service lists for that user. */
    private static List<Device> recommendations(int userId) throws Exception {
        return ApiRequests.getFriendRecommendations(DeviceFactory.createDeviceWithId(userId)).getRecommendDevices();
    }

    /** A push message arrives. */
    private static void push(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        new MiPushMessageReceiver().onReceivePassThroughMessage(app(), message);
    }

    private static void assertAt(double lat, double lon, LatLng position) {
        assertEquals(lat, position.latitude, 1e-9);
        assertEquals(lon, position.longitude, 1e-9);
    }

    /** Draws the view on a screen-sized bitmap and counts its green pixels. */
    private static int greenPixels(View view) {
        DisplayMetrics screen = app().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int green = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                green += Color.green(c) > 200 && Color.red(c) < 80 ? 1 : 0;
            }
        }
        return green;
    }
}
