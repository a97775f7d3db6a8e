package com.pridanor.together.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Watches the Bluetooth link to the watch whose address comes in the "address" extra and reports
 * its state to the handler: 2 pairing, 3 paired, 4 connected (guarding), 10 disconnected (the
 * watch left the phone's range).
 */
public class BtListenerService extends Service {
  /**
   * Bluetooth address per guarded device id; an empty address means the watch is not found yet.
   */
  public static HashMap<Integer, String> boundDevices = new HashMap<Integer, String>();
  private static Handler handler = null;
  private String address = null;

  private BroadcastReceiver linkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      if (device == null || !device.getAddress().equals(address)) {
        return;
      }
      String action = intent.getAction();
      if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0) == BluetoothDevice.BOND_BONDED) {
          report(3);
        }
      } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
        report(4);
      } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
        report(10);
      }
    }
  };

  public static void setHandler(Handler h) {
    handler = h;
  }

  /**
   * Removes the phone's pairing with the watch at this address.
   */
  public static void unbind(String address) {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
      return;
    }
    BluetoothDevice device = adapter.getRemoteDevice(address);
    try {
      // removeBond is not public API.
      device.getClass().getMethod("removeBond").invoke(device);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void report(int state) {
    if (handler != null) {
      handler.sendEmptyMessage(state);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    registerReceiver(linkReceiver, filter);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    address = intent != null ? intent.getStringExtra("address") : null;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
      BluetoothDevice device = adapter.getRemoteDevice(address);
      if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
        report(3);
      } else {
        report(2);
        device.createBond();
      }
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(linkReceiver);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
