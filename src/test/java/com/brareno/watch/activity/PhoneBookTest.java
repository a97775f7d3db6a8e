package com.brareno.watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.SurfaceView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.api.model.AddressListBean;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.server.WatchServer;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.utils.scan.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The watch's phone book, adding a watch, member details.
 */
public class PhoneBookTest extends AppTest {

    /** Logs the seed parent in as BaseLoginActivity does: session, product configs, friends. */
    private void login() throws Exception {
        login(WatchServer.ACCOUNT);
    }

    private void login(String account) throws Exception {
        Device me = ToroApplication.userContext.getProfile();
        me.setPassword(WatchServer.PASSWORD);
        LoginResponse login = ApiRequests.login(account, me);
        ToroApplication.apiKey = login.getSessionKey();
        me.setDeviceId(login.getDeviceId());
        if (login.getConfig() == 1) {
            ApiRequests.updateConfig(login.getDeviceIdValue());
        }
        FriendsResponse friends = ApiRequests.getFriends(me, null, 0L);
        ToroApplication.userContext.mergeDisplayDevices(friends.getMyDevice());
        ToroApplication.userContext.mergeDevices(friends.getDevices());
    }

    /** The seed watch's phone book as the server keeps it. */
    private AddressListBean entry(String name) throws Exception {
        for (AddressListBean bean : ContactApi.getAddressList(WatchServer.USER_ID, WatchServer.WATCH_ID).getAddressList()) {
            if (name.equals(bean.getName())) {
                return bean;
            }
        }
        return null;
    }

    private NumberKeySetActivity phoneBook() throws Exception {
        final NumberKeySetActivity book = start(NumberKeySetActivity.class,
                new Intent(app(), NumberKeySetActivity.class).putExtra("userid", WatchServer.WATCH_ID));
        waitFor(() -> !book.contacts.isEmpty());
        return book;
    }

    /** Opens the add chooser and picks one way to add. */
    private Activity add(NumberKeySetActivity book, int way) throws Exception {
        click(book, R.id.add_press);
        click(book, way);
        return next(book);
    }

    private void itemClick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private Activity edit(NumberKeySetActivity book, String name) throws Exception {
        for (int i = 0; i < book.contacts.size(); i++) {
            if (name.equals(book.contacts.get(i).getName())) {
                itemClick((ListView) book.findViewById(R.id.contact_list), i);
            }
        }
        return next(book);
    }

