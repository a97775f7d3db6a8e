/*
 * Polls the server for friends' locations and copies each returned fix onto the matching Device in
 * the application's user context, reporting progress through a Handler. Each round sends message
 * 10 before the request and message 20 from finally. A successful response with a non-empty list
 * also sends what=0, or what=1 carrying the device in single-shot mode. latestStopOver carries
 * over between rounds, so each request passes the largest stop-over end seen so far. Rounds repeat
 * every 30 seconds while running stays true, or end after one round when singleShot is set.
 */
package com.pridanor.together.service;

import android.os.Handler;
import android.os.Message;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.LogUtil;

import java.util.List;

public class LocationUpdateThread extends Thread {
  private static final String CLASS_NAME = "UpdateDevicesLatLonTask";
  private FriendsLocResponse locResponse = null;
  /**
   * Read at the top of each round; setting it false ends the loop only after the current round and
   * its sleep.
   */
  public boolean running = true;
  private Device device = null;
  private boolean singleShot = false;
  /**
   * Sent with every request and raised to the largest stop-over end found in the returned beans.
   */
  private long latestStopOver = 0;
  private Handler handler = null;
  public LocationUpdateThread(Device device,boolean singleShot,long latestStopOver,Handler handler){
    this.device = device;
    this.singleShot = singleShot;
    this.latestStopOver = latestStopOver;
    this.handler = handler;

  }
  @Override
  public void run() {
    super.run();
    while (running) {
      try {
        // message 10 opens a polling round, message 20 closes it
        handler.sendEmptyMessage(10);
        String friendId = "";
        if (device != null) {
          // With no device an empty id is sent; otherwise the device id is sent as a string.
          friendId = "" + device.getDeviceId();
        }
        locResponse = ApiRequests.getFriendLocation(
            ToroApplication.userContext.getProfile(), friendId, latestStopOver);
        if (locResponse != null) {
          if (locResponse.isSuccess()) {
            List<GpsBean> beans = locResponse.getGpsBeans();
            if (beans != null
                && beans.size() != 0) {
              for (int i = 0; i < beans.size(); i++) {
                GpsBean gpsBean = beans.get(i);
                if (gpsBean == null) {
                  continue;
                }
                int currentId = gpsBean.getDeviceId();
                Device destDevice = ToroApplication.userContext
                    .getDeviceById(currentId);
                // Unknown devices are skipped with continue, which also skips the stop-over update
                // below, so their values never raise latestStopOver.
                if (destDevice == null) {
                  LogUtil.logWarning(CLASS_NAME, "new friendId["
                      + currentId + "] not found in current friendList");
                  continue;
                } else {
                  destDevice.setLon(gpsBean.getGpsLocation().getLon());
                  destDevice.setLat(gpsBean.getGpsLocation().getLat());
                  destDevice.setLocWay(gpsBean.getLocWay());
                  destDevice.setStopOver(gpsBean.getStopOver());
                  destDevice.setAccuracy(gpsBean.getAccuracy());

                }


                // Keeps the maximum of element 1 of the stop-over array: beans with 100 then 80
                // leave 100 for the next request.
                if (latestStopOver < gpsBean.getStopOver()[1]) {
                  latestStopOver = gpsBean.getStopOver()[1];
                }


              }
              // Without a device the handler gets a bare 0; with one it gets 0 plus the device, or
              // 1 plus the device when singleShot is set.
              if (device == null) {
                handler.sendEmptyMessage(0);
              } else {
                if (!singleShot) {
                  Message msg = new Message();
                  msg.what = 0;
                  if (device != null) {
                    msg.obj = device;
                  }
                  handler.sendMessage(msg);

                } else {
                  Message msg = new Message();
                  msg.what = 1;
                  msg.obj = device;
                  handler.sendMessage(msg);
                }
              }

            }
          } else {
            LogUtil.logError(CLASS_NAME, "UpdateDevice{" + friendId
                + "} update not found");
          }
        } else {
          LogUtil.logError(CLASS_NAME, "UpdateDevice{" + friendId
              + "} error");
        }
      } catch (Exception e) {
        LogUtil.logError(CLASS_NAME, e.getMessage());
        e.printStackTrace();

      } finally {
        // Sent from finally, so every 10 gets a matching 20, even after an exception or an
        // unsuccessful response.
        handler.sendEmptyMessage(20);
        if (singleShot) {
          return;
        }
        try {
          // 30-second pause between rounds; an interrupt only cuts this sleep short and the loop
          // goes on while running is true.
          Thread.sleep(30 * 1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }


  }
}
