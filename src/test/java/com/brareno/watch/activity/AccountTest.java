package com.brareno.watch.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.server.WatchServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Log in, register, forgotten password, update offer and account change, main menu.
 */
public class AccountTest extends AppTest {
    private static final String NEW_MOBILE = "13700137000", NEW_PASSWORD = "abc123";

    /** Types the account and password on the login screen and taps log in. */
    private LoginActivity logIn(String account, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, account);
        type(login, R.id.password, password);
        click(login, R.id.login_btn);
        return login;
    }

    /** Taps a button of the latest dialog that is not a progress dialog, once it shows. */
    private void tapDialog(int which) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    /** Asks for a code on RegistActivity, types the one the server sent and confirms the number. */
    private Activity verifyCode(Activity regist, String mobile) throws Exception {
        type(regist, R.id.et_phone, mobile);
        click(regist, R.id.bt_reget_code);
        waitFor(() -> server.codeFor(mobile) != null);
        type(regist, R.id.et_code, server.codeFor(mobile));
        click(regist, R.id.bt_next_step);
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        return next(regist);
    }

    /** Types the new password twice on PwdReSetActivity and sends it; the app goes back to login. */
    private void setPassword(Activity pwdReset) throws Exception {
        type(pwdReset, R.id.pwd1, NEW_PASSWORD);
        type(pwdReset, R.id.pwd2, NEW_PASSWORD);
        click(pwdReset, R.id.next_step);
        assertTrue(next(pwdReset) instanceof LoginActivity);
    }

    @Test
    public void loginOpensMainMenuWithWatchList() throws Exception {
        LoginActivity login = logIn(WatchServer.ACCOUNT, WatchServer.PASSWORD_TYPED);
        assertTrue(next(login) instanceof MainMenusActivity);
        assertEquals(WatchServer.WATCH_ID, ToroApplication.userContext.getDevices().get(0).getDeviceId());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = logIn(WatchServer.ACCOUNT, "654321");
        waitFor(() -> ShadowToast.showedToast("Wrong password"));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        LoginActivity login = logIn("", WatchServer.PASSWORD_TYPED);
        assertEquals(login.getString(R.string.account_not_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.username, WatchServer.ACCOUNT);
        type(login, R.id.password, "");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.reg_pwd_null_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    /** A co-parent of the watch is no contact of the user; the friend's place after it is still taken. */
    @Test
    public void loginTakesFriendsPlacesPastACoParentOfTheWatch() throws Exception {
        server.locate(server.addUser("13800138001", "Mom", WatchServer.WATCH_ID), 116.3, 39.9);
        int dad = server.addUser("13800138002", "Dad", WatchServer.USER_ID);
        server.locate(dad, 116.5, 40.0);
        LoginActivity login = logIn(WatchServer.ACCOUNT, WatchServer.PASSWORD_TYPED);
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        assertEquals(40.0, ToroApplication.userContext.getDeviceById(dad).getLat(), 1e-6);
    }

    /** LoginActivity offers phone registration in Chinese; a 5-digit number gets no code. */
    @Test
    @Config(qualifiers = "zh")
    public void registerByPhoneCodeThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.regist);
        Activity regist = next(login);
        type(regist, R.id.et_phone, "13700");
        click(regist, R.id.bt_reget_code);
        assertEquals(regist.getString(R.string.reg_phone_len_tip), ((TextView) regist.findViewById(R.id.user_tip)).getText().toString());
        assertNull(server.codeFor("13700"));
        setPassword(verifyCode(regist, NEW_MOBILE));
        assertTrue(next(logIn(NEW_MOBILE, NEW_PASSWORD)) instanceof MainMenusActivity);
    }

    /** Elsewhere LoginActivity offers email registration. */
    @Test
    public void registerByEmailThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.regist);
        Activity mail = next(login);
        type(mail, R.id.et_mail, "parent@example.com");
        type(mail, R.id.et_phone, NEW_MOBILE);
        type(mail, R.id.et_password, NEW_PASSWORD);
        type(mail, R.id.et_password_again, NEW_PASSWORD);
        click(mail, R.id.bt_regist);
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(next(mail) instanceof LoginActivity);
        assertTrue(next(logIn(NEW_MOBILE, NEW_PASSWORD)) instanceof MainMenusActivity);
        assertTrue(next(logIn("parent@example.com", NEW_PASSWORD)) instanceof MainMenusActivity);
    }

    /** FindPwdSelectActivity, the phone code, a new password, then log in with it. */
    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        FindPwdSelectActivity select = start(FindPwdSelectActivity.class, null);
        click(select, R.id.from_phone);
        setPassword(verifyCode(next(select), WatchServer.ACCOUNT));
        assertTrue(next(logIn(WatchServer.ACCOUNT, NEW_PASSWORD)) instanceof MainMenusActivity);
    }

    @Test
    public void findPasswordRequest() throws Exception {
        FindPasswordActivity find = start(FindPasswordActivity.class, null);
        type(find, R.id.account, WatchServer.ACCOUNT);
        click(find, R.id.sending_btn);
        waitFor(() -> find.getString(R.string.email_send_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A phone checked on VerificationCodeActivity (mode 4) gets its password reset on PwdReSetActivity. */
    @Test
    public void verificationCodeCheck() throws Exception {
        Intent intent = new Intent().putExtra("mobile", WatchServer.ACCOUNT).putExtra("cr", "+86").putExtra("sign", 4);
        VerificationCodeActivity check = start(VerificationCodeActivity.class, intent);
        click(check, R.id.reget_code);
        click(check, R.id.regetcode);
        waitFor(() -> ShadowToast.showedToast(check.getString(R.string.code_waiting)));
        type(check, R.id.code, server.codeFor(WatchServer.ACCOUNT));
        click(check, R.id.next_step);
        setPassword(next(check));
        assertTrue(next(logIn(WatchServer.ACCOUNT, NEW_PASSWORD)) instanceof MainMenusActivity);
    }

    /** Accepting the update offer downloads the package from the service. */
    @Test
    public void updateOfferDownloadsPackage() throws Exception {
        server.offerUpdate = true;
        LoginActivity login = logIn(WatchServer.ACCOUNT, WatchServer.PASSWORD_TYPED);
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        waitFor(login::isFinishing);
        byte[] served = new URL(server.baseUrl + "/files/" + WatchServer.UPDATE_FILE).openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(Paths.get(ToroApplication.apkFilePath)));
    }

    /** Code 107 offers to move the account to a new number. */
    @Test
    public void accountChangedOffersReRegistering() throws Exception {
        server.accountChanged = true;
        LoginActivity login = logIn(WatchServer.ACCOUNT, WatchServer.PASSWORD_TYPED);
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        Activity regist = next(login);
        assertEquals(2, regist.getIntent().getIntExtra("type", 0));
        assertEquals(WatchServer.USER_ID, regist.getIntent().getIntExtra("deviceId", 0));
        assertFalse(login.isFinishing());
    }
}
