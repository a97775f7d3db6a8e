/*
 * Button that records a voice clip while it is held. Pressing creates an AudioRecorder, shows a
 * volume dialog and starts a polling thread. That thread reads the amplitude every 200 ms and
 * posts messages to a Handler: update the volume icon, stop at the maximum length, or stop when
 * nothing was heard after one second. Releasing also calls finishRecording, which acts only in the
 * recording state and reports once to the EventListener. It sends code 2 with a null path for
 * short, silent or cancelled clips, and otherwise code 1 with the file path and the length rounded
 * up to whole seconds.
 */
package com.pridanor.together.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.location.EventListener;
import com.brareno.watch.activity.R;

public class AudioRecorderButton extends Button implements OnTouchListener {
	private static int maxSeconds = 20;
	private static int minSeconds = 1;
	private static int STATE_IDLE = 0;
	private static int STATE_RECORDING = 1;
	private static int STATE_FINISHED = 2;
	/**
	 * The state, time and amplitude fields are static, so every instance of this button shares
	 * them.
	 */
	private static int state = STATE_IDLE;
	/**
	 * Grows by 0.2 for each 200 ms poll, so it counts seconds of recording.
	 */
	private static float elapsedSeconds = 0;
	private static double amplitude = 0;

	private Context context;
	private Dialog dialog;
	private ImageView volumeImage; // 音量指示图片
	private TextView hintText;
	/**
	 * A new recorder, with a new file, is made for each press.
	 */
	private AudioRecorder recorder;
	private EventListener listener;
	private Thread recordThread;
	private boolean hasSound = true;
	/**
	 * Set on ACTION_UP; a release outside the button cancels the clip.
	 */
	private boolean releaseInside = true;
	private String amrPath = null;

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnTouchListener(this);
	}

	/**
	 * 判断松开位置，如果在控件外，则取消录音
	 */
	public static boolean isTouchInside(int[] size, MotionEvent event) {
		// A point up to 130 px above the top edge still counts as inside: y = -100 is inside, y =
		// -150 is outside.
		if (event.getY() < -130 || event.getY() > size[1]
				|| event.getX() < 0 || event.getX() > size[0]) {
			return false;
		}
		return true;
	}

	private String getAmrPath(){
		return recorder.getFilePath();
	}

	/**
	 * 录制完成，收尾工作
	 */
	private void finishRecording() {
		// 当前状态为正在录音的时候才能调用stopRecording()
		if (state == STATE_RECORDING) {
			// Leaving the recording state first makes a second call a no-op (the Handler and
			// ACTION_UP can both arrive) and ends the polling loop.
			state = STATE_FINISHED;
			// 隐藏对话框
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// The finally block clears the amplitude even if stop throws.
				recorder.stopRecording();
			} finally {
				amplitude = 0;
			}

			// Example: a 0.8 s clip is under the 1 s minimum, so a toast is shown and code 2 is
			// sent. Only this branch puts the state back to idle.
			if (elapsedSeconds < minSeconds) { // 显示录音时间过短Toast提示
				showShortToast();
				state = STATE_IDLE;
				listener.onEvent(null,2);
			} else if(!hasSound){
				listener.onEvent(null,2);
			}else if(!releaseInside){
				listener.onEvent(null,2);
			}else{ // 向父级视图组件传递录音文件绝对路径
				amrPath = getAmrPath();
				// The length is rounded up, so a 3.4 s clip reports 4.
				listener.onEventRange(amrPath,1,(int) Math.ceil(elapsedSeconds));
			}
		}
	}

	/**
	 * 启动录音监听线程
	 */
	void startRecordThread() {
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	private Runnable recordRunnable = new Runnable() {
		// The Handler is made along with the button, so handleMessage runs on that thread, which
		// is the one allowed to touch the dialog and views.
		Handler handler = new Handler() { // 用于实现线程之间的通信，通过Message对象进行传输
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:  // 录音时间已经达到最长录音时间
					finishRecording(); // 停止录音
					break;
				case 1: // 界面更新消息
					updateVolumeIcon();
					break;
				case 2: // 没有检测到声音
					Toast.makeText(context, R.string.no_audio_record, Toast.LENGTH_SHORT).show();
					finishRecording(); // 停止录音
					break;
				}
			}
		};

		public void run() { // 每隔200毫秒检查一次振幅，录音1秒后振幅仍为0则视为没有声音
			elapsedSeconds = 0;
			while (state == STATE_RECORDING) {
				// A maxSeconds of 0 turns the limit off; otherwise message 0 asks the Handler to
				// finish at 20 s.
				if (elapsedSeconds >=maxSeconds && maxSeconds!=0) {
					handler.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);  // 两次检测振幅的间隔
						elapsedSeconds += 0.2;
						// The state is checked again after the sleep because recording may have
						// ended, and the recorder been released, while this thread slept.
						if (state == STATE_RECORDING) {
							amplitude = recorder.getMaxAmplitude();
							// Five polls give one second; if the peak is still 0 then, the clip is
							// treated as silent and stopped.
							if (elapsedSeconds>= 1 && amplitude == 0) {
								hasSound = false;
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * 更新音量指示的图标
	 */
	void updateVolumeIcon() {
		// Doubling bands pick one of eight icons, e.g. an amplitude of 1000 falls in 800–1600 and
		// shows voice_value_4.
		if (amplitude < 200) {
			volumeImage.setImageResource(R.drawable.voice_value_1);
		} else if (amplitude > 200 && amplitude < 400) {
			volumeImage.setImageResource(R.drawable.voice_value_2);
		} else if (amplitude > 400 && amplitude < 800) {
			volumeImage.setImageResource(R.drawable.voice_value_3);
		} else if (amplitude > 800 && amplitude < 1600) {
			volumeImage.setImageResource(R.drawable.voice_value_4);
		} else if (amplitude > 1600 && amplitude < 3200) {
			volumeImage.setImageResource(R.drawable.voice_value_5);
		} else if (amplitude > 3200 && amplitude < 5000) {
			volumeImage.setImageResource(R.drawable.voice_value_6);
		} else if (amplitude > 5000 && amplitude < 7000) {
			volumeImage.setImageResource(R.drawable.voice_value_7);
		} else if (amplitude > 7000) {
			volumeImage.setImageResource(R.drawable.voice_value_8);
		}
	}

	/**
	 * 展示对话框
	 */
	void showDialog() {
		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.audio_record_dialog);
		// These views exist only once the dialog is shown; ACTION_MOVE writes to hintText.
		volumeImage = dialog.findViewById(R.id.dialog_img);
		hintText = dialog.findViewById(R.id.record_msg);

		dialog.show();
	}

	/**
	 * 时间过短消息提示
	 */
	void showShortToast() {
		// A custom toast view stacks the too-short icon above white 14 sp text on the record
		// background.
		Toast toast = new Toast(context);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(20, 20, 20, 20);

		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.voice_to_short);

		TextView text = new TextView(context);
		text.setText(R.string.time_shot);
		text.setTextSize(14);
		text.setTextColor(Color.WHITE);

		view.addView(image);
		view.addView(text);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundResource(R.drawable.record_bg);

		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		// Width and height are passed as size[0] and size[1] to isTouchInside.
		int[] locations = new int[] { getWidth(), getHeight() };
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (state != STATE_RECORDING) {
				try {
					// The name is the current time in milliseconds, so each press gets a new file.
					String path = System.currentTimeMillis() + ".amr";
					recorder = new AudioRecorder(path); // 根据当前时间命名，防止重复
					hasSound = true;
					// The state is set before the recorder starts; the catch block puts it back to
					// idle if the dialog or recorder fails.
					state = STATE_RECORDING;
					showDialog();
					recorder.startRecording();
				} catch (final Exception e) {
					state = STATE_IDLE;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(context, R.string.no_audio_record, Toast.LENGTH_SHORT).show();
				}
				// The polling thread starts even if starting the recorder failed; with the state back
				// to idle it ends at once.
				startRecordThread();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				// Stopping waits half a second. This runs on the touch thread, which is blocked
				// for that time.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isTouchInside(locations, event)) {
				releaseInside = true;
			} else {
				releaseInside = false;
			}
			finishRecording();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTouchInside(locations, event)) {
				hintText.setText(R.string.slip_finger_cancel);
			} else {
				hintText.setText(R.string.release_finger_cancel);
			}
			break;
		}
		// Returning false lets the Button's own touch handling run as well.
		return false;
	}

	/**
	 * Must be set before a recording ends, since finishRecording calls the listener without a null
	 * check.
	 */
	public void setAudioRecorderListener(EventListener listener) {
		this.listener = listener;
	}
}
