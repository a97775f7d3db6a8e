/*
 * Shows recommended devices and pending friend requests in a list, fetching them from the server
 * on a worker thread. onCreate builds the views and calls loadRecommendations. That thread stores
 * the response in a field and sends message 1 to messageHandler, after which processMessage passes
 * the device list to showRecommendations. showRecommendations moves online devices to the front,
 * refreshes the adapter and starts an AsyncTask that downloads each head icon and refreshes after
 * each one. The shared devices list backs the adapter, item clicks and the icon task. Tapping
 * accept confirms on another thread and posts the first friend returned to handler as message 0.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsConfirmResponse;
import com.pridanor.together.api.response.FriendsRecommendResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.util.FileDownloader;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.utils.DeviceFactory;
import com.brareno.watch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewFriendAty extends BaseActivity {
	
	private ListView recommendList = null;
	/**
	 * Only showRecommendations changes this list, on the main thread. LoadHeadIconTask reads it
	 * from a worker thread and the item click handler reads it by position.
	 */
	private ArrayList<Device> devices = new ArrayList<Device>();
	private RecommendAdapter adapter = null;
	private View noRecommendView = null;
	/**
	 * Written by the loader thread and read in processMessage after message 1 arrives. It stays
	 * null on the first load if the request throws ApiException, so processMessage then only hides
	 * the spinner.
	 */
	private FriendsRecommendResponse recommendResponse;
	private final int defaultType = 0;
	private ProgressBar loadingProgress;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code sees a non-null value only while
	 * this screen exists.
	 */
	public static NewFriendAty instance; 
	
	/**
	 * Receives message 0 from confirmRequest, whose obj is the first device of the friends
	 * response.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				Device device = (Device) msg.obj;
				break;
			}
		}
	};
	
	/**
	 * Cached in each row view's tag so a recycled row skips the findViewById lookups.
	 */
	private static class ItemHolder {
		ImageView headIcon;
		TextView nameView;
		TextView onlineView;
		Button addButton;
		Button acceptButton;
		TextView acceptedView;
	}
	
	class RecommendAdapter extends BaseAdapter{

		ListView listView;
		ImageLoader imageLoader;
		
		/**
		 * Shared field overwritten on every getView call, so it only refers to the row being bound
		 * at that moment.
		 */
		private ItemHolder holder = null;
		
		public RecommendAdapter(ListView listView){
			this.listView = listView;
			// Icons can finish loading after the row has been bound. The listener looks up the
			// ImageView by its tag (the icon URL set in getView), so a recycled row now tagged
			// with another URL does not match and keeps its own image.
			imageLoader = new ImageLoader(NewFriendAty.this, new ImageLoader.OnImageLoadListener(){

				@Override
				public void onImageLoaded(String deviceHeadIcon, Bitmap bitmap) {
					ImageView imageView = (ImageView) RecommendAdapter.this.listView.findViewWithTag(deviceHeadIcon);
					if(imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
		
		public Device getDevice(int index) {
			return devices.get(index);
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
			// Uses the position as the id, so ids change whenever the list is replaced or
			// reordered.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				// A recycled view with no tag is handled like a missing one and inflated again.
				if(view == null || view.getTag() == null) {
					view = LayoutInflater.from(NewFriendAty.this).inflate(R.layout.recommend_item, parent, false);
					holder = new ItemHolder();
					holder.headIcon = view.findViewById(R.id.userHeadIcon);
					holder.nameView = view.findViewById(R.id.name);
					holder.onlineView = view.findViewById(R.id.isOnline);
					holder.addButton = view.findViewById(R.id.add);
					holder.acceptButton = view.findViewById(R.id.accept);
					holder.acceptedView = view.findViewById(R.id.accepted);
					view.setTag(holder);
				} else {
					holder = (ItemHolder) view.getTag();
				}
				
				Device device = getDevice(position);
				
				// Recycled rows keep their old visibility, so all three action widgets are hidden
				// first and then at most one is shown by the branch below.
				holder.addButton.setVisibility(View.GONE);
				holder.acceptButton.setVisibility(View.GONE);
				holder.acceptedView.setVisibility(View.GONE);
				
				// Default name is the target id as text. Only the type 3 branch replaces it, with
				// the nickname of the matching device from the user context.
				String userName = "" + device.getTarget_id();
				Device friend1 = ToroApplication.userContext.getDeviceById(device.getTarget_id());
				
				// The accepted state overrides type. Type 1 shows the add button with the
				// recommend label, types 2 and 3 show the accept button with a request string, and
				// any other type shows no action widget.
				if(device.isAccepted()) {
					holder.acceptedView.setVisibility(View.VISIBLE);
				} else if(device.getType() == 1){
					holder.addButton.setVisibility(View.VISIBLE);
					holder.onlineView.setText(R.string.recommend);
				}else if(device.getType() == 2){
					holder.acceptButton.setVisibility(View.VISIBLE);
					String text = getString(R.string.request_add_member, "");
					holder.onlineView.setText(text);
				}else if(device.getType() == 3){
					holder.acceptButton.setVisibility(View.VISIBLE);
					if (friend1!=null) {
						 userName=friend1.getNickName();
					}
					String text = getString(R.string.request_to_be_device_familier,"",userName);
					holder.onlineView.setText(text);
				}
				
				String deviceHeadIcon = device.getHeadIcon();
				// This tag is the key the image-load listener uses to find the view.
				holder.headIcon.setTag(deviceHeadIcon);
				// A null result leaves the current image in place. The load listener above can set
				// the bitmap later.
				Bitmap bitmap = imageLoader.loadDeviceIcon(device, 0, "", true, false, 1,"");
				if(bitmap != null) {
					holder.headIcon.setImageBitmap(bitmap);
				}
				holder.nameView.setText(device.getNickName());
				holder.addButton.setOnClickListener(NewFriendAty.this);
				// A new listener is created on each bind so it captures this row's friend1.
				// Accepting sends status 1 with type 0 for that device id.
				holder.acceptButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// friend1 is null when the target id is not among the user's devices, so
						// the tap is then ignored.
						if (friend1 != null) {
							confirmRequest(1,friend1.getDeviceId(), 0);
						}
					}
				});
			} catch(Exception e) {
				// Binding errors are only logged, and the row is returned in whatever state it
				// reached.
				e.printStackTrace();
			}
			return view;
		}
	}
	
	public void initViews() {
		try {
		    View back=findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			noRecommendView = findViewById(R.id.no_recommend);
			noRecommendView.setVisibility(View.GONE);
			
			recommendList = findViewById(R.id.recommendList);
			adapter = new RecommendAdapter(recommendList);
			recommendList.setAdapter(adapter);
			// Device type 11 opens MemberSettingActivity with the device wrapped in a Bundle under
			// "device" and type 1. Every other type opens AddMemberMsgActivity with the id as a
			// string, the device and addType 2. The receiving screens read these keys.
			recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Device device = devices.get(position);
					Intent intent=null;
					if(device.getDeviceType()!=11){
						  intent = new Intent(NewFriendAty.this, AddMemberMsgActivity.class);
						  intent.putExtra("id",""+device.getDeviceId());
						  intent.putExtra("device", device);
						  intent.putExtra("addType", 2);
					}else {
						  intent = new Intent(NewFriendAty.this, MemberSettingActivity.class);
						  Bundle b = new Bundle();
						  b.putSerializable("device", device);
						  intent.putExtra("device", b);
						  intent.putExtra("type",1);
					}
					
					startActivity(intent);
				}
				
			});
			// Looked up last, so if an earlier lookup throws it stays null, and showLoading and
			// hideLoading then do nothing.
			loadingProgress = findViewById(R.id.loading_recommend);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the icon task's worker thread. The file name is the URL's last path segment, e.g.
	 * ".../img/face.png" becomes photoDir + "face.png". A failed download is logged and the device
	 * keeps its previous file.
	 */
	private void loadHeadIcon(Device device) {
		try {
			String url = device.getHeadIcon();
			String filepath = ToroApplication.photoDir + url.substring(url.lastIndexOf("/") + 1);
			FileDownloader downloader = new FileDownloader(url, new File(filepath));

			try {
				File headiconFile0 = downloader.download();
				device.setHeadIconFile(headiconFile0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads icons in the background. It refreshes the adapter after each device through
	 * publishProgress and once more when finished.
	 */
	class LoadHeadIconTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPostExecute(Void result) {
			notifyAdapterDone(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			notifyAdapterProgress(values);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return cacheHeadIcons(params);
		}
		
		protected Void cacheHeadIcons(Void... params){
			try {
				int size = devices.size();
				// Walks the shared devices list by index from the worker thread.
				for(int i = 0; i < size; ++i) {
					Device device = devices.get(i);
					loadHeadIcon(device);
					publishProgress();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		protected void notifyAdapterDone(Void result) {
			// The overrides route here, so the base AsyncTask callback still runs before the
			// refresh.
			super.onPostExecute(result);
			adapter.notifyDataSetChanged();
		}
		
		protected void notifyAdapterProgress(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each online device is inserted at index 0 (an empty list just appends), so online devices
	 * come first in reverse order and offline devices keep their order after them. Example: [A
	 * off, B on, C off, D on] gives [A], [B,A], [B,A,C], [D,B,A,C]. A null input throws and is
	 * caught, leaving the list unchanged.
	 */
	public void showRecommendations(List<Device> recommendDevices) {
		try {
			ArrayList<Device> sortedDevices = new ArrayList<Device>();
			for(int i = 0; i < recommendDevices.size(); ++i) {
				Device device = recommendDevices.get(i);
				if(device.getIsOnline() == 1) {
					if(sortedDevices.size() > 0) {
						sortedDevices.add(0, device);
					} else {
						sortedDevices.add(device);
					}
				} else {
					sortedDevices.add(device);
				}
			}
			
			// Clears and refills the existing list instead of replacing it, so the adapter, click
			// handler and icon task keep using the same instance.
			devices.clear();
			devices.addAll(sortedDevices);
			sortedDevices.clear();
			adapter.notifyDataSetChanged();
			
			// Icons are fetched only after the rows are shown, so rows first appear with whatever
			// image the loader returns immediately.
			new LoadHeadIconTask().execute();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected boolean processMessage(Message msg) {
		try {
			switch(msg.what) {
			case 1:
				hideLoading();
				if(recommendResponse != null) {
					if(recommendResponse.isSuccess()) {
						List<Device> recommendDevices = recommendResponse.getRecommendDevices();
						// An empty list still goes to showRecommendations, which clears any rows
						// shown before.
						if(recommendDevices != null && recommendDevices.size() > 0) {
							noRecommendView.setVisibility(View.GONE);
						} else {
							noRecommendView.setVisibility(View.GONE);
						}
						showRecommendations(recommendDevices);
					} else {
						noRecommendView.setVisibility(View.GONE);
					}
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	public void loadRecommendations() {
		try {
			showLoading();
			new Thread(){

				@Override
				public void run() {
					super.run();
					
					// The requester is built from the profile's device id on the worker thread,
					// not the main thread.
					Device requester = DeviceFactory.createBareDevice(NewFriendAty.this, ToroApplication.userContext.getProfile().getDeviceId());
					try {
						recommendResponse = ApiRequests.getFriendRecommendations(requester);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						// Sent in finally so the main thread is told even when the request throws.
						messageHandler.sendEmptyMessage(1);
					}
				}
				
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showLoading() {
    	if(loadingProgress != null) {
    		loadingProgress.setVisibility(View.VISIBLE);
    	}
    }
    
    public void hideLoading() {
    	if(loadingProgress != null) {
    		loadingProgress.setVisibility(View.INVISIBLE);
    	}
    }
	
	/**
	 * Row add buttons use the activity as their listener, so their taps arrive here. After the
	 * base handler runs, only the back id is matched, and that case does nothing.
	 */
	@Override
	public void onClick(View v) {		
		super.onClick(v);
	    switch(v.getId()){
	    case R.id.back:
	    	break;
	    }
	}
	
	/**
	 * Runs network calls on a new thread. When type is 0 and the confirm succeeds with status 1,
	 * it fetches friends of type "0" from offset 0 and posts the first device. An empty friend
	 * list throws, and that error is caught and logged like any other.
	 */
	private void confirmRequest(int status, int tar_device_id, int type) {
		new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					FriendsConfirmResponse confirmResponse = ApiRequests.confirmFriend(ToroApplication.userContext.getProfile().getDeviceId(), tar_device_id, status, type);
					
					if(type==0){
						if (confirmResponse.isSuccess() && status==1) {
							FriendsResponse friendsResponse = ApiRequests.getFriends(ToroApplication.userContext.getProfile(), ""+type, 0);
							if (confirmResponse.isSuccess()) {
								Device device=(Device) friendsResponse.getDevices().get(0);
								
									Message msg = new Message();
									msg.what=0;
									msg.obj = device;
									handler.sendMessage(msg);
								
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.new_friend);
			// Set before initViews and loading, so instance is available while the first request
			// runs.
			instance = this;
			initViews();
			loadRecommendations();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	

    
}
