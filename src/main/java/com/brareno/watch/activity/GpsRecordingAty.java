/*
 * Shows scanned location entries with signal icons, and opens a location-sharing screen for a
 * tapped row. updateGpsInfos merges each scan into one list: known entries get new coordinates and
 * type, new ones are appended, and missing ones drop to type 0. The list is then sorted strongest
 * first and the adapter is refreshed. The static instance is set in onCreate and cleared in
 * onDestroy. LocationReporter starts in onResume when GPS is enabled and is stopped on destroy.
 */
package com.brareno.watch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.data.GpsInfo;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.service.LocationReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GpsRecordingAty extends BaseActivity {
	public static GpsRecordingAty instance;
	private ArrayList<GpsInfo> gpsInfos = new ArrayList<GpsInfo>();
	private ListView listView;
	private RecordingAdapter adapter = new RecordingAdapter();
	private int wifiSignalIcons[] = { R.drawable.wifi_signal_0,
			R.drawable.wifi_signal_1, R.drawable.wifi_signal_2,
			R.drawable.wifi_signal_3, R.drawable.wifi_signal_4 };
	private int lbsSignalIcons[] = { R.drawable.lbs_signal_0,
			R.drawable.lbs_signal_1 };

	/**
	 * The type is used directly as an index into lbsSignalIcons, so it must be 0 or 1 here, while
	 * getWifiSignalIcon accepts 0 to 4.
	 */
	private int getLbsSignalIcon(int type) {
		return lbsSignalIcons[type];
	}

	private int getWifiSignalIcon(int type) {
		return wifiSignalIcons[type];
	}

	/**
	 * Matching uses equals, so a scan entry equal to a known one updates that object in place.
	 * Example: the list holds A(3) and B(2), and the scan brings B(4) and C(1). B becomes 4, C is
	 * appended and A is set to 0, so after sorting the order is B, C, A.
	 */
	public synchronized void updateGpsInfos(ArrayList<GpsInfo> infos) {
		try {
			for (int i = 0; i < infos.size(); i++) {
				boolean contains = false;
				for (int j = 0; j < gpsInfos.size(); j++)
					if (infos.get(i).equals(gpsInfos.get(j))) {
						contains = true;
						GpsInfo gpsinfo = gpsInfos.get(j);
						GpsInfo newinfo = infos.get(i);
						gpsinfo.setLatitude(newinfo.getLatitude());
						gpsinfo.setLongitude(newinfo.getLongitude());
						gpsinfo.setType(newinfo.getType());
						break;
					}
				if (!contains)
					gpsInfos.add(infos.get(i));
			}
			// 设置不在扫描信息内的type = 0
			for (int i = 0; i < gpsInfos.size(); i++)
				if (!infos.contains(gpsInfos.get(i)))
					gpsInfos.get(i).setType(0);
			// Collections.sort is stable, so entries with equal type keep their previous relative
			// order.
			Collections.sort(gpsInfos, new SignalComparator());
			adapter.notifyDataSetChanged();
			// The tip stays visible until the first merge gets this far without an exception.
			this.findViewById(R.id.user_tip).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.gps_recording);

			instance = this;

			findViewById(R.id.msg_back).setOnClickListener(this);
			((TextView) findViewById(R.id.title))
					.setText(R.string.gps_recording);

			listView = findViewById(R.id.gpsRecordedListView);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(GpsRecordingAty.this,
							ShareLocationActivity.class);
					LocationMsg msg = new LocationMsg();
					// The position indexes gpsInfos directly, because the adapter shows that list
					// in order.
					msg.latitude = gpsInfos.get(position).getLatitude();
					msg.longitude = gpsInfos.get(position).getLongitude();
					msg.time = System.currentTimeMillis();
					msg.userId = ToroApplication.userContext.getUserId();
					intent.putExtra("msg", msg);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (AppUtils.isGpsEnabled(this))
				LocationReporter.start(this, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// start is called only to obtain the reporter so it can be stopped; instance is then
			// cleared so callers stop routing updates to this finished screen.
			LocationReporter.start(this, 5).stop();
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SignalComparator implements Comparator {
		public int compareSignal(GpsInfo first, GpsInfo second) {
			// The arguments are compared in reverse, so higher types sort first. For types 4 and
			// 1, the result is positive when first is 1.
			return ((Integer) second.getType()).compareTo(first.getType());
		}

		public int compare(Object paramT1, Object paramT2) {
			return compareSignal((GpsInfo) paramT1, (GpsInfo) paramT2);
		}
	}

	private class RecordingAdapter extends BaseAdapter {
		public int getCount() {
			return gpsInfos.size();
		}

		public Object getItem(int arg0) {
			return gpsInfos.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			try {
				ViewHolder holder;

				// A fresh row is inflated when there is no view to recycle or the recycled one
				// carries no holder tag.
				if (row == null || row.getTag() == null) {
					LayoutInflater infalter = LayoutInflater
							.from(GpsRecordingAty.this);
					row = infalter.inflate(R.layout.gps_info_item, parent,
							false);
					holder = new ViewHolder();
					holder.nameText = row.findViewById(R.id.wifiName);
					holder.signalImage = (ImageView) row
							.findViewById(R.id.signalImg);
					row.setTag(holder);
				} else
					holder = (ViewHolder) row.getTag();

				GpsInfo gpsInfo = (GpsInfo) getItem(position);
				// A null address marks an LBS entry. Such rows show the uid and take their icon
				// from the LBS set; the others show the address and use the wifi icons.
				boolean isLBS = (gpsInfo.getAddress() == null);
				int type = gpsInfo.getType();

				holder.nameText.setText(isLBS ? gpsInfo.getUid() : gpsInfo
						.getAddress());
				holder.signalImage
						.setImageResource(isLBS ? getLbsSignalIcon(type)
								: getWifiSignalIcon(type));

				return row;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If filling the row failed, the view is returned as it was when the exception
			// happened.
			return row;
		}
	}

	private class ViewHolder {
		private TextView nameText;
		private ImageView signalImage;
	}
}
