package com.pridanor.together.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.brareno.watch.activity.GpsRecordingAty;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.data.GpsInfo;
import com.pridanor.together.utils.DeviceFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps this phone's location on the user's profile and reports it to the server as the location of
 * the user's own device. There is one reporter per interval in seconds: start keeps the one for its
 * interval reporting every interval until stop; the one from getInstance (interval 0) reports once
 * per startLocating.
 */
public class LocationReporter implements AMapLocationListener {
  private static HashMap<Integer, LocationReporter> reporters = new HashMap<Integer, LocationReporter>();

  private Context context;
  private int interval;
  private boolean running = false;
  private AMapLocationClient locationClient;
  private Handler handler = new Handler(Looper.getMainLooper());

  private Runnable nextLocating = new Runnable() {
    @Override
    public void run() {
      startLocating();
    }
  };

  private LocationReporter(Context context, int interval) {
    this.context = context.getApplicationContext();
    this.interval = interval;
    locationClient = new AMapLocationClient(this.context);
    locationClient.setLocationListener(this);
  }

  private static synchronized LocationReporter get(Context context, int interval) {
    LocationReporter reporter = reporters.get(interval);
    if (reporter == null) {
      reporter = new LocationReporter(context, interval);
      reporters.put(interval, reporter);
    }
    return reporter;
  }

  public static LocationReporter getInstance(Context context) {
    return get(context, 0);
  }

  public static LocationReporter start(Context context, int interval) {
    LocationReporter reporter = get(context, interval);
    if (!reporter.running) {
      reporter.running = true;
      reporter.startLocating();
    }
    return reporter;
  }

  public void startLocating() {
    locationClient.startLocation();
  }

  public void stop() {
    running = false;
    handler.removeCallbacks(nextLocating);
    locationClient.stopLocation();
  }

  @Override
  public void onLocationChanged(final AMapLocation location) {
    if (running) {
      handler.postDelayed(nextLocating, interval * 1000L);
    }
    if (location == null || location.getErrorCode() != 0) {
      return;
    }
    ToroApplication.userContext.getProfile().setLat(location.getLatitude());
    ToroApplication.userContext.getProfile().setLon(location.getLongitude());
    // The recording screen, while open, lists this report's Wi-Fi scan placed at the fix.
    if (GpsRecordingAty.instance != null) {
      ArrayList<GpsInfo> infos = AppUtils.getWifiGpsInfos(context);
      for (GpsInfo info : infos) {
        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());
      }
      GpsRecordingAty.instance.updateGpsInfos(infos);
    }
    new Thread() {
      @Override
      public void run() {
        try {
          Device device = DeviceFactory.createDeviceWithNetwork(context,
              ToroApplication.userContext.getProfile().getDeviceId());
          // Way 2 is a GPS fix, 1 a network one.
          ApiRequests.sendRolling(device, DeviceFactory.toGpsLocation(location),
              "gps".equals(location.getProvider()) ? 2 : 1);
        } catch (ApiException e) {
          e.printStackTrace();
        }
      }
    }.start();
  }
}
