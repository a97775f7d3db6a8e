/*
 * Shows recommended friends and pending friend requests for the current user's device, and lets
 * the user send or accept them. onCreate binds the list, then a worker thread fetches
 * recommendations and signals what 0 to processMessage. processMessage toggles the empty view and
 * hands the list to showDevices, which copies it into the adapter's backing list and starts a task
 * that downloads head icons. Add requests report back through processMessage with what 2; accepts
 * go through confirmRequest and messageHandler5. Each row's controls depend on its device's type
 * value, which the add click and a successful accept both update.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsConfirmResponse;
import com.pridanor.together.api.response.FriendsRecommendResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.util.FileDownloader;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.utils.DeviceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐好友Activity
 * 
 * 
 */
public class Recommend extends BaseActivity implements OnClickListener{
	private ListView recommendList = null;
	private FriendsRecommendResponse recommendResponse;
	/**
	 * Backing list for the adapter; showDevices replaces its contents, and the icon task reads it
	 * on a background thread.
	 */
	private ArrayList<Device> devices = new ArrayList<Device>();
	private RecommendAdapter adapter = null;
	private View emptyView = null;
	/**
	 * Dialog for add and accept requests, separate from the base-class progress shown while
	 * loading; dismissProgress closes only this one.
	 */
	private ProgressDialog progressDialog31;
	/**
	 * Set by the add thread and read in processMessage for what 2; if the request threw it stays
	 * null, which is reported as a network error.
	 */
	private FriendsAddResponse addResponse = null;
	private final int initialType = 0;