    /** The app's dialogs put OK on the negative button. */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void contactIsAddedEditedAndDeleted() throws Exception {
        login();
        NumberKeySetActivity book = phoneBook();
        final Activity add = add(book, R.id.add_from_self_text);
        type(add, R.id.name, "Grandma");
        type(add, R.id.number, "137-0013-7000");
        click(add, R.id.save);
        waitFor(add::isFinishing);
        assertEquals("13700137000", entry("Grandma").getPhone());

        // The watch's sync notice reloads the list.
        app().sendBroadcast(new Intent("action_sing_redot_number_key"));
        waitFor(() -> book.contacts.size() == 2);
        final Activity edit = edit(book, "Grandma");
        type(edit, R.id.number, "13700137001");
        click(edit, R.id.save);
        waitFor(edit::isFinishing);
        assertEquals("13700137001", entry("Grandma").getPhone());

        final Activity delete = edit(book, "Grandma");
        click(delete, R.id.delete_contact);
        confirm();
        waitFor(delete::isFinishing);
        assertNull(entry("Grandma"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactRowShowsTheContactsOwnPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
        File face = new File(ToroApplication.photoDir, "grandma.png");
        face.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContactBean grandma = new ContactBean();
        grandma.setName("Grandma");
        grandma.setMobile("13700137000");
        ContactApi.saveContactWithFile(ToroApplication.userContext.getProfile(),
                ToroApplication.userContext.getDeviceById(WatchServer.WATCH_ID), grandma, 0L, "contactsMgr", face);
        NumberKeySetActivity book = phoneBook();
        ListView list = book.findViewById(R.id.contact_list);
        int row = book.contacts.indexOf(book.contacts.stream().filter(c -> "Grandma".equals(c.getName())).findFirst().get());
        waitFor(() -> {
            ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.contact_head_icon);
            if (icon.getDrawable() == null) {
                return false;
            }
            // the photo as the phone keeps it (a JPEG): red, within its compression
            int pixel = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(15, 15);
            return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
        });
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        login();
        final Activity add = add(phoneBook(), R.id.add_from_self_text);
        type(add, R.id.name, "Grandma");
        click(add, R.id.save);
        assertEquals(app().getString(R.string.phone_null), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(entry("Grandma"));
    }

    /** The phone's contacts as the contacts provider keeps them (its data rows). */
    public static class PhoneContacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id, display_name, data1, mimetype, sort_key)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void numbersFromThePhonesContactsAndFromTheMembersAreAdded() throws Exception {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, "Grandpa");
        row.put(Phone.NUMBER, "+86 137 0013 7002");
        row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        app().getContentResolver().insert(Data.CONTENT_URI, row);
        int brother = server.addWatch("TW2000100002", "13600136000", "Brother", 0);
        login();
        ApiRequests.addFriend(ToroApplication.userContext.getProfile(),
                DeviceFactory.createDeviceWithSn(app(), 0, "TW2000100002", WatchServer.WATCH_PASSWORD));
        login();
        NumberKeySetActivity book = phoneBook();

        final Activity contacts = add(book, R.id.add_from_contexts_text);
        final ListView list = ((android.app.ListActivity) contacts).getListView();
        waitFor(() -> list.getAdapter().getCount() == 1);
        itemClick(list, 0);
        click(contacts, R.id.btn_done);
        shadowOf(book).receiveResult(contacts.getIntent(), Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        waitFor(() -> book.contacts.size() == 2);
        assertEquals("+8613700137002", entry("Grandpa").getPhone());

        Activity members = add(book, R.id.add_from_members);
        itemClick((ListView) members.findViewById(R.id.member_list), 0);
        click(members, R.id.done);
        shadowOf(book).receiveResult(members.getIntent(), Activity.RESULT_OK, shadowOf(members).getResultIntent());
        waitFor(() -> book.contacts.size() == 3);
        assertEquals(brother, entry("Brother").getDid());
    }

    @Test
    public void contactBecomesAdministrator() throws Exception {
        int dad = server.addUser("13500135000", "Dad", WatchServer.WATCH_ID);
        login();
        Activity contact = start(ContactsActivity.class, new Intent(app(), ContactsActivity.class)
                .putExtra("item", entry("Dad")).putExtra("role", 1).putExtra("userid", WatchServer.WATCH_ID));
        click(contact, R.id.tv_changeAdmin);
        final Locator watch = (Locator) ToroApplication.userContext.getDeviceById(WatchServer.WATCH_ID);
        waitFor(() -> watch.getMyRoleToLocator() == 2);
        assertEquals(1, entry("Dad").getRole());
        assertEquals(dad, entry("Dad").getDid());
    }

    /** The QR code a screen shows. */
    private static Bitmap code(Activity screen) {
        return ((BitmapDrawable) screen.findViewById(R.id.iv_qrcode).getBackground()).getBitmap();
    }

    @Test
    public void scannedWatchCodeFindsTheWatchAndAsksItsAdministrator() throws Exception {
        // The parent's phone shows the watch's code; another family member scans it.
        Bitmap code = code(start(Qrcode.class, new Intent(app(), Qrcode.class)
                .putExtra("sn", WatchServer.WATCH_SN).putExtra("name", WatchServer.WATCH_NICK)));
        server.addUser("13500135000", "Dad", 0);
        login("13500135000");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity scan = controller.get();
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        // The camera's frame (NV21, luminance first) holds the code on white.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("com.pridanor.together.utils.scan.CameraManager"), "get"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[y * size.width + x] = (byte) code.getPixel(x, y);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        final Activity found = next(scan);
        controller.pause();
        assertEquals(WatchServer.WATCH_SN, ((TextView) found.findViewById(R.id.id)).getText().toString());

        click(found, R.id.request);
        confirm();
        waitFor(found::isFinishing);
        assertEquals("The request has been sent to the administrator", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchFoundByIdIsAddedWithThePasswordItShows() throws Exception {
        int watch = server.addWatch("TW2000100002", "13600136000", "Sister", 1);
        login();
        Activity search = start(AddMember_Id_Email.class, new Intent(app(), AddMember_Id_Email.class).putExtra("ADDTYPE", 1));
        type(search, R.id.id_edit, "" + watch);
        click(search, R.id.add_member_button);
        Activity found = next(search);
        assertEquals("TW2000100002", ((TextView) found.findViewById(R.id.id)).getText().toString());

        click(found, R.id.add);
        Activity add = next(found);
        waitFor(() -> WatchServer.WATCH_PASSWORD.equals(server.lastCode));
        type(add, R.id.pwd_edit, "654321");
        click(add, R.id.send_btn);
        waitFor(() -> "Wrong device password".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.pwd_edit, server.lastCode);
        click(add, R.id.send_btn);
        assertTrue(next(add) instanceof MemberMsgActivity);
        assertTrue(ToroApplication.userContext.getDeviceById(watch) != null);
        // The added watch, as the member list is told of it, keeps its Wi-Fi check-in switch.
        Intent added = shadowOf(app()).getBroadcastIntents().stream().filter(i -> "action_refresh_memberlist".equals(i.getAction())).findFirst().get();
        assertEquals(1, ((Locator) added.getSerializableExtra("user")).getWifi_check());
        assertEquals(watch, ApiRequests.getFriends(ToroApplication.userContext.getProfile(), "" + watch, 0L)
                .getDevices().get(0).getDeviceId());
    }

    /** Clicks as a user does: the member screen ignores a click within half a second of the last. */
    private void tap(Activity a, int id) throws Exception {
        Thread.sleep(510);
        click(a, id);
    }

    @Test
    public void watchNamePhoneAndBirthdayAreChanged() throws Exception {
        login();
        final MemberMsgActivity member = start(MemberMsgActivity.class,
                new Intent(app(), MemberMsgActivity.class).putExtra("currentUserId", WatchServer.WATCH_ID));
        tap(member, R.id.remarkNameView);
        type(member, R.id.remarkview, "Bobby");
        tap(member, R.id.remarkOK);
        waitFor(() -> "Bobby".equals(watch().getNickName()));
        tap(member, R.id.device_phone_number);
        type(member, R.id.editview, "13900139001");
        tap(member, R.id.setOK);
        waitFor(() -> "13900139001".equals(watch().getMobile()));
        tap(member, R.id.rl_birthday);
        ((DatePicker) member.findViewById(R.id.dp_birthday)).updateDate(2015, 2, 7);
        tap(member, R.id.tv_save_birthday);
        waitFor(() -> "2015-3-7".equals(watch().getBirthday()));
        assertEquals("2015-3-7", ((TextView) member.findViewById(R.id.tv_birthday)).getText().toString());
    }

    /** The seed watch as the server answers it. */
    private Device watch() throws Exception {
        return ApiRequests.getFriends(ToroApplication.userContext.getProfile(), "" + WatchServer.WATCH_ID, 0L).getDevices().get(0);
    }

    @Test
    public void phoneUserIsRemoved() throws Exception {
        int friend = server.addUser("13500135000", "Dad", WatchServer.USER_ID);
        login();
        final Activity user = start(Mobile_UserMsgActivity.class,
                new Intent(app(), Mobile_UserMsgActivity.class).putExtra("currentUserId", friend));
        click(user, R.id.unfollow_platform);
        confirm();
        waitFor(user::isFinishing);
        assertNull(ToroApplication.userContext.getDeviceById(friend));
        for (Device device : ApiRequests.getFriends(ToroApplication.userContext.getProfile(), null, 0L).getDevices()) {
            assertTrue(device.getDeviceId() != friend);
        }
    }
}
