package com.pridanor.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brareno.watch.activity.AppTest;
import com.brareno.watch.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.NewMsgGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.messaging.MsgSyncTask;
import com.pridanor.together.server.WatchServer;
import com.pridanor.together.utils.scan.QrCodeGenerator;
import com.pridanor.together.view.RefreshableView;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The library layer: push, the QR code of a watch read back by the scanner's decode
 * path, the message store and the pull-to-refresh of the chat and feed lists.
 */
public class LibraryTest extends AppTest {

    @Test
    public void pushedChatMessageIsNotifiedAndRefreshesTheLists() {
        MiPushMessage message = new MiPushMessage();
        message.setPassThrough(1);
        message.setContent("{\"t\":3,\"fid\":" + WatchServer.WATCH_ID + ",\"m\":\"Come home\"}");
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app().getPackageName());
        app().sendBroadcast(intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(WatchServer.WATCH_ID);
        assertEquals(app().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come home", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.containsAll(Arrays.asList("action_refresh_sys", "action_conversation_manage")));
    }

    @Test
    public void watchQrCodeDecodesFromACameraFrame() throws Exception {
        String text = "http://w.watch-app.example/w/" + WatchServer.WATCH_SN;
        Bitmap qr = QrCodeGenerator.createQrCode(text, 350);
        Class<?> cameraManager = Class.forName("com.pridanor.together.utils.scan.CameraManager");
        ReflectionHelpers.callStaticMethod(cameraManager, "init", ClassParameter.from(Context.class, app()));
        Object manager = ReflectionHelpers.callStaticMethod(cameraManager, "get");
        ReflectionHelpers.callInstanceMethod(manager, "openDriver",
                ClassParameter.from(SurfaceHolder.class, new SurfaceView(app()).getHolder()));
        ReflectionHelpers.callInstanceMethod(manager, "startPreview");
        final Message[] frame = new Message[1];
        Handler decodeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                frame[0] = Message.obtain(msg);
            }
        };
        ReflectionHelpers.callInstanceMethod(manager, "requestPreviewFrame",
                ClassParameter.from(Handler.class, decodeHandler), ClassParameter.from(int.class, 3));

        // The camera shows the code on white: an NV21 frame of the preview size, luminance first.
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                nv21[(top + y) * size.width + left + x] = (byte) qr.getPixel(x, y);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        shadowOf(Looper.getMainLooper()).idle();

        LuminanceSource source = ReflectionHelpers.callInstanceMethod(manager, "buildLuminanceSource",
                ClassParameter.from(byte[].class, frame[0].obj), ClassParameter.from(int.class, frame[0].arg1),
                ClassParameter.from(int.class, frame[0].arg2));
        // Read as CaptureActivityHandler.decode does (that class waits for AddMemberMsgActivity).
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                Collections.singletonList(BarcodeFormat.QR_CODE)));
        assertEquals(text, reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText());
        ReflectionHelpers.callInstanceMethod(manager, "closeDriver");
    }

    @Test
    public void newMessagesOfTheSummaryAreStoredForTheList() throws Exception {
        ToroApplication.userContext.getProfile().setDeviceId(WatchServer.USER_ID);
        server.watchMessage(WatchServer.WATCH_ID, "I am at school");
        NewMsgGetResponse summary = ApiRequests.getNewMessages(ToroApplication.userContext.getProfile());
        new MsgSyncTask(summary.getSysMsg() != null, summary.getNewMsgs(), app(), new Handler(Looper.getMainLooper())).run();

        Msg stored = DBHelper.getInstance(app()).first(Msg.class, "WHERE device_id = ? ORDER BY time DESC", WatchServer.WATCH_ID);
        assertEquals("I am at school", stored.getMsg());
    }

    @Test
    public void everyPullDownRefreshesEvenIfNotFinished() {
        RefreshableView view = new RefreshableView(app(), null);
        final int[] refreshes = new int[1];
        view.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView v) {
                refreshes[0]++;
            }
        });
        float pull = 80 * app().getResources().getDisplayMetrics().density;
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, pull, 0));
        }
        assertEquals(2, refreshes[0]);
    }
}
