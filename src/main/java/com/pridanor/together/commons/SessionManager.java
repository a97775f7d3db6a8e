/*
 * Tracks per-key sound playback sessions. startRequest marks the key as state 2 and starts a
 * download. The download callback starts playback and a 500 ms timer, and playback callbacks move
 * the key through states 4, 6 and 7. The timer cycles a frame counter per key and pings the
 * caller's Handler with message 0. One shared instance, one Handler and one Timer serve all keys,
 * so each new request replaces the previous handler and timer.
 */
package com.pridanor.together.commons;

import android.os.Handler;

import com.pridanor.together.location.KeyValueListener;
import com.pridanor.together.location.StateListener;
import com.pridanor.together.service.SoundDownloader;
import com.pridanor.together.utils.SoundPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理任务的状态与进度，监听任务的执行状态，并执行停止等操作
 */
public class SessionManager {
	public Map<String, Integer> stateMap = new HashMap<String, Integer>();
	public Map<String, Integer> progressMap = new HashMap<String, Integer>();
	public Map<String, Integer> animationFrames = new HashMap<String, Integer>();
	private Handler handler = null;
	private Timer timer = null;

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class TaskStateListener implements StateListener {
		String key = null;

		public TaskStateListener(String key) {
			this.key = key;
		}

		@Override
		public void onStart() {
			stateMap.put(key, 4);
			animationFrames.put(key, 0);
		}

		@Override
		public void onProgress(int progress) {
			progressMap.put(key, progress);

		}

		@Override
		public void onStop() {
			stateMap.put(key, 6);

		}

		@Override
		public void onFinish() {
			stateMap.put(key, 7);

		}
	};

	class ResponseListener implements KeyValueListener {
		String key = null;

		ResponseListener(String key) {
			this.key = key;
		}

		@Override
		public void onKeyValue(String k, int v) {

			// On 1, sound k is played with a listener that records states under key, and polling
			// starts. On 2, state 2 is recorded for key. On 0 or any other value, nothing happens.
			switch (v) {
			case 0:

				break;
			case 1:
				SoundPlayer.play(k, new TaskStateListener(key));
				startPolling(key);
				break;
			case 2:
				stateMap.put(key, 2);
				break;

			default:
				break;
			}

		}
	};

	public void startPolling(final String key) {
		if (timer != null) {
			timer.cancel();
		}

		// 每 500ms 通知一次 handler，状态不为 7 时停止计时
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Stops the timer once the key has a recorded state other than 7. The frame update
				// and handler ping below still run for this last tick.
				if (stateMap.containsKey(key)) {
					if (stateMap.get(key) != 7) {
						timer.cancel();
						timer = null;
					}
				}

				int frame = -1;
				if (animationFrames.containsKey(key)) {
					frame = animationFrames.get(key);
				}

				// The frame counter wraps: a missing key becomes 0, then 0 goes to 1, 1 to 2, and
				// 2 back to 0.
				if (frame >= 2) {
					animationFrames.put(key, -1);
					frame = -1;
				}
				animationFrames.put(key, frame + 1);

				if (handler != null) {
					handler.sendEmptyMessage(0);
				}

			}
		}, 0, 500);

	}

	public void startRequest(String k, String cid, Handler status) {
		handler = status;

		// A key in state 7 is toggled. It is set to 6, playback and the timer stop, the handler is
		// pinged, and no download starts. Any other state, or a missing key, starts a new
		// download.
		if (stateMap.containsKey(k)) {
			if (stateMap.get(k) != 4) {
				if (stateMap.get(k) == 7) {
					stateMap.put(k, 6);
					finish();
					status.sendEmptyMessage(0);
					return;
				}
			}
		}

		stateMap.put(k, 2);
		SoundDownloader.downloadSound(cid, new ResponseListener(k));

	}

	/**
	 * Stops the player and the timer; the state, progress and frame maps keep their entries.
	 */
	public void finish() {
		SoundPlayer.stop();
		cancelTimer();
	}

	public static SessionManager instance = null;
}
