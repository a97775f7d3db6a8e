/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports to the
 * StateListener passed with the latest play call. onProgress receives the duration in seconds once
 * the player is prepared, onFinish fires right after start returns, onStart fires on completion,
 * and onStop fires when a playing track is stopped.
 */
package com.pridanor.together.utils;

import android.media.MediaPlayer;

import com.pridanor.together.location.StateListener;

public class SoundPlayer {
  public static MediaPlayer mediaPlayer = new MediaPlayer();
  public static StateListener currentCallback = null;

  public static void stop() {

    // The listener is notified only when something was actually playing.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.stop();
      currentCallback.onStop();
    }
  }

  public static void play(String path, StateListener callback) {



    // A playing track is stopped first, so its own listener gets onStop before the new one
    // replaces it.
    if (currentCallback != null) {
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        stop();
      }
    }

    currentCallback = callback;

    try {
      // Returns the player to its idle state so a new data source can be set even after an earlier
      // track.
      mediaPlayer.reset();
      mediaPlayer.setDataSource(path);
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          int duration = toSeconds(mediaPlayer.getDuration());
          currentCallback.onProgress(duration);

        }
      });
      mediaPlayer
          .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
              currentCallback.onStart();
            }
          });
      mediaPlayer.prepare();
      mediaPlayer.start();
      currentCallback.onFinish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static int toSeconds(long milliseconds) {
    // Rounds up to whole seconds: 1500 ms gives 2 and 0 ms gives 0.
    int newMilliseconds = (int) Math.ceil(milliseconds / 1000F);
    if (milliseconds > 0 && newMilliseconds == 0) {
      newMilliseconds = 1;
    }
    return newMilliseconds;
  }
}
