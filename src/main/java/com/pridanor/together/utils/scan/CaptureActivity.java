/*
 * Scans a code with the camera, reduces the decoded text to a serial number and looks it up on the
 * server. The camera opens only once the preview surface exists and the activity is resumed,
 * through onResume or surfaceCreated, and it closes in onPause. CaptureActivityHandler runs
 * decoding and calls handleDecode with each result. handleDecode beeps, vibrates and starts
 * queryDevice, whose worker thread stores the response in friendsInfo and posts message 0 to
 * messageHandler. processMessage then closes the wait dialog and either opens AddMemberMsgActivity
 * with the found device or shows a failure toast.
 */
package com.pridanor.together.utils.scan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.brareno.watch.activity.AddMemberMsgActivity;
import com.brareno.watch.activity.BaseActivity;
import com.brareno.watch.activity.R;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Records whether the preview surface exists, so onResume knows whether surfaceCreated will
     * still arrive to open the camera.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Serial cut out in handleDecode; processMessage reads it again for the "id" extra.
     */
    private String resultText;
    private ProgressDialog progressDialog2;

    /**
     * Never changed here; passed as the last argument of the friend-info request.
     */
    private int searchType = 0;

    /**
     * Written by the query thread and read by processMessage; it stays null when the request
     * throws ApiException, which processMessage treats as a failed search.
     */
    FriendsInfoGetResponse friendsInfo = null;

    /**
     * If opening the driver throws IOException or RuntimeException, this returns with no handler,
     * so nothing is decoded; a handler is made only when none exists.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void redrawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 在后台线程中查询扫描到的序列号
     */
    private void queryDevice(final String sn) {
        showProgress();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    friendsInfo = ApiRequests.getFriendInfo(ToroApplication.userContext.getProfile(),
                            sn, 1, searchType);
                } catch (ApiException e) {
                    e.printStackTrace();

                } finally {
                    // Posted in finally, so processMessage runs and closes the dialog even after
                    // an ApiException.
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan);

        // Must run before onResume or surfaceCreated call CameraManager.get().
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stopped = false;
        // Back returns RESULT_CANCELED with an empty "RESULT" extra and finishes; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("RESULT", "");
            Intent resultIntent = new Intent();
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_CANCELED, resultIntent);
            this.finish();
            stopped = true;
        } else {
            stopped = super.onKeyDown(keyCode, event);
        }
        return stopped;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Decoding stops before the camera is released; nulling the handler lets initCamera build
        // a new one after resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {

            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {

            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are needed for camera preview on older platform versions and
            // are ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // There is no beep in silent or vibrate ringer mode, and initBeepSound then loads nothing.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Reset so the next onResume registers the callback and waits for surfaceCreated again.
        hasSurface = false;
    }

    /**
     * 处理解析扫描结果
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        viewfinderView.drawResultBitmap(barcode);
        playBeepAndVibrate();
        resultText = result.getText();

        // Keeps the text after the last "sn=", or else after the last "/": "a/b?sn=AB12" and
        // "a/b/AB12" both give "AB12". Text with neither stays whole, since lastIndexOf returns -1
        // and substring(0) is the full string.
        if (!"".equals(resultText)) {
            if (resultText.indexOf("sn=") > -1) {
                resultText = resultText.substring(resultText.lastIndexOf("sn=") + 3);
            } else {
                resultText = resultText.substring(resultText.lastIndexOf("/") + 1);
            }
        }

        queryDevice(resultText);
        System.out.println("SCAN SN:======" + resultText);
    }

    private void initBeepSound() {
        // Built once; an IOException while loading the raw beep sets mediaPlayer back to null, and
        // playBeepAndVibrate then skips the sound.
        if (playBeep && mediaPlayer == null) {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file
                        .getLength());
                file.close();
                mediaPlayer.setVolume(VOLUME, VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private static final float VOLUME = 0.10f;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            Log.e("1", "1");
            mediaPlayer.start();
            Log.e("1", "2");
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * Rewinds after each play so the prepared player can beep again on the next scan.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void showProgress() {
        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setMessage(getString(R.string.add_member_waiting));
        progressDialog2.setCancelable(false);
        progressDialog2.show();
    }

    private void dismissProgress() {
        progressDialog2.dismiss();
    }

    @Override
    protected boolean processMessage(Message paramMessage) {
        // Dismissed first so the dialog closes whatever the outcome.
        dismissProgress();

        // The message itself is not read. A success with a device opens AddMemberMsgActivity with
        // the serial, the device and addType 3, then closes this screen. A success without a
        // device leaves the user here. A server failure toasts its message and stays, and a null
        // response toasts the generic failure and finishes.
        if (friendsInfo != null) {
            if (friendsInfo.isSuccess()) {
                Device device = friendsInfo.getInfoDevice();
                if (device != null) {
                    Intent intent = new Intent(CaptureActivity.this, AddMemberMsgActivity.class);
                    intent.putExtra("id", resultText);
                    intent.putExtra("device", device);
                    intent.putExtra("addType", 3);
                    startActivity(intent);
                    this.finish();
                }
            } else {
                Toast.makeText(this, friendsInfo.getMessage(CaptureActivity.this), Toast.LENGTH_SHORT)
                     .show();
            }
        } else {
            Toast.makeText(this, R.string.search_failed_msg, Toast.LENGTH_SHORT).show();
            finish();
        }
        return true;
    }

}