	private void initViews() {
		try {
			findViewById(R.id.msg_back).setOnClickListener(this);
			((TextView) findViewById(R.id.title)).setText(R.string.new_friends);
			emptyView = findViewById(R.id.no_recommend);
			emptyView.setVisibility(View.GONE);
			
			recommendList = findViewById(R.id.recommendList);
			recommendList.setAdapter((adapter = new RecommendAdapter(recommendList)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取推荐列表
	 */
	private void loadRecommendations(){
		showProgress(getString(R.string.req_usermsg));
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The request identifies the user by a bare device built from the profile's
					// device id.
					Device self = DeviceFactory.createBareDevice(Recommend.this, ToroApplication.userContext.getProfile().getDeviceId());
					recommendResponse = ApiRequests
							.getFriendRecommendations(self);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					// Sent in finally, so processMessage runs even after an ApiException;
					// recommendResponse then keeps its earlier value, null on the first load, and
					// the list update is skipped.
					messageHandler.sendEmptyMessage(0);
				}
			}

		};
		t.start();
	}
	
	/**
	 * Saves the icon in the photo directory under the URL's last path segment, so a URL ending in
	 * /img/a1.png becomes photoDir + a1.png, then stores the file on the device; a null URL skips
	 * the download.
	 */
	private void loadHeadIcon(Device device){
		try {
			String iconRURL = device.getHeadIcon();
			if (iconRURL != null) {
				String deviceIcon = ToroApplication.photoDir + iconRURL.substring(iconRURL.lastIndexOf("/") + 1);
				FileDownloader downloader = new FileDownloader(iconRURL,new File(deviceIcon));
				try {
					device.setHeadIconFile(downloader.download());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a new cancelable dialog on each call, replacing the reference to any earlier one.
	 */
	private void showProgress(){
		try {
			progressDialog31 = new ProgressDialog(this);
			progressDialog31.setMessage(getString(R.string.add_member_waiting));
			progressDialog31.setCancelable(true);
			progressDialog31.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加好友
	 */
	private void addFriend(final Device device){
		showProgress();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Device self = ToroApplication.userContext.getProfile();
					addResponse = ApiRequests.addFriend(self, device);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					// Sent in finally, so the add result is reported even when the request throws.
					messageHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	private void dismissProgress(){
		if(progressDialog31 != null){
			progressDialog31.dismiss();
		}
	}
	
	private static class ViewHolder{
		ImageView avatar;
		TextView nameText;
		TextView statusText;
		Button addButton;
		Button acceptButton;
		TextView acceptedText;
	}
	
	/**
	 * 推荐好友信息适配器
	 */
	class RecommendAdapter extends BaseAdapter {
		ListView listView;
		ViewHolder viewHolder = null;
		ImageLoader imageLoader;
		
		public RecommendAdapter(ListView lv) {
			this.listView = lv;
			// The callback looks the avatar up by the URL tag set in getView, so a late bitmap
			// lands only on a view still tagged with that URL.
			imageLoader = new ImageLoader(Recommend.this, new ImageLoader.OnImageLoadListener() {

				@Override
				public void onImageLoaded(String tag, Bitmap bitmap) {
					ImageView imageView = (ImageView) listView.findViewWithTag(tag);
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
		public View getView(int position, View convertView, ViewGroup group) {
			View contentView = convertView;
			try {
				// A recycled view without a holder tag is treated like a new one and inflated
				// again.
				if(contentView == null || contentView.getTag() == null){
					contentView = LayoutInflater.from(Recommend.this).inflate(R.layout.recommend_item, group, false);
					viewHolder = new ViewHolder();
					viewHolder.avatar = contentView.findViewById(R.id.userHeadIcon);
					viewHolder.nameText = contentView.findViewById(R.id.name);
					viewHolder.statusText = contentView.findViewById(R.id.isOnline);
					viewHolder.addButton = contentView.findViewById(R.id.add);
					viewHolder.acceptButton = contentView.findViewById(R.id.accept);
					viewHolder.acceptedText = contentView.findViewById(R.id.accepted);
					contentView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)contentView.getTag(); 
				}
				
				final Device deviceRef = getDevice(position);
				// All three controls are hidden first because rows are reused; the branches below
				// show only the one that fits, and an unknown type leaves all three hidden.
				viewHolder.addButton.setVisibility(View.GONE);
				viewHolder.acceptButton.setVisibility(View.GONE);
				viewHolder.acceptedText.setVisibility(View.GONE);
				
				// Falls back to the numeric target id as the shown name when the target device is
				// not in the user context.
				String targetName = deviceRef.getTarget_id() + "";
				final Device tar = ToroApplication.userContext.getDeviceById(deviceRef.getTarget_id());
				if(tar != null){
					targetName = tar.getNickName();
				}
				final int type = deviceRef.getType();//1：可发起添加亲情号请求状态  2：可接受添加请求状态  3：可接受添加为亲情号状态  4：已发起添加亲情号请求状态  5：已接受添加亲情号请求
				// Types 4 and 5 show a label instead of a button. Type 4 shows the waiting text
				// with the recommend status. Type 5 shows accepted, with the add-member request
				// when the target id is 0, otherwise the guardian request naming the target.
				if(type == 4 || type == 5){
					viewHolder.acceptedText.setVisibility(View.VISIBLE);
					viewHolder.acceptedText.setText(type == 4 ? R.string.wait_accept : R.string.accepted);
					viewHolder.statusText.setText(type == 4 ? getString(R.string.recommend) : 
						deviceRef.getTarget_id() == 0 ? getString(R.string.request_add_member, "") : getString(R.string.request_to_be_device_familier, "", targetName));
				} else if(type == 1){
					viewHolder.addButton.setVisibility(View.VISIBLE);
					viewHolder.statusText.setText(R.string.recommend);
				}else if(type == 2){
					viewHolder.acceptButton.setVisibility(View.VISIBLE);
					viewHolder.statusText.setText(getString(R.string.request_add_member, ""));
				}else if(type == 3){
					viewHolder.acceptButton.setVisibility(View.VISIBLE);
					viewHolder.statusText.setText(getString(R.string.request_to_be_device_familier, "", targetName));
				}
				// The tag must be set before loading so the loader callback can find this view; a
				// bitmap returned at once is applied directly.
				viewHolder.avatar.setTag(deviceRef.getHeadIcon());
				Bitmap bitmap = imageLoader.loadDeviceIcon(deviceRef, 0, "", true, false, 1, "");
				if (bitmap != null) {
					viewHolder.avatar.setImageBitmap(bitmap);
				}
				viewHolder.nameText.setText(deviceRef.getNickName());
				// Known members open their settings. Unknown devices open the add-member screen
				// with addType 2, except device type 11, which opens settings with type 1.
				contentView.findViewById(R.id.recommend_item).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Device device = ToroApplication.userContext.getDeviceById(deviceRef.getDeviceId());
						Intent intent = null;
						if (device != null) {
							intent = new Intent(Recommend.this, MemberSettingActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("device", device);
							intent.putExtra("device", bundle);
						} else {
							if(deviceRef.getDeviceType() != 11){
								intent = new Intent(Recommend.this, AddMemberMsgActivity.class);
								intent.putExtra("id", deviceRef.getDeviceId()+"");
								intent.putExtra("device", deviceRef);
								intent.putExtra("addType", 2);
							}else{
								intent = new Intent(Recommend.this,
										MemberSettingActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("device", deviceRef);
								intent.putExtra("device", bundle);
								intent.putExtra("type", 1);
							}
						}
						startActivity(intent);
					}
				});
				
				viewHolder.addButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						addFriend(deviceRef);
						// The row changes before the request answers: type 4 (waiting) for most
						// devices, type 5 (accepted) for device type 11.
						deviceRef.setType(deviceRef.getDeviceType() != 11 ? 4 : 5);
						adapter.notifyDataSetChanged();
					}
					
				});
				
				viewHolder.acceptButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						// A type 3 request concerns a target device, so it is refused with a toast
						// unless that device is already in the user context.
						if(type == 3 && ToroApplication.userContext.getDeviceById(deviceRef.getTarget_id()) == null){
							Toast.makeText(Recommend.this, R.string.not_guardian, Toast.LENGTH_SHORT).show();
						}else{
							showProgress();
							// confirmRequest only starts a thread; the dialog is closed and the row
							// is set to 5 when the reply comes back.
							confirmRequest(1, deviceRef.getDeviceId(), deviceRef.getTarget_id());
						}
					}
				});
				return contentView;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return contentView;
		}
		
	}

	/**
	 * Handles main-thread messages: what 0 carries the recommendation result and what 2 the add
	 * result. dismissProgress runs after handling, and the message is then passed to the base
	 * class.
	 */
	@Override
	protected boolean processMessage(Message msg) {
		try {
			if (msg.what == 0) {
				if (recommendResponse != null) {
					if (recommendResponse.isSuccess()) {
						// This local list shadows the field; showDevices copies its contents into
						// the field.
						List<Device> devices = recommendResponse.getRecommendDevices();
						if(devices != null && devices.size() > 0){
							emptyView.setVisibility(View.GONE);
						}else{
							emptyView.setVisibility(View.VISIBLE);
						}
	                    showDevices(devices);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}else if(msg.what == 2){
				if(addResponse == null){
					Toast.makeText(this, getString(R.string.reg_net_error), Toast.LENGTH_SHORT).show();
				}else{
					if(!addResponse.isSuccess()){
						Toast.makeText(this, addResponse.getMessage(this), Toast.LENGTH_SHORT).show();
					}else{
						// A successful add with no returned device shows the wait tip instead of
						// the success message.
						if(addResponse.getDevice() == null){
							Toast.makeText(this, R.string.add_device_wait_tip, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, R.string.add_member_sucess, Toast.LENGTH_SHORT).show();
						}
	                }
				}
			}
			dismissProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.processMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.commend_layout);
			initViews();
			loadRecommendations();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 头像异步加载Task
	 * 
	 * 
	 */
	class HeadIconLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The size is read once, and each download runs in the background; every finished
				// icon publishes progress, so the list redraws as icons arrive.
				int size = devices.size();
				for(int i=0; i<size; i++){
					Device device = devices.get(i);
					loadHeadIcon(device);
					this.publishProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}

	}
	/**
	 * 显示推荐好友
	 * 
	 * @param devices
	 */
	public void showDevices(List<Device> devices) {
		try {
			this.devices.clear();
			this.devices.addAll(devices);
			adapter.notifyDataSetChanged();
			// The task starts after the adapter is notified, so the rows appear first and refresh
			// as icon files download.
			new HeadIconLoadTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 确认请求
	 * 
	 * @param flag
	 * @param id
	 * @param targetId
	 */
	public void confirmRequest(final int flag, final int id, final int targetId) {
		// Sends the confirmation on a worker thread and posts to messageHandler5: what 1 on
		// success or 2 on failure, with arg1 set to the device id and obj to the response. For a
		// successful flag-1 confirmation with target id 0, it then fetches that friend and posts
		// what 0 with the first returned device. If the call throws before a response exists, an
		// empty what 2 reports a network error.
		new Thread() {
			public void run() {
				super.run();
				FriendsConfirmResponse response = null;
				try {
					response = ApiRequests.confirmFriend(
							ToroApplication.userContext.getProfile().getDeviceId(), id, flag, targetId);
					messageHandler5.sendMessage(messageHandler5.obtainMessage(response.isSuccess() ? 1 : 2, id, 0, response));
					if (targetId == 0 && response.isSuccess() && flag == 1) {
						FriendsResponse friendsResponse = ApiRequests.getFriends(ToroApplication.userContext.getProfile(), id + "", 0L);
						if (friendsResponse.isSuccess()) {
							Device de = friendsResponse.getDevices().get(0);
							Message message = new Message();
							message.what = 0;
							message.obj = de;
							messageHandler5.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (response == null) {
						messageHandler5.sendEmptyMessage(2);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Case 1 marks every listed device with the confirmed id as type 5 and redraws the list. Case
	 * 2 closes the dialog and shows the response message, or a network error when obj is null.
	 * Case 0 registers the new member.
	 */
	private Handler messageHandler5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Device d = (Device) msg.obj;
				notifyMemberAdded(d);
				break;
			case 1:
				for (Device dev : devices) {
					if (dev.getDeviceId() == msg.arg1) {
						dev.setType(5);
					}
				}
				adapter.notifyDataSetChanged();
				dismissProgress();
				break;
			case 2:
				dismissProgress();
				Toast.makeText(Recommend.this, msg.obj == null ? getString(R.string.reg_net_error)
						: ((FriendsConfirmResponse) msg.obj).getMessage(Recommend.this), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 发广播通知更新成员列表
	 * @param des
	 */
	public void notifyMemberAdded(Device des) {
		// Adds the device to the user context, saves the members, and broadcasts
		// action_refresh_memberlist with the device under the user key; a null device does
		// nothing.
		if(des != null){
			ToroApplication.userContext.addDevice(des);
			ToroApplication.userContext.saveMembers();
			Intent intent = new Intent();
			intent.setAction("action_refresh_memberlist");
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", des);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}
}
