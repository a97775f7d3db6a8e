package com.brareno.watch.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.server.WatchServer;
import com.pridanor.together.utils.DeviceFactory;
import com.pridanor.together.utils.SoundPlayer;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Message lists, voice and text chat, the activity feed, a pushed chat message.
 */
@Config(shadows = MessagesTest.Microphone.class)
public class MessagesTest extends AppTest {
    private static final byte[] VOICE = "#!AMR\n voice".getBytes();
    private static final int WATCH = WatchServer.WATCH_ID;

    /** The phone's microphone hears a voice: the recorder reads a level and writes its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            return 3000;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), VOICE);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in on LoginActivity (a phone with a mounted card and a proximity sensor); returns the main menu. */
    private MainMenusActivity logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        MainMenusActivity.unreadCounts.clear();
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, WatchServer.ACCOUNT);
        type(login, R.id.password, WatchServer.PASSWORD_TYPED);
        click(login, R.id.login_btn);
        return (MainMenusActivity) next(login);
    }

    /** Like waitFor, while the main looper's clock moves on (delayed messages run). */
    private void waitOn(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The messages tab, once it has listed the watch's chat (row 1, under the activity feed). */
    private ListView messagesTab(MainMenusActivity main) throws Exception {
        click(main, R.id.tab_msgs);
        waitOn(() -> MainMenusActivity.unreadCounts.containsKey(WATCH) && !stored().isEmpty());
        return main.findViewById(R.id.msgManagerListView);
    }

    /** Logs in and opens the watch's chat from the messages tab. */
    private MsgActivity openChat() throws Exception {
        MainMenusActivity main = logIn();
        ListView list = messagesTab(main);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        return (MsgActivity) next(main);
    }

    /** Opens the family circle from the messages tab, once the tab lists it beside the watch's chat. */
    private ShareActivity familyCircle(MainMenusActivity main) throws Exception {
        click(main, R.id.tab_msgs);
        waitOn(() -> ((ListView) main.findViewById(R.id.msgManagerListView)).getAdapter().getCount() == 2);
        ListView rows = main.findViewById(R.id.msgManagerListView);
        int circle = row(rows, bean -> bean.getType() == NewMsgBean.TYPE_FAMILY_CIRCLE);
        rows.performItemClick(rows.getAdapter().getView(circle, null, rows), circle, 0);
        return (ShareActivity) next(main);
    }

    /** The position of the first row of SysMsgActivity's list that shows such a summary. */
    private static int row(ListView list, Predicate<NewMsgBean> which) {
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof NewMsgBean) || !which.test((NewMsgBean) list.getAdapter().getItem(position))) {
            position++;
        }
        return position;
    }

    private static List<MsgBean> chat(MsgActivity chat) {
        return chat.pageView.msgList;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<Msg> stored() {
        return DBHelper.getInstance(app()).getDaoSession().queryRaw(Msg.class, "WHERE device_id = ? or friend_id = ?", "" + WATCH, "" + WATCH);
    }

    /**
     * The tab lists the chat the server holds (a check-in of a watch member who is no friend brings no family
     * circle), MsgSyncTask stores it, a tap marks it read, a long press deletes it.
     */
    @Test
    public void messagesTabListsMarksReadAndDeletesAChat() throws Exception {
        server.watchMessage(WATCH, "I am at school");
        int grandma = server.addUser("13600136000", "Grandma", WATCH);
        MainMenusActivity main = logIn();
        ApiRequests.addCheckIn(DeviceFactory.createDeviceWithId(grandma), "116.4,39.9", "#Zoo#\nAt the zoo", null);
        ListView list = messagesTab(main);
        waitOn(() -> stored().size() == 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(WatchServer.WATCH_NICK, text(row, R.id.device_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_msg).getVisibility());

        list.performItemClick(row, 1, 0);
        assertFalse(MainMenusActivity.unreadCounts.containsKey(WATCH));
        assertEquals(MsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitOn(() -> ApiRequests.getMessages(ToroApplication.userContext.getProfile(), WATCH, 0, 0).getMessages().isEmpty());
        assertTrue(stored().isEmpty());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** SysMsgActivity lists the watch's voice message; deleting the chat removes the voice file kept for it. */
    @Test
    public void messageListDeletesAChatWithItsVoiceFile() throws Exception {
        server.watchVoice(WATCH, VOICE, 2);
        logIn();
        SysMsgActivity messages = start(SysMsgActivity.class, null);
        waitOn(() -> stored().size() == 1);
        ListView list = messages.findViewById(R.id.msgManagerListView);
        int position = row(list, bean -> bean.getId() == WATCH);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(app().getString(R.string.msg_voice), text(row, R.id.msg_content));
        // the voice as SoundDownloader keeps it once heard
        String url = stored().get(0).getMsg();
        File voice = new File(ToroApplication.mediaDir, url.substring(url.lastIndexOf('/') + 1));
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), VOICE);

        list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitOn(() -> !voice.exists());
        assertTrue(stored().isEmpty());
    }

    /** The chat shows the conversation; a typed text and a recorded voice message reach the server and the list. */
    @Test
    public void chatSendsTextAndRecordedVoice() throws Exception {
        server.watchMessage(WATCH, "Where are you");
        MsgActivity chat = openChat();
        waitOn(() -> chat(chat).size() == 1);
        ListView list = chat.findViewById(R.id.msg_list);
        assertEquals("Where are you", text(list.getAdapter().getView(0, null, list), R.id.friend_msg_content));

        type(chat, R.id.msg, "Come home");
        click(chat, R.id.send);
        waitOn(() -> chat(chat).size() == 2 && chat(chat).get(1).getStatus() == 1);
        assertEquals("Come home", text(list.getAdapter().getView(1, null, list), R.id.my_msg_content));

        click(chat, R.id.toSendVoiceView);
        View button = chat.findViewById(R.id.voice);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long end = System.currentTimeMillis() + 1300;
        waitOn(() -> System.currentTimeMillis() > end);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitOn(() -> chat(chat).size() == 3 && chat(chat).get(2).getStatus() == 1);
        MsgBean sent = chat(chat).get(2);
        assertEquals(3, (int) sent.getType());
        assertTrue(sent.getVoiceFile().startsWith(server.baseUrl + "/files/"));
        assertArrayEquals(VOICE, new URL(sent.getVoiceFile()).openStream().readAllBytes());
        assertEquals("2\"", text(list.getAdapter().getView(2, null, list), R.id.right_text_bubble_time));
    }

    /** With no card mounted the voice button tells it cannot record, closes its dialog and sends nothing. */
    @Test
    public void voiceButtonWithoutCardRecordsNothing() throws Exception {
        server.watchMessage(WATCH, "Where are you");
        MsgActivity chat = openChat();
        waitOn(() -> chat(chat).size() == 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(chat, R.id.toSendVoiceView);
        View button = chat.findViewById(R.id.voice);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(app().getString(R.string.no_audio_record), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, chat(chat).size());
    }

    /** A tap on the watch's voice message downloads it (SoundDownloader) and plays it (SoundPlayer). */
    @Test
    public void receivedVoiceDownloadsAndPlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        server.watchVoice(WATCH, VOICE, 2);
        MsgActivity chat = openChat();
        waitOn(() -> chat(chat).size() == 1);
        ListView list = chat.findViewById(R.id.msg_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2\"", text(row, R.id.text_bubble_time));

        row.findViewById(R.id.voiceRyt).performClick();
        waitOn(() -> SoundPlayer.mediaPlayer.isPlaying());
        String url = chat(chat).get(0).getVoiceFile();
        assertArrayEquals(VOICE, Files.readAllBytes(Paths.get(ToroApplication.mediaDir, url.substring(url.lastIndexOf('/') + 1))));
        waitOn(() -> !SoundPlayer.mediaPlayer.isPlaying());
    }

    /** The chat pages back: older local messages first, then the older ones only the server holds. */
    @Test
    public void pullingDownLoadsOlderMessagesFromTheServer() throws Exception {
        for (int i = 1; i <= 25; i++) {
            server.watchMessage(WATCH, "Message " + i);
            Thread.sleep(2);
        }
        MsgActivity chat = openChat();
        waitOn(() -> chat(chat).size() == 10);
        chat.pageView.onRefresh(null);
        assertEquals(20, chat(chat).size());
        chat.pageView.onRefresh(null);
        waitOn(() -> chat(chat).size() == 25);
        assertEquals("Message 1", chat(chat).get(0).getMsg());
    }

    /** The chat refuses text over 140 characters and characters the watch cannot show. */
    @Test
    public void chatRefusesTooLongOrUnsupportedText() throws Exception {
        server.watchMessage(WATCH, "Hi");
        MsgActivity chat = openChat();
        type(chat, R.id.msg, new String(new char[141]).replace('\0', 'a'));
        click(chat, R.id.send);
        assertEquals(app().getString(R.string.text_count_limit), ShadowToast.getTextOfLatestToast());
        type(chat, R.id.msg, "Hi \uD83D\uDE00");
        click(chat, R.id.send);
        assertEquals(app().getString(R.string.message_characters), ShadowToast.getTextOfLatestToast());
        assertEquals(1, chat(chat).size());
    }

    /** A picture picked from a documents provider (no file path) is decoded from its uri and sent. */
    @Test
    public void chatSendsAPictureFromTheGallery() throws Exception {
        server.watchMessage(WATCH, "Hi");
        MsgActivity chat = openChat();
        waitOn(() -> chat(chat).size() == 1);
        // the photo folder as LoadingActivity creates it
        new File(ToroApplication.photoDir).mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        click(chat, R.id.sendImage);
        ViewGroup window = (ViewGroup) chat.getWindow().getDecorView();
        window.getChildAt(window.getChildCount() - 1).findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitOn(() -> chat(chat).size() == 2 && chat(chat).get(1).getStatus() == 1);
        MsgBean sent = chat(chat).get(1);
        assertEquals(2, (int) sent.getType());
        assertTrue(sent.getPhoto().startsWith(server.baseUrl + "/files/"));
        assertTrue(new URL(sent.getPhoto()).openStream().readAllBytes().length > 0);
    }

    /**
     * The activity feed row of the messages tab opens the watch's calls and messages; in edit mode a ticked call stays
     * ticked when its row is reused for another call, and delete removes it.
     */
    @Test
    public void cloudDataShowsTheWatchCallsAndDeletesTheTickedOne() throws Exception {
        server.watchCall(WATCH, "13700137000", 0, 1);
        server.watchCall(WATCH, "13800138000", 0, 1);
        server.watchMessage(WATCH, "Hi");
        MainMenusActivity main = logIn();
        ListView tab = messagesTab(main);
        tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
        CloudDataActivity cloud = (CloudDataActivity) next(main);
        ListView list = cloud.findViewById(R.id.cloud_list);
        waitOn(() -> list.getAdapter().getCount() == 2);
        String ticked = text(list.getAdapter().getView(0, null, list), R.id.mobile);
        String kept = text(list.getAdapter().getView(1, null, list), R.id.mobile);
        assertEquals("13700137000 13800138000", ticked.compareTo(kept) < 0 ? ticked + " " + kept : kept + " " + ticked);
        click(cloud, R.id.tv_edit);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.cb_select).performClick();
        list.getAdapter().getView(1, row, list);
        click(cloud, R.id.tv_delete);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, text(list.getAdapter().getView(0, null, list), R.id.mobile));
    }

    /**
     * A friend's check-in puts the family circle (ShareActivity) on the messages tab under its title; it shows no
     * calls, nor a watch member who is no friend; a comment is added; the mark button checks in at the phone's fix, and
     * the circle shown on return holds the check-in and the comment; the comment is deleted.
     */
    @Test
    public void feedCommentIsAddedAndDeleted() throws Exception {
        System.setProperty("amap.location", "39.95,116.30");
        server.watchCall(WATCH, "13700137000", 0, 1);
        int dad = server.addUser("13500135000", "Dad", WatchServer.USER_ID);
        int grandma = server.addUser("13600136000", "Grandma", WATCH);
        MainMenusActivity main = logIn();
        ApiRequests.addCheckIn(DeviceFactory.createDeviceWithId(dad), "116.4,39.9", "#Park#\nAt the park", null);
        ApiRequests.addCheckIn(DeviceFactory.createDeviceWithId(grandma), "116.4,39.9", "#Zoo#\nAt the zoo", null);
        click(main, R.id.tab_msgs);
        waitOn(() -> ((ListView) main.findViewById(R.id.msgManagerListView)).getAdapter().getCount() == 2);
        ListView rows = main.findViewById(R.id.msgManagerListView);
        int circle = row(rows, bean -> bean.getType() == NewMsgBean.TYPE_FAMILY_CIRCLE);
        View circleRow = rows.getAdapter().getView(circle, null, rows);
        assertEquals(app().getString(R.string.family_circle), text(circleRow, R.id.device_name));
        rows.performItemClick(circleRow, circle, 0);
        ShareActivity share = (ShareActivity) next(main);
        ExpandableListView list = share.findViewById(R.id.msg_expandlist);
        ExpandableListAdapter feed = list.getExpandableListAdapter();
        waitOn(() -> feed.getGroupCount() > 0);
        assertEquals(1, feed.getGroupCount());
        View checkIn = feed.getGroupView(0, true, null, list);
        assertEquals("At the park", text(checkIn, R.id.msg));
        assertEquals("Park", text(checkIn, R.id.activeLocation));

        checkIn.findViewById(R.id.comment_view).performClick();
        share.layout.commentPanel.findViewById(R.id.sendcomment).performClick();
        assertEquals(app().getString(R.string.comment_msg_not_null), ShadowToast.getTextOfLatestToast());
        checkIn.findViewById(R.id.comment_view).performClick();
        share.layout.commentInput.setText("Nice");
        share.layout.commentPanel.findViewById(R.id.sendcomment).performClick();
        waitOn(() -> feed.getChildrenCount(0) == 1);
        View comment = feed.getChildView(0, 0, true, null, list);
        assertEquals("Nice", text(comment, R.id.comment_msg));
        assertEquals(1, ApiRequests.share(ToroApplication.userContext.getProfile(), 0, 0, 0).getActiveResults().get(0).getCommentList().size());

        click(share, R.id.markIcon);
        MarkPhotoActivity mark = (MarkPhotoActivity) next(share);
        TextView place = mark.findViewById(R.id.address);
        waitOn(() -> !place.getText().toString().equals(app().getString(R.string.myloc)));
        System.clearProperty("amap.location");
        type(mark, R.id.mark_content, "Home");
        click(mark, R.id.sendButton);
        waitOn(mark::isFinishing);
        String[] lonLat = ApiRequests.share(ToroApplication.userContext.getProfile(), 0, 0, 0).getActiveResults().get(0).getO_lonlat().split(",");
        assertArrayEquals(new double[]{116.30, 39.95}, new double[]{Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])}, 0.01);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(share);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(share);
        waitOn(() -> feed.getGroupCount() == 2 && feed.getChildrenCount(1) == 1);

        comment = feed.getChildView(1, 0, true, null, list);
        comment.findViewById(R.id.container2).performLongClick();
        share.layout.deletePopup.findViewById(R.id.delete_comment).performClick();
        waitOn(() -> feed.getChildrenCount(1) == 0);
        assertTrue(ApiRequests.share(ToroApplication.userContext.getProfile(), 0, 0, 0).getActiveResults().get(1).getCommentList().isEmpty());
    }

    /** A friend's check-in at a fix with a text that names no place shows in the family circle as that text. */
    @Test
    public void feedShowsACheckInWithoutAPlaceAsText() throws Exception {
        int dad = server.addUser("13500135000", "Dad", WatchServer.USER_ID);
        MainMenusActivity main = logIn();
        ApiRequests.addCheckIn(DeviceFactory.createDeviceWithId(dad), "116.4,39.9", "At the park", null);
        ShareActivity share = familyCircle(main);
        ExpandableListView list = share.findViewById(R.id.msg_expandlist);
        ExpandableListAdapter feed = list.getExpandableListAdapter();
        waitOn(() -> feed.getGroupCount() == 1);
        View checkIn = feed.getGroupView(0, true, null, list);
        assertEquals("At the park", text(checkIn, R.id.msg));
        assertEquals(View.GONE, checkIn.findViewById(R.id.activeLocationTopView).getVisibility());
    }

    /** A pull on the family circle that brings nothing newer keeps the footer, which then loads the older check-in. */
    @Test
    public void feedPullWithNothingNewerKeepsOlderPages() throws Exception {
        int dad = server.addUser("13500135000", "Dad", WatchServer.USER_ID);
        MainMenusActivity main = logIn();
        for (int i = 1; i <= 21; i++) {
            ApiRequests.addCheckIn(DeviceFactory.createDeviceWithId(dad), "116.4,39.9", "Walk " + i, null);
            Thread.sleep(2);
        }
        ShareActivity share = familyCircle(main);
        ExpandableListView list = share.findViewById(R.id.msg_expandlist);
        ExpandableListAdapter feed = list.getExpandableListAdapter();
        waitOn(() -> feed.getGroupCount() == 21 && !ActiveListPanel.loading);
        int[] answers = {0};
        feed.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        View pull = share.findViewById(R.id.refresh_root);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500, 0));
        waitOn(() -> answers[0] > 0);
        assertEquals(21, feed.getGroupCount());
        feed.getGroupView(20, false, null, list);
        waitOn(() -> share.layout.activeList.size() == 21);
    }

    /** A pushed chat message refreshes the open chat. */
    @Test
    public void pushedChatMessageRefreshesTheOpenChat() throws Exception {
        server.watchMessage(WATCH, "Are you coming");
        MsgActivity chat = openChat();
        waitOn(() -> chat(chat).size() == 1 && chat.pageView.loadingBar.getVisibility() == View.GONE);
        server.watchMessage(WATCH, "At the gate");
        MiPushMessage message = new MiPushMessage();
        message.setPassThrough(1);
        message.setContent("{\"t\":3,\"fid\":" + WATCH + ",\"m\":\"At the gate\"}");
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app().getPackageName());
        app().sendBroadcast(intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        waitOn(() -> chat(chat).size() == 2);
        assertEquals("At the gate", chat(chat).get(1).getMsg());
    }

    /** On a phone without a proximity sensor the open chat takes a pushed message without freezing. */
    @Test
    public void chatWithoutProximitySensorDoesNotFreeze() throws Exception {
        server.watchMessage(WATCH, "Are you coming");
        MainMenusActivity main = logIn();
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY));
        ListView list = messagesTab(main);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        next(main);
        MiPushMessage message = new MiPushMessage();
        message.setPassThrough(1);
        message.setContent("{\"t\":3,\"fid\":" + WATCH + ",\"m\":\"At the gate\"}");
        long start = System.currentTimeMillis();
        app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app().getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
