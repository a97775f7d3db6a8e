package com.pridanor.together.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Reports this phone's location every minute while it runs (the "send location" setting).
 */
public class GpsTrackService extends Service {
  private static final int INTERVAL = 60;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LocationReporter.start(this, INTERVAL);
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    LocationReporter.start(this, INTERVAL).stop();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
