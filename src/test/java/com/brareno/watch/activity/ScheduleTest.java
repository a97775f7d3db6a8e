package com.brareno.watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.pridanor.together.api.model.AlarmItem;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.HomeBean;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.request.DndApi;
import com.pridanor.together.api.response.DndTimeResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.server.WatchServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Alarms, quiet times, profiles and school times.
 */
public class ScheduleTest extends AppTest {

    private void login() throws Exception {
        Device me = ToroApplication.userContext.getProfile();
        me.setPassword(WatchServer.PASSWORD);
        LoginResponse login = ApiRequests.login(WatchServer.ACCOUNT, me);
        ToroApplication.apiKey = login.getSessionKey();
        me.setDeviceId(login.getDeviceId());
        ApiRequests.updateConfig(login.getDeviceIdValue());
        FriendsResponse friends = ApiRequests.getFriends(me, null, 0L);
        ToroApplication.userContext.mergeDisplayDevices(friends.getMyDevice());
        ToroApplication.userContext.mergeDevices(friends.getDevices());
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void itemClick(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sets the time picker the click opened and confirms it. */
    private void pickTime(Activity a, int clickId, int hour, int minute) {
        click(a, clickId);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the screen to finish and hands its result to the one that started it. */
    private void result(Activity to, Activity from) throws Exception {
        waitFor(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private List<AlarmItem> alarms() throws Exception {
        return ApiRequests.getAlarms(ToroApplication.userContext.getProfile(), WatchServer.WATCH_ID, 0L).getAlarmItems();
    }

    /** The watch's alarms, as the watch settings hub opens them, once fetched. */
    private Activity alarmList() throws Exception {
        Activity list = start(AlarmclockActivity.class, new Intent(app(), AlarmclockActivity.class)
                .putExtra("userid", WatchServer.WATCH_ID).putExtra("type", 1));
        waitFor(() -> ((ListView) list.findViewById(R.id.alarm_listView)).getAdapter() != null);
        return list;
    }

    @Test
    public void alarmIsAddedChangedSwitchedAndDeleted() throws Exception {
        login();
        Activity list = alarmList();
        click(list, R.id.iv_add_alarm);
        Activity add = next(list);
        pickTime(add, R.id.alarm_modify_start_time_view, 6, 45);
        click(add, R.id.alarm_modify_label_view);
        Activity label = next(add);
        type(label, R.id.label, "Swim");
        click(label, R.id.msg_back);
        click(add, R.id.alarm_modify_week_cycle_view);
        Activity week = next(add);
        itemClick(week, R.id.week_list, 0);
        itemClick(week, R.id.week_list, 5);
        click(week, R.id.cancel);
        click(add, R.id.alarm_modify_save);
        list = next(add);
        AlarmItem saved = alarms().get(0);
        assertEquals("0645", saved.getTime());
        assertEquals("Swim", saved.getLabel());
        assertEquals(31 - 1 + 32, saved.getSchedule());
        assertEquals(1, saved.getOnoff());
        ListView rows = list.findViewById(R.id.alarm_listView);
        assertEquals(1, rows.getCount());

        itemClick(list, R.id.alarm_listView, 0);
        Activity change = next(list);
        pickTime(change, R.id.alarm_modify_start_time_view, 7, 5);
        click(change, R.id.alarm_modify_week_cycle_view);
        Activity days = next(change);
        itemClick(days, R.id.week_list, 6);
        click(days, R.id.save);
        click(change, R.id.alarm_modify_save);
        list = next(change);
        assertEquals("0705", alarms().get(0).getTime());
        assertEquals(31 - 1 + 32 + 64, alarms().get(0).getSchedule());

        rows = list.findViewById(R.id.alarm_listView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.sos_setting).performClick();
        waitFor(() -> alarms().get(0).getOnoff() == 0);

        itemClick(list, R.id.alarm_listView, 0);
        Activity delete = next(list);
        click(delete, R.id.alarm_modify_delete);
        next(delete);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void recycledAlarmRowSwitchesTheAlarmItShows() throws Exception {
        login();
        for (String time : new String[]{"0700", "0800"}) {
            ApiRequests.setAlarmMode(WatchServer.USER_ID, WatchServer.WATCH_ID, "{\"sign\":1,\"time\":\"" + time + "\",\"schedule\":31,\"onoff\":1}");
        }
        Activity list = alarmList();
        ListView rows = list.findViewById(R.id.alarm_listView);
        // The row first shown for 07:00, scrolled and reused for 08:00.
        View row = rows.getAdapter().getView(0, null, rows);
        rows.getAdapter().getView(1, row, rows).findViewById(R.id.sos_setting).performClick();
        waitFor(() -> app().getString(R.string.finish_ok).equals(toast()));
        for (AlarmItem alarm : alarms()) {
            assertEquals(alarm.getTime(), "0800".equals(alarm.getTime()) ? 0 : 1, alarm.getOnoff());
        }
    }

    private DndTimeResponse quietTimes() throws Exception {
        Locator watch = new Locator();
        watch.setDeviceId(WatchServer.WATCH_ID);
        return DndApi.getDndTime(ToroApplication.userContext.getProfile(), watch);
    }

    @Test
    public void quietTimeIsAddedChangedAndSwitchedOn() throws Exception {
        login();
        TimeListActivity list = start(TimeListActivity.class,
                new Intent(app(), TimeListActivity.class).putExtra("userid", WatchServer.WATCH_ID));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(list, R.id.addTime);
        Activity add = next(list);
        pickTime(add, R.id.time_start, 12, 0);
        pickTime(add, R.id.time_end, 13, 30);
        click(add, R.id.save);
        result(list, add);
        assertEquals("12001330", quietTimes().getRanges());

        click(list, R.id.wtab);
        Activity week = next(list);
        itemClick(week, R.id.week_list, 2);
        click(week, R.id.save);
        waitFor(week::isFinishing);
        assertEquals(4, quietTimes().getSchedule().intValue());

        itemClick(list, R.id.time_list, 0);
        Activity change = next(list);
        pickTime(change, R.id.time_end, 14, 0);
        click(change, R.id.save);
        waitFor(change::isFinishing);
        assertEquals("12001400", quietTimes().getRanges());
        assertEquals(0, quietTimes().getStatus().intValue());

        click(list, R.id.inUse);
        click(list, R.id.saveDndSetting);
        waitFor(list::isFinishing);
        DndTimeResponse saved = quietTimes();
        assertEquals(1, saved.getStatus().intValue());
        assertEquals("12001400", saved.getRanges());
        assertEquals("1", saved.getRangesSwitch());
    }

    @Test
    public void quietTimesThatFailToLoadAreReportedAndClosed() throws Exception {
        login();
        // The service can't be reached; the next test's server sets its own address again.
        System.setProperty("together.baseUrl", "http://127.0.0.1:1");
        TimeListActivity list = start(TimeListActivity.class,
                new Intent(app(), TimeListActivity.class).putExtra("userid", WatchServer.WATCH_ID));
        waitFor(list::isFinishing);
        assertEquals(app().getString(R.string.refresh_failed), toast());
    }

    private ProfileResponse profile() throws Exception {
        Device watch = new Locator();
        watch.setDeviceId(WatchServer.WATCH_ID);
        return ApiRequests.getProfile(ToroApplication.userContext.getProfile(), watch);
    }

    /** The profiles screen for the watch, as the watch settings hub opens it. */
    private ActivityController<ProfilesAty_new> profiles() throws Exception {
        ProfilesAty_new.profileResponses.clear();
        ActivityController<ProfilesAty_new> c = Robolectric.buildActivity(ProfilesAty_new.class, new Intent(app(), ProfilesAty_new.class)
                .putExtra("fid", WatchServer.WATCH_ID).putExtra("profile_type", "single")).setup();
        waitFor(() -> ProfilesAty_new.profileResponses.containsKey(WatchServer.WATCH_ID));
        return c;
    }

    @Test
    public void profileModeAndCustomTimesAreChanged() throws Exception {
        login();
        ActivityController<ProfilesAty_new> c = profiles();
        ProfilesAty_new profiles = c.get();
        // The watch is in none of the two modes shown here: the prompt leads to choosing one.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Activity select = next(profiles);
        itemClick(select, R.id.lv_common, 1);
        click(select, R.id.tv_save);
        waitFor(select::isFinishing);
        assertEquals(5, profile().getMode());
        c.pause().resume();
        assertEquals(View.VISIBLE, profiles.findViewById(R.id.custom_mode_layout).getVisibility());
        // One watch: the head strip hides, the mode, times and add button show.
        for (int id : new int[]{R.id.tv_currentProfile, R.id.lv_custom_times_listView, R.id.iv_add_custom_times}) {
            assertTrue(profiles.findViewById(id).isShown());
        }

        click(profiles, R.id.iv_add_custom_times);
        Activity add = next(profiles);
        pickTime(add, R.id.start_time_view, 8, 0);
        pickTime(add, R.id.end_time_view, 11, 30);
        click(add, R.id.save);
        result(profiles, add);
        c.pause().resume();
        assertEquals(1, ((ListView) profiles.findViewById(R.id.lv_custom_times_listView)).getCount());

        itemClick(profiles, R.id.lv_custom_times_listView, 0);
        Activity change = next(profiles);
        pickTime(change, R.id.end_time_view, 12, 0);
        click(change, R.id.save);
        waitFor(change::isFinishing);
        ProfileBean saved = profile().getCustomProfiles().get(0);
        assertEquals("08001200", saved.getRanges());
        assertEquals(1, profile().getCustomProfiles().size());
    }

    @Test
    public void schoolTimesAndPlacesAreSet() throws Exception {
        login();
        ApiRequests.setProfileMode(WatchServer.USER_ID, WatchServer.WATCH_ID, 6, null, -1);
        // The watch's place, as the map screen keeps it from the watch's fixes.
        Device watch = ToroApplication.userContext.getDeviceById(WatchServer.WATCH_ID);
        watch.setLat(WatchServer.WATCH_LAT);
        watch.setLon(WatchServer.WATCH_LON);
        ActivityController<ProfilesAty_new> c = profiles();
        ProfilesAty_new profiles = c.get();
        assertEquals(View.VISIBLE, profiles.findViewById(R.id.school_mode_layout).getVisibility());
        itemClick(profiles, R.id.lv_school_times_listView, 0);
        Activity times = next(profiles);
        pickTime(times, R.id.start_time_view, 8, 0);
        pickTime(times, R.id.end_time_view, 11, 30);
        click(times, R.id.layout_school_info);
        Activity place = next(times);
        ListView found = place.findViewById(R.id.lv_nearbyschool);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        EditText search = place.findViewById(R.id.et_addresssearch);
        search.setText("No. 1 Primary");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> "No. 1 Primary".equals(((PoiItem) found.getAdapter().getItem(0)).getTitle()));
        itemClick(place, R.id.lv_nearbyschool, 0);
        Activity info = next(place);
        assertEquals("No. 1 Primary", text(info, R.id.tv_location));
        click(info, R.id.ll_cellname);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_profile_name)).setText("Primary");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(info, R.id.bt_saveinformation);
        Activity back = next(info);
        click(back, R.id.save);
        waitFor(back::isFinishing);
        ProfileBean school = profile().getGuard().getSchoolItems().get(0);
        assertEquals("08001130", school.getRanges());
        assertEquals("Primary", school.getLabel());
        assertEquals(WatchServer.WATCH_LAT, school.getFenceBean().getLat(), 1e-6);
        itemClick(profiles, R.id.lv_school_times_listView, 0);
        ActivityController<TimesModifyAty_new> again = Robolectric.buildActivity(TimesModifyAty_new.class,
                shadowOf(profiles).getNextStartedActivity()).setup();
        pickTime(again.get(), R.id.end_time_view, 12, 0);
        // Home and back: the picked time stays.
        again.pause().resume();
        assertEquals("12:00", text(again.get(), R.id.time_end));
        click(again.get(), R.id.save);
        waitFor(again.get()::isFinishing);
        assertEquals(1, profile().getGuard().getSchoolItems().size());
        assertEquals("08001200", profile().getGuard().getSchoolItems().get(0).getRanges());

        click(profiles, R.id.layout_homeinfo);
        Activity home = next(profiles);
        click(home, R.id.ll_watchposition);
        Activity homeInfo = next(home);
        pickTime(homeInfo, R.id.ll_lasttime, 17, 30);
        click(homeInfo, R.id.bt_saveinformation);
        next(homeInfo);
        HomeBean saved = profile().getGuard().getHomeBean();
        assertEquals("17:30", saved.getLasttime());
        assertEquals(WatchServer.WATCH_LON, saved.getLon(), 1e-6);
    }

    @Test
    public void olderProfileListChangesModeAndTimes() throws Exception {
        login();
        ActivityController<ProfilesAty> c = Robolectric.buildActivity(ProfilesAty.class,
                new Intent(app(), ProfilesAty.class).putExtra("userid", WatchServer.WATCH_ID)).setup();
        ProfilesAty profiles = c.get();
        waitFor(() -> profiles.findViewById(R.id.profile_topView).getVisibility() == View.VISIBLE);
        click(profiles, R.id.to_select_profile);
        Activity select = next(profiles);
        itemClick(select, R.id.profilemode_list, 5);
        click(select, R.id.saveProfileMode);
        waitFor(select::isFinishing);
        assertEquals(5, profile().getMode());
        c.pause().resume();
        assertEquals(View.VISIBLE, profiles.findViewById(R.id.add_times_view).getVisibility());

        click(profiles, R.id.add_times);
        Activity add = next(profiles);
        pickTime(add, R.id.start_time_view, 18, 0);
        pickTime(add, R.id.end_time_view, 20, 0);
        click(add, R.id.label_view);
        Activity label = next(add);
        itemClick(label, R.id.times_label_list, 3);
        click(label, R.id.msg_back);
        click(add, R.id.week_cycle_view);
        Activity week = next(add);
        itemClick(week, R.id.week_list, 5);
        click(week, R.id.save);
        assertNull(shadowOf(week).getNextStartedActivity());
        click(add, R.id.mode_view);
        Activity mode = next(add);
        itemClick(mode, R.id.profilemode_list, 3);
        click(mode, R.id.msg_back);
        click(add, R.id.save);
        result(profiles, add);
        assertEquals(1, ((ListView) profiles.findViewById(R.id.times_listView)).getCount());

        itemClick(profiles, R.id.times_listView, 0);
        Activity change = next(profiles);
        pickTime(change, R.id.start_time_view, 19, 0);
        click(change, R.id.save);
        waitFor(change::isFinishing);
        List<ProfileBean> saved = profile().getCustomProfiles();
        assertEquals(1, saved.size());
        assertEquals("19002000", saved.get(0).getRanges());
        assertEquals(app().getString(R.string.home), saved.get(0).getLabel());
        assertEquals(31 + 32, saved.get(0).getSchedule());
        assertEquals(3, saved.get(0).getMode());
    }

    @Test
    public void alarmOverLimitEmptyLabelAndNoDayAreRefused() throws Exception {
        login();
        for (int i = 0; i < 5; i++) {
            ApiRequests.setAlarmMode(WatchServer.USER_ID, WatchServer.WATCH_ID, "{\"sign\":1,\"time\":\"070" + i + "\",\"schedule\":31}");
        }
        Activity list = alarmList();
        assertEquals(5, ((ListView) list.findViewById(R.id.alarm_listView)).getCount());
        click(list, R.id.iv_add_alarm);
        assertEquals(app().getString(R.string.alarm_count_limit), toast());
        assertNull(shadowOf(list).getNextStartedActivity());

        Activity add = start(AlarmModifyActivity.class, new Intent(app(), AlarmModifyActivity.class)
                .putExtra("deviceId", WatchServer.WATCH_ID).putExtra("type", 0));
        click(add, R.id.alarm_modify_label_view);
        Activity label = next(add);
        type(label, R.id.label, " ");
        click(label, R.id.msg_back);
        assertEquals(app().getString(R.string.label_cannt_be_null), toast());
        assertFalse(label.isFinishing());
        click(add, R.id.alarm_modify_week_cycle_view);
        Activity week = next(add);
        for (int day = 0; day < 5; day++) {
            itemClick(week, R.id.week_list, day);
        }
        click(week, R.id.cancel);
        click(add, R.id.alarm_modify_save);
        assertEquals(app().getString(R.string.please_select_a_weekday), toast());
        assertEquals(5, alarms().size());
    }

    @Test
    public void endBeforeStartIsRefused() throws Exception {
        login();
        String refused = app().getString(R.string.time_check);
        // The quiet-time list screen starts with no times.
        TimeListActivity.timeSlots.clear();
        Activity quiet = start(TimeModifyActivity.class, new Intent(app(), TimeModifyActivity.class).putExtra("startTime", "00:00")
                .putExtra("endTime", "00:00").putExtra("index", -1).putExtra("deviceId", WatchServer.WATCH_ID));
        pickTime(quiet, R.id.time_start, 10, 0);
        pickTime(quiet, R.id.time_end, 9, 0);
        assertEquals("00:00", text(quiet, R.id.time_end));
        click(quiet, R.id.save);
        assertEquals(refused, toast());
        assertTrue(TimeListActivity.timeSlots.isEmpty());

        Activity custom = start(TimesModifyAty_new_custom.class, new Intent(app(), TimesModifyAty_new_custom.class)
                .putExtra("deviceId", WatchServer.WATCH_ID).putExtra("type", 0));
        Activity older = start(TimesModifyAty.class, new Intent(app(), TimesModifyAty.class)
                .putExtra("deviceId", WatchServer.WATCH_ID).putExtra("type", 0));
        for (Activity times : new Activity[]{custom, older}) {
            pickTime(times, R.id.start_time_view, 10, 0);
            pickTime(times, R.id.end_time_view, 9, 0);
            ShadowToast.reset();
            click(times, R.id.save);
            assertEquals(refused, toast());
            assertFalse(times.isFinishing());
        }
        assertTrue(profile().getCustomProfiles().isEmpty());
    }
}
