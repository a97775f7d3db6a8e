package com.brareno.watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AdvSettingsResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.HealthResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.server.WatchServer;
import com.pridanor.together.service.PushDispatcher;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Own profile, the settings tab and its pages, feedback,
 * advanced settings, the watch's commands, health, steps and the footprint service.
 */
public class SettingsTest extends AppTest {

    private void login() throws Exception {
        Device profile = ToroApplication.userContext.getProfile();
        profile.setPassword(WatchServer.PASSWORD);
        LoginResponse login = ApiRequests.login(WatchServer.ACCOUNT, profile);
        ToroApplication.apiKey = login.getSessionKey();
        profile.setDeviceId(login.getDeviceId());
        FriendsResponse friends = ApiRequests.getFriends(profile, null, 0L);
        ToroApplication.userContext.mergeDisplayDevices(friends.getMyDevice());
        ToroApplication.userContext.mergeDevices(friends.getDevices());
    }

    private FriendsResponse friends() throws Exception {
        return ApiRequests.getFriends(ToroApplication.userContext.getProfile(), null, 0L);
    }

    private Intent watch(String key) {
        return new Intent().putExtra(key, WatchServer.WATCH_ID);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent picture() {
        return new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
    }

    /** Types into the shown edit page of the profile screen and confirms it. */
    private void edit(Activity a, String value) {
        View page = ((ViewFlipper) a.findViewById(R.id.settingViewFlipper)).getCurrentView();
        ((TextView) page.findViewById(R.id.editview)).setText(value);
        page.findViewById(R.id.setOK).performClick();
    }

    /** Taps the row showing item once the list has loaded. */
    private void pick(Activity a, int listId, String item) throws Exception {
        final ListView list = a.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.countriesName);
            if (item.equals(label.getText().toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    private String url(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** Hands the result the picker set back to the screen that started it. */
    private void result(Activity from, Activity picker) {
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private MainMenusActivity settingsTab() {
        MainMenusActivity main = start(MainMenusActivity.class, null);
        click(main, R.id.tab_settings);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void ownProfileNameEmailRegionAndPicture() throws Exception {
        login();
        MainMenusActivity main = settingsTab();
        click(main, R.id.rl_personaldata);
        final Activity me = next(main);
        click(me, R.id.setNameView);
        edit(me, "Mum");
        waitFor(() -> "Mum".equals(text(me, R.id.userName)));
        click(me, R.id.setEmailView);
        edit(me, "mum@example.com");
        waitFor(() -> "mum@example.com".equals(text(me, R.id.emailView)));

        click(me, R.id.setRegionView);
        Activity region = next(me);
        pick(region, R.id.lv_regions, "中国");
        Activity provinces = next(region);
        pick(provinces, R.id.lv_Provices_city, "广东");
        Activity cities = next(provinces);
        pick(cities, R.id.lv_Provices_city, "深圳");
        assertTrue(next(cities) instanceof PersonalSettingActivity);

        // the gallery and crop are other apps: the crop hands back the chosen picture
        new File(ToroApplication.photoDir).mkdirs();
        ((PersonalSettingActivity) me).onActivityResult(2000, Activity.RESULT_OK, picture());
        waitFor(() -> ToroApplication.userContext.getProfile().getHeadIcon() != null
                && ToroApplication.userContext.getProfile().getHeadIcon().startsWith(server.baseUrl));

        Device mine = friends().getMyDevice();
        assertEquals("Mum", mine.getNickName());
        assertEquals("mum@example.com", mine.getEmail());
        District district = mine.getDistrict();
        assertEquals("中国 广东 深圳", district.getCountry() + " " + district.getProvince() + " " + district.getCity());
        assertEquals(ToroApplication.userContext.getProfile().getHeadIcon(), mine.getHeadIcon());

        // a password change the service does not take leaves the user logged in; a taken one logs out
        System.setProperty("together.baseUrl", "http://127.0.0.1:1");
        click(me, R.id.setPwdView);
        type(me, R.id.old_pwd, WatchServer.PASSWORD_TYPED);
        type(me, R.id.new_pwd, "654321");
        type(me, R.id.re_new_pwd, "654321");
        click(me, R.id.commitPwdButton);
        waitFor(() -> me.getString(R.string.code_failed).equals(toast()));
        assertFalse(me.isFinishing());
        System.setProperty("together.baseUrl", server.baseUrl);
        click(me, R.id.setPwdView);
        click(me, R.id.commitPwdButton);
        assertTrue(next(me) instanceof LoginActivity);
    }

    @Test
    public void settingsTabPagesUpdateOfferAndLogOut() throws Exception {
        login();
        MainMenusActivity main = settingsTab();
        click(main, R.id.ll_aboutUs);
        assertEquals("Version 1.0", text(next(main), R.id.appVersionName));
        click(main, R.id.ll_faq);
        assertEquals("http://appstore.watchvendor.example/search/faq.jsp", url(next(main), R.id.webkitWebView1));
        click(main, R.id.tv_clause);
        assertTrue(next(main) instanceof ClauseAty);
        click(main, R.id.ll_user);
        assertEquals("http://w.vendor.example/i", url(next(main), R.id.platfrom_announcement_webview));
        // nothing in the app starts these two: the host starts them
        assertEquals("http://updatelog.example/android/updateLog.html?lang=en",
                url(start(UpdateLogsActivity.class, null), R.id.webkitWebView1));
        assertNotNull(start(ShareAppAty.class, null).findViewById(R.id.share));

        click(main, R.id.ll_clicked);
        waitFor(() -> "This is already the newest version".equals(toast()));
        server.offerUpdate = true;
        click(main, R.id.ll_clicked);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msg) != null);
        assertEquals("Stand-in update", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msg)).getText().toString());

        click(main, R.id.rl_personaldata);
        Activity me = next(main);
        click(me, R.id.bt_quit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(next(me) instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackSendsItsTextAndRefusesAnEmptyOne() throws Exception {
        login();
        final FeedbackActivity feedback = start(FeedbackActivity.class, null);
        click(feedback, R.id.sendProblems);
        assertEquals(feedback.getString(R.string.setting_msg_null), toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        type(feedback, R.id.problemsEdit, "The watch is great");
        click(feedback, R.id.sendProblems);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("", text(feedback, R.id.problemsEdit));
    }

    @Test
    public void advancedSettingsLoadAndSaveLanguageAndTimeZone() throws Exception {
        login();
        final AdvancedSettingActivity adv = start(AdvancedSettingActivity.class, watch("deviceId"));
        waitFor(() -> "China".equals(text(adv, R.id.selected_timezone)));
        assertEquals(adv.getString(R.string.lang_chinese), text(adv, R.id.selected_language));
        click(adv, R.id.select_language);
        Activity languages = next(adv);
        pick(languages, R.id.langList, adv.getString(R.string.lang_english));
        result(adv, languages);
        click(adv, R.id.select_timezone);
        Activity countries = next(adv);
        pick(countries, R.id.countriesListView, "Japan");
        result(adv, countries);
        assertEquals("Japan", text(adv, R.id.selected_timezone));
        click(adv, R.id.saveAdvancedSetting);
        waitFor(adv::isFinishing);
        AdvSettingsResponse saved = ApiRequests.getAdvSettings(ToroApplication.userContext.getProfile(),
                ToroApplication.userContext.getDeviceById(WatchServer.WATCH_ID));
        assertEquals(0, saved.getLanguage());
        assertEquals(440, saved.getTimeZone());
    }

    @Test
    public void factoryResetNeedsThePasswordTheWatchShows() throws Exception {
        login();
        final AdvancedSettingActivity adv = start(AdvancedSettingActivity.class, watch("deviceId"));
        waitFor(() -> adv.findViewById(R.id.back_to_factory_topview).getVisibility() == View.VISIBLE);
        click(adv, R.id.factory);
        final Activity factory = next(adv);
        type(factory, R.id.pwd_edit, "654321");
        click(factory, R.id.send_btn);
        waitFor(() -> "Wrong password".equals(toast()));
        type(factory, R.id.pwd_edit, WatchServer.WATCH_PASSWORD);
        click(factory, R.id.send_btn);
        waitFor(() -> factory.getString(R.string.back_to_factory_success).equals(toast()));
        assertNull(ToroApplication.userContext.getDeviceById(WatchServer.WATCH_ID));
        assertTrue(friends().getDevices().isEmpty());
    }

    @Test
    public void watchCommandsSendAndShowTheirAnswers() throws Exception {
        login();
        final Activity call = start(CallBackAty.class, watch("deviceId"));
        assertEquals(WatchServer.ACCOUNT, text(call, R.id.callback_number));
        type(call, R.id.callback_number, "13800138001");
        click(call, R.id.send_callback);
        waitFor(() -> call.getString(R.string.wait_callback).equals(toast()));
        assertEquals("13800138001", text(start(CallBackAty.class, watch("deviceId")), R.id.callback_number));
        final Activity balance = start(CheckBalanceAty.class, watch("deviceId"));
        click(balance, R.id.checkBalance);
        waitFor(() -> balance.getString(R.string.wait_communication_log).equals(toast()));
        server.simPlan(WatchServer.WATCH_ID, 8986001, 20.5, "Gate 3", "Line 1", 2, System.currentTimeMillis());
        final Activity card = start(CardSolutionActivity.class, watch("userid"));
        waitFor(() -> "8986001".equals(text(card, R.id.tv_num)));
        assertEquals(1, ((ListView) card.findViewById(R.id.lv_tranrecord)).getAdapter().getCount());

        final Activity sms = start(SendDuanxin.class, watch("deviceId"));
        type(sms, R.id.et_addressee, "13800138001");
        type(sms, R.id.et_smsContent, "Come home");
        click(sms, R.id.bt_send);
        waitFor(() -> sms.getString(R.string.send_success).equals(toast()));
        assertEquals("", text(sms, R.id.et_smsContent));

        CustomBg bg = start(CustomBg.class, watch("did"));
        new File(ToroApplication.photoDir).mkdirs();
        bg.onActivityResult(2000, Activity.RESULT_OK, picture());
        click(bg, R.id.contact_msg_back);
        waitFor(() -> ApiRequests.setCustomBackground(WatchServer.WATCH_ID).getUrl().startsWith(server.baseUrl));
    }

    @Test
    public void healthSettingsSaveShowAndATestRuns() throws Exception {
        login();
        final HealthActivity health = start(HealthActivity.class, watch("userid"));
        waitFor(() -> health.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        click(health, R.id.sb_hrate);
        click(health, R.id.ll_baojifanwei);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) range.findViewById(R.id.et_min)).setText("50");
        ((TextView) range.findViewById(R.id.et_max)).setText("120");
        range.findViewById(R.id.bt_range_sure).performClick();
        assertEquals(health.getString(R.string.min_value), toast());
        ((TextView) range.findViewById(R.id.et_min)).setText("60");
        range.findViewById(R.id.bt_range_sure).performClick();
        click(health, R.id.ll_xinlujianhu);
        AlertDialog frequency = ShadowAlertDialog.getLatestAlertDialog();
        frequency.findViewById(R.id.rb_minute10).performClick();
        frequency.findViewById(R.id.bt_frequency_sure).performClick();
        waitFor(() -> {
            HealthResponse saved = ApiRequests.getHealth(WatchServer.WATCH_ID);
            return saved.getAlertSwitch() == 1 && "60".equals(saved.getMinRange()) && "120".equals(saved.getMaxRange())
                    && saved.getHrCycle() == 10;
        });
        final HealthActivity again = start(HealthActivity.class, watch("userid"));
        final String every10 = String.format(again.getString(R.string.tv_ratevalue_minute), "10");
        waitFor(() -> every10.equals(text(again, R.id.tv_ratevalue)));

        click(again, R.id.bt_hrate);
        assertEquals(again.getString(R.string.being_detected), text(again, R.id.bt_hrate));
        server.heartRate(WatchServer.WATCH_ID, 75);
        PushDispatcher.dispatch(2, "{\"type\":3,\"hr\":75,\"time\":" + System.currentTimeMillis() + "}", app());
        waitFor(() -> again.getString(R.string.detecting_hrate).equals(text(again, R.id.bt_hrate)));
        Thread.sleep(100);
        waitFor(() -> "75".equals(text(again, R.id.tv_health)));
        click(again, R.id.ll_lisijianhu);
        ListView history = next(again).findViewById(R.id.lv_history);
        waitFor(() -> history.getAdapter().getCount() == 1);
        assertTrue(history.getAdapter().getItem(0).toString().endsWith("  75"));
        final HealthActivity later = start(HealthActivity.class, watch("userid"));
        waitFor(() -> "75".equals(text(later, R.id.tv_health)));
    }

    @Test
    public void regionOutsideChinaShowsTheCountryAlone() throws Exception {
        login();
        MainMenusActivity main = settingsTab();
        click(main, R.id.rl_personaldata);
        Activity me = next(main);
        click(me, R.id.setRegionView);
        Activity region = next(me);
        pick(region, R.id.lv_regions, "Germany");
        waitFor(region::isFinishing);
        result(me, region);
        assertEquals("Germany  ", text(me, R.id.tv_region));
        login();
        click(main, R.id.rl_personaldata);
        assertEquals("Germany  ", text(next(main), R.id.tv_region));
    }

    @Test
    public void stepsShowTodaysCountInTheHeaderAndTheHistory() throws Exception {
        login();
        server.walk(WatchServer.WATCH_ID, 3000);
        final Activity steps = start(StepCounterActivity.class, watch("userid"));
        waitFor(() -> "3000".equals(text(steps, R.id.tv_step)));
        assertEquals("1.5 km", text(steps, R.id.tv_distance));
        server.walk(WatchServer.WATCH_ID, 6789);
        final Activity later = start(StepCounterActivity.class, watch("userid"));
        waitFor(() -> "6789".equals(text(later, R.id.tv_step)));
        ListView days = later.findViewById(R.id.lv_ecordlist);
        assertEquals(1, days.getAdapter().getCount());
        assertEquals(app().getString(R.string.tv_setup_value, "6789"),
                ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.tv_stepitem_step)).getText().toString());
    }

    @Test
    public void footprintServiceModeSaves() throws Exception {
        login();
        final Activity foot = start(FootPrintsSettingActivity.class, watch("userid"));
        click(foot, R.id.power_first);
        click(foot, R.id.saveFootSetting);
        waitFor(foot::isFinishing);
        assertEquals(1, ((Locator) friends().getDevices().get(0)).getFootprintsMode());
    }
}
