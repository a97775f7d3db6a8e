/*
 * Lists the devices found by a server search and lets the user open one. onCreate copies the
 * "devices" list from the intent, attaches RecommendAdapter and starts LoadIconsTask, which
 * downloads each device's head icon off the main thread and refreshes the list after each download
 * and once more at the end. Tapping a row opens AddMemberMsgActivity, or MemberSettingActivity for
 * type 11 devices.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.util.FileDownloader;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.ImageLoader;
import com.brareno.watch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找好友结果
 */
public class SearchResultAty extends BaseActivity{
	private int addType = 2;
	private ListView listView = null;
	/**
	 * Filled once in onCreate and then read by the adapter, the icon task and the row click
	 * listener.
	 */
	private ArrayList<Device> devices = new ArrayList<Device>();
	private RecommendAdapter adapter = null;
	private View noRecommendView = null;
	

	private static class ViewHolder {
		ImageView icon;// 头像
		TextView name;// 名称
		TextView online;// 是否在线
		Button addButton;// 添加按钮
	}
	/**
	 * The local file name is the URL part after the last "/"; for example a URL ending in
	 * "/icons/42.png" is saved as photoDir plus "42.png", and a URL without "/" uses the whole
	 * string. On a failed download the device's icon file stays unset.
	 */
	private void loadHeadIcon( Device targetDevice) {
		String headIconUrl = targetDevice.getHeadIcon();
		/*
		 * local address
		 */
		String filePath = ToroApplication.photoDir
				+ headIconUrl.substring(headIconUrl.lastIndexOf("/") + 1);
		FileDownloader loader = new FileDownloader(headIconUrl, new File(
				filePath));
		try {
			 File iconFile = loader.download();
			 targetDevice.setHeadIconFile(iconFile);
		} catch (Exception e) {
			 e.printStackTrace();
		}	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// Expects the serializable List<Device> that SearchActivity sends under "devices".
		devices.addAll((List<Device>)getIntent().getSerializableExtra("devices"));
		findViewById(R.id.msg_back).setOnClickListener(this);
		noRecommendView = findViewById(R.id.no_recommend);
		noRecommendView.setVisibility(View.GONE);
		// 设置好友列表
		listView = findViewById(R.id.recommendList);
		listView.setAdapter(adapter = new RecommendAdapter(listView));
		// The adapter is set before the task starts because its progress and finish callbacks call
		// adapter.notifyDataSetChanged.
		new LoadIconsTask().execute();
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes devices directly, matching the adapter's order.
				Device target = devices.get(arg2);
				Intent intent = null;
				if (target.getDeviceType() != 11) {
					 intent = new Intent(SearchResultAty.this,
							AddMemberMsgActivity.class);
					intent.putExtra("id", "" + target.getDeviceId());
					intent.putExtra("device", target);
					intent.putExtra("addType", addType);
				} else {
					intent = new Intent(SearchResultAty.this,
							MemberSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("device", target);
					intent.putExtra("device", bundle);
					intent.putExtra("type", 1);
				}
				startActivity(intent);
				
			}
		});
		
	}
	class LoadIconsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return loadIcons(params);

		}

		protected Void loadIcons(Void... params) {
			int size = devices.size();
			// publishProgress after each device redraws the list on the main thread with the icons
			// downloaded so far.
			for (int i = 0; i < size; i++) {
				Device dev = devices.get(i);
				loadHeadIcon(dev);
				publishProgress();
			}
			return null;
		}

		protected void finishLoading(Void voids) {
			super.onPostExecute(voids);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void voids) {
			finishLoading(voids);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			refreshIcons(values);
		}

		protected void refreshIcons(Void... paramss) {
			super.onProgressUpdate(paramss);
			adapter.notifyDataSetChanged();
		}

	}
	class RecommendAdapter extends BaseAdapter {
		ViewHolder holder = null;
		ImageLoader imageLoader;
		ListView listView;

		public RecommendAdapter(ListView listView) {
			this.listView = listView;
			// The callback finds the row's ImageView through its URL tag; if that row has since
			// been reused for another device, the lookup returns null and the bitmap is dropped.
			imageLoader = new ImageLoader(SearchResultAty.this,
					new ImageLoader.OnImageLoadListener() {

						@Override
						public void onImageLoaded(String url, Bitmap bitmap) {
							ImageView imageView = (ImageView) RecommendAdapter.this.listView
									.findViewWithTag(url);
							if (imageView != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}

		public Device getDevice(int position) {
			return devices.get(position);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return getDevice(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Show icon and nickname
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(SearchResultAty.this).inflate(
						R.layout.recommend_item, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.userHeadIcon);

				holder.name = convertView.findViewById(R.id.name);
				holder.online = (TextView) convertView
						.findViewById(R.id.isOnline);
				holder.addButton = convertView.findViewById(R.id.add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Device device = getDevice(position);
			// The URL tag is set before loading so the loader callback can find this ImageView.
			holder.icon.setTag(device.getHeadIcon());
			// A bitmap returned at once is shown immediately; otherwise the loader callback sets
			// it later.
			Bitmap bitmap = imageLoader.loadDeviceIcon(device,
					0, "", true, false, 1, "");
			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			}
			holder.name.setText(device.getNickName());
			holder.online.setVisibility(View.GONE);
			// The button carries its row position as a tag for the activity's click handler.
			holder.addButton.setTag(position);
			holder.addButton.setOnClickListener(SearchResultAty.this);

			holder.addButton.setOnClickListener(SearchResultAty.this);
			return convertView;
		}
	}
}
