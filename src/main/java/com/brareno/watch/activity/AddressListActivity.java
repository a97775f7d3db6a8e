/*
 * Shows the user's devices as a horizontal strip of icons and, below it, a list whose first row is
 * the selected device and whose other rows are that device's address-list contacts. onResume calls
 * loadDevices, which rebuilds the static devices and watchIcons lists from userContext and then
 * calls loadAddressList for the selected device. loadAddressList fetches the contacts on a new
 * thread and posts the result as message 99 to the handler, which sorts the contacts and rebuilds
 * memberItems on the UI thread. Both adapters and the click handlers read the static selectedIndex
 * and devices. A broadcast reload is registered in onCreateView and unregistered in onDestroyView.
 */
package com.brareno.watch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.AddressListBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.GetAddressListResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.ImageLoader.OnImageLoadListener;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.view.MyHorizontalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A support-library Fragment that is its own click listener for the two add buttons and its own
 * item-click listener for the member list.
 */
public class AddressListActivity extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Kept across onCreateView calls so the same inflated tree is reused when the fragment's view
	 * is recreated.
	 */
	private View rootView;
	
	private ListView memberList;
	private MemberAdapter memberAdapter;
	private LinearLayout container;
	private MyHorizontalListView watchList;
	private WatchAdapter watchAdapter;

	private ProgressBar progressBar;
	private Button addContactButton;
	private ImageView addWatchButton;
	/**
	 * Contact total from the last successful address-list response; onClick refuses to open the
	 * add-contact screen once it reaches 20.
	 */
	private int contactCount;
    private Map<String, Object> extras;
	/**
	 * Unread message counts keyed by device id. Unused: rows read MainMenusActivity.unreadCounts.
	 */
	public static Map<Integer,Integer> unreadCounts = new HashMap<Integer, Integer>();
	/**
	 * Index into devices of the device whose contacts are shown. It is static, so it outlives this
	 * fragment instance, and onResume reloads at this index.
	 */
	public static int selectedIndex = 0;
	/**
	 * Cleared and refilled by loadDevices from userContext; read through selectedIndex by the
	 * handler, the click handlers and onClick.
	 */
	public static ArrayList<Device> devices = new ArrayList<Device>();
	/**
	 * A Handler built with no Looper binds to the thread that creates the fragment, so
	 * worker-thread results are applied to views here rather than on the worker.
	 */
	private Handler handler = new Handler()
    {  
     public void handleMessage(Message msg)
     {   
      super.handleMessage(msg);   
      switch (msg.what)      
      {      
        // Result of loadAddressList. arg1 is 0 when no network was found, or when the network
        // check itself threw, because arg1 starts at 0; it is 1 when the request was attempted.
        case 99:      
        	switch (msg.arg1) {
			case 0:
				Toast.makeText(getActivity(), "联网失败，请检查你的网络连接", android.widget.Toast.LENGTH_SHORT).show();
				break;
			default:
				// obj stays null when getAddressList threw after arg1 was set to 1, so the list is
				// emptied, including the device row.
				if(msg.obj==null){
					memberItems.clear();
					memberAdapter.setItems(memberItems);
				}else{
					GetAddressListResponse response = (GetAddressListResponse) msg.obj;
					if(response.isSuccess()){
						
						List<AddressListBean> items = response.getAddressList();
						contactCount = response.getContactSize();
						// Contacts are reordered in place before they are appended, so the
						// logged-in user and admins come first.
						sortMembers(items);
						// The list is rebuilt as [selected device, contacts...]; onItemClick
						// relies on position 0 being this device row.
						Device d = devices.get(selectedIndex);
						memberItems.clear();
						memberItems.add(d);
						memberItems.addAll(items);
						memberAdapter.setItems(memberItems);
					}else{
						// On a failed response the device row is kept on its own, so the header
						// stays tappable.
						Device d = devices.get(selectedIndex);
						memberItems.clear();
						memberItems.add(d);
						memberAdapter.setItems(memberItems);
					}  
				}
				break;
			}
			// Pairs with the showProgress call in loadAddressList for every result, whether
			// network failure, null, success or failure.
			hideProgress();
        	break;
        case 4://刷新数据
        	// Reloads devices and resets the selection to the first device.
        	loadDevices(0);
        	break;
      }    
     }   
    };
    

	private BroadcastReceiver refreshReceiver = null;
	private IntentFilter refreshFilter = null;
	protected FriendsResponse friendsResponse = null;
	
	/**
	 * Seeds the member list with the first device from userContext.deviceList, so a header row
	 * exists before any network result. Exceptions are swallowed, so a view missing from the
	 * layout leaves the later fields null.
	 */
	private void initViews(View view) {
		try {
			memberList = view.findViewById(R.id.lv_menmberlist);
			
			List<Device> rootdevices = ToroApplication.userContext.deviceList;
			List<Object> datas = new ArrayList<Object>();
			if(rootdevices.size()>0){
				datas.add(rootdevices.get(0));
			}
			
			memberAdapter = new MemberAdapter(datas,memberList);
			memberList.setAdapter(memberAdapter);
			memberList.setOnItemClickListener(this);
			
			container = view.findViewById(R.id.ll_container);
			watchList = view.findViewById(R.id.lv_watch);
			watchAdapter = new WatchAdapter();
			watchList.setAdapter(watchAdapter);
			// Updates selectedIndex before notifyDataSetChanged so that getView moves the
			// selection mark to the tapped icon, then requests that device's contacts.
			watchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Device device = devices.get(position);
					selectedIndex = position;
					loadAddressList(device);
					watchAdapter.notifyDataSetChanged();
				}
				});
			
			addContactButton = view.findViewById(R.id.btn_addContact);
			addContactButton.setOnClickListener(this);
			addWatchButton = view.findViewById(R.id.btn_add_watch);
			addWatchButton.setOnClickListener(this);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adapter over watchIcons; each item is a Bitmap and the row position doubles as the device
	 * index compared with selectedIndex.
	 */
	class WatchAdapter extends BaseAdapter{
		/**
		 * One holder field reused by every getView call; this works because getView runs on the UI
		 * thread only.
		 */
		WatchHolder holder = null;
        public WatchAdapter(){
        	
        }
        public Bitmap getBitmap(int index){
        	return watchIcons.get(index);
        }
        @Override
        public int getCount() {
            return watchIcons.size();
        }
    
        @Override
        public Object getItem(int position) {
            return this.getBitmap(position);
        }
    
        @Override
        public long getItemId(int position) {
            return position;
        }
    
        /**
         * Standard view-holder reuse: a recycled row's tag supplies its holder, and a new row is
         * inflated and tagged once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView != null) {
					holder = (WatchHolder) convertView.getTag();
				} else {
					holder = new WatchHolder();
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					convertView = inflater.inflate(R.layout.addresslist_head_item, parent, false);
					holder.userHeadIcon = convertView.findViewById(R.id.userHeadIcon);
					holder.profileDuiIcon= convertView.findViewById(R.id.profile_dui);
					
					convertView.setTag(holder);
				}
				holder.userHeadIcon.setImageBitmap(watchIcons.get(position));
				// Only the row at selectedIndex shows profile_dui; every other row hides it, so
				// recycled rows never keep a stale mark.
				if(position==selectedIndex){
					holder.profileDuiIcon.setVisibility(View.VISIBLE);
				}else{
					holder.profileDuiIcon.setVisibility(View.GONE);
				}
	                
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}
		public class WatchHolder{
            ImageView userHeadIcon;
            ImageView profileDuiIcon;
		}
		
	}
	/**
	 * Rows hold either a Device (the header at position 0) or an AddressListBean (a contact), and
	 * getView tells them apart with instanceof.
	 */
	class MemberAdapter extends BaseAdapter {

		private List<Object> items;

		MemberHolder holder = null;

		private ImageLoader imageLoader;

		private ListView listView;

		/**
		 * A null list becomes an empty one. The given list is kept by reference, so after
		 * setItems(memberItems) the adapter and the fragment share one list.
		 */
		public MemberAdapter(List<Object> items, ListView listView) {
			if (items == null) {
				this.items = new ArrayList<Object>();
			} else {
				this.items = items;
			}
			this.listView = listView;
			// Async icon results find their ImageView by tag; getView tags each head icon with its
			// URL, so a recycled row now tagged with another URL is not overwritten. These results
			// are drawn as online, so they are grayed only when the network is down.
			this.imageLoader = new ImageLoader(getActivity(), new OnImageLoadListener() {
				@Override
				public void onImageLoaded(String imageUrl, Bitmap bitmap) {
					ImageView imageView = (ImageView) MemberAdapter.this.listView.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						setHeadIcon(imageView, bitmap, 1);
					}
				}
			});
		}
		
		/**
		 * Power values above 100 are read as charging. For example 150 shows "50" on the charging
		 * background (150-100=50 < 100, 150%100=50), 200 reaches the else branch and shows "100",
		 * and 250 leaves 150 after the subtraction and shows unknown. A value of 100 or below uses
		 * power_bg and turns red at 20 or below.
		 */
		private void bindLocator(MemberHolder holder, Locator locator) {
			try {
				int power = locator.getPower();
				long powerTime = locator.getPowerTime();
				int onlineStatus = locator.getIsOnline();
				holder.powerText.setTextColor(getResources().getColor(R.color.gray));

				if (power > 100) {
					holder.powerText.setBackgroundResource(R.drawable.charging);
					if (power - 100 < 100) {
						holder.powerText.setText(String.valueOf(power % 100));
						holder.powerText.setBackgroundResource(R.drawable.charging);
					} else {
						power -= 100;
						if (power > 100) {
							holder.powerText.setText(R.string.unknown);
						} else {
							holder.powerText.setText("100");
						}
					}
				} else {
					holder.powerText.setBackgroundResource(R.drawable.power_bg);
					if (power <= 20) {
						holder.powerText.setTextColor(Color.RED);
					} else {
						holder.powerText.setTextColor(getResources().getColor(R.color.gray));
					}
					holder.powerText.setText(String.valueOf(power));
				}
				// Online devices hide the time; offline ones show how long ago powerTime was, or
				// unknown when powerTime is 0.
				if (onlineStatus == 1) {
					holder.timeView.setVisibility(View.GONE);
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					if (powerTime == 0) {
						holder.timeView.setText(R.string.unknown);
					} else {
						holder.timeView.setText(TimeFormatter.formatTimeAgo(getActivity(), powerTime));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Maps a mode index to one of five icons; for example mode 2 gives the monitoring icon and
		 * mode 7 falls back to the first icon. The mode must be non-negative, and getView calls
		 * this only when the mode isn't -1.
		 */
		public int getModeIcon(int mode){
			int[] modeIcons = new int[]{R.drawable.profilemode_safe_icon,R.drawable.profilemode_dnd_icon, 
			        R.drawable.profilemode_monitoring_icon,R.drawable.profilemode_track_icon,R.drawable.profilemode_sleep_icon
			};
			if(mode<modeIcons.length){
				return modeIcons[mode];
			}
			return modeIcons[0];
		}

		public void setItems(List<Object> items) {
			updateItems(items);
			notifyDataSetChanged();
		}

		/**
		 * No copy is made: later changes to the passed list show in the adapter after the next
		 * notifyDataSetChanged.
		 */
		public void updateItems(List<Object> items) {
			if (items == null) {
				this.items = new ArrayList<Object>();
			} else {
				this.items = items;
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView != null) {
					holder = (MemberHolder) convertView.getTag();
				} else {
					holder = new MemberHolder();
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					
					convertView = inflater.inflate(R.layout.member_list_item, parent, false);
					holder.oneView = convertView.findViewById(R.id.one);
					holder.twoView = convertView.findViewById(R.id.two);
					holder.msgView = convertView.findViewById(R.id.msg);
					holder.titleIcon = convertView.findViewById(R.id.title);
					holder.expandView = convertView.findViewById(R.id.expand);
					holder.nameView = convertView.findViewById(R.id.nameView);
					holder.headIcon = convertView.findViewById(R.id.userHeadIcon);
					holder.emailView = convertView.findViewById(R.id.emailView);
					holder.powerLayout = convertView.findViewById(R.id.powerView);
					holder.powerText = convertView.findViewById(R.id.power);
					holder.timeView = convertView.findViewById(R.id.time);
					holder.newMsgView = convertView.findViewById(R.id.new_msg);
					holder.bluetoothIcon = convertView.findViewById(R.id.bluetooth);
					holder.monitorCallIcon = convertView.findViewById(R.id.monitor_call);
					// 开启了通话截停 
					holder.callFireIcon = convertView.findViewById(R.id.call_fire);
					// 开启了免打扰
					holder.interferenceIcon = convertView.findViewById(R.id.interference);
					//是否打开GPS模式 0关闭 1打开
					holder.gpsIcon = convertView.findViewById(R.id.gps);
					holder.noMemberTipIcon = convertView.findViewById(R.id.no_member_tip);
					holder.accuracyModeIcon = convertView.findViewById(R.id.accuracy_mode);
					holder.profileModeIcon = convertView.findViewById(R.id.profile_mode);
					holder.contactTypeIcon = convertView.findViewById(R.id.contact_type);	
					holder.adminRoleIcon= convertView.findViewById(R.id.iv_admin_role);	
					
					
					
					convertView.setTag(holder);
				}
				// Reset on every bind, because a recycled row may come from any earlier item.
				holder.oneView.setVisibility(View.VISIBLE);
				holder.twoView.setVisibility(View.GONE);
				Object item = getItem(position);
				if(item instanceof AddressListBean){
					AddressListBean bean = (AddressListBean)item;
					// Wraps the contact in a temporary Device of type 4 so the same loadDeviceIcon
					// call used for device rows can fetch the contact's face.
					Device oInfo = new Device();
					oInfo.setDeviceId(bean.getDid());
					oInfo.setDeviceType(4);
					oInfo.setHeadIcon(bean.getFace());
					
					String siphone = "";
					// Appends a self marker when the contact's id equals the logged-in user's id;
					// sortMembers puts that row first.
					if(bean.getDid()==ToroApplication.userContext.getUserId()){
						siphone = "(我)";
					}
					holder.nameView.setText(bean.getName()+ siphone);
					if(bean.getRole()==1){
						holder.adminRoleIcon.setVisibility(View.VISIBLE);
					}else{
						holder.adminRoleIcon.setVisibility(View.GONE);
					}
					// The tag is set before loading so that the async callback can find this view
					// by URL.
					holder.headIcon.setTag(oInfo.getHeadIcon());
					Bitmap bitmap = imageLoader.loadDeviceIcon(oInfo, 0, "", true, false, 1,"");
					if (bitmap != null) {
						setHeadIcon(holder.headIcon, bitmap, 1);
					}
					holder.expandView.setVisibility(View.VISIBLE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.emailView.setText(bean.getPhone());
					holder.emailView.setVisibility(View.VISIBLE);
					
					// Types 0, 1 and 2 each pick a badge; any other type leaves the badge
					// background as it was.
					switch (bean.getType()) {
					case 0:
						holder.contactTypeIcon.setBackgroundResource(R.drawable.contact_type_0);
						break;
					case 1:
						holder.contactTypeIcon.setBackgroundResource(R.drawable.contact_type_1);
						break;
					case 2:
						holder.contactTypeIcon.setBackgroundResource(R.drawable.contact_type_2);
						break;
					default:
						break;
					}
					
					
				}else{
					// A non-contact item is the device header; the null check covers a null entry
					// in the list.
					Device oInfo = (Device) item;
					if (oInfo != null) {
						int deviceId = oInfo.getDeviceId();
						int deviceType = oInfo.getDeviceType();
						bindDevice(holder,oInfo);
						holder.headIcon.setTag(oInfo.getHeadIcon());
						Bitmap bitmap = imageLoader.loadDeviceIcon(oInfo, 0, "", true, false, 1,"");
						if (bitmap != null) {
							setHeadIcon(holder.headIcon, bitmap, oInfo.getIsOnline());
						}
						
						holder.expandView.setVisibility(View.VISIBLE);
						// Device types 4, 5, 6, 10 and 11 show their mobile number instead of
						// power and status icons. Other types hide the number and show the power
						// block only while online.
						if(deviceType==4||deviceType==5||deviceType==6||deviceType==11||deviceType==10){
	                        holder.emailView.setText(oInfo.getMobile() == null ? "" : oInfo.getMobile());
							holder.emailView.setVisibility(View.VISIBLE);
							
							holder.powerLayout.setVisibility(View.GONE);

							holder.monitorCallIcon.setVisibility(View.GONE);
							holder.gpsIcon.setVisibility(View.GONE);
							holder.bluetoothIcon.setVisibility(View.GONE);
							holder.interferenceIcon.setVisibility(View.GONE);
							holder.callFireIcon.setVisibility(View.GONE);
							holder.accuracyModeIcon.setVisibility(View.GONE);
							holder.profileModeIcon.setVisibility(View.GONE);
						}else{
							holder.emailView.setVisibility(View.GONE);
							holder.powerText.setBackgroundResource(R.drawable.power_bg);
							if (oInfo.getIsOnline() != 1){
								holder.powerLayout.setVisibility(View.GONE);
							} else {
								
								holder.powerLayout.setVisibility(View.VISIBLE);
								
								holder.expandView.setVisibility(View.VISIBLE);
								
							}
	
							// Only Locator devices carry battery and status flags; other device
							// types keep whatever icon visibility the recycled row had.
							if (oInfo instanceof Locator) {
								Locator watch = (Locator) oInfo;
								bindLocator(holder,watch);
								if(watch.getIsBluetoothOn() == 1){
                                    holder.bluetoothIcon.setVisibility(View.VISIBLE);
                                }else{
                                    holder.bluetoothIcon.setVisibility(View.GONE);
                                }
								//开启了免打扰
								if(watch.getIsDnd() == 1){
									holder.interferenceIcon.setVisibility(View.VISIBLE);
								}else{
									holder.interferenceIcon.setVisibility(View.GONE);
								}
								//开启了通话截停 
								if((watch.getIsStrangeCallOn() + watch.mStrangeCall_status)%2 == 0){
                                    holder.callFireIcon.setVisibility(View.VISIBLE);
                                }else{
                                    holder.callFireIcon.setVisibility(View.GONE);
                                }
								if(watch.getGpsStatus() == 1){
								    holder.gpsIcon.setVisibility(View.VISIBLE);
								}else{
								    holder.gpsIcon.setVisibility(View.GONE);
								}
								// When getIsMonitorCall is -1 or 2 the icon's visibility is left
								// unchanged; otherwise the same even-parity rule as the call-block
								// icon applies.
								if(watch.getIsMonitorCall()!=-1&&watch.getIsMonitorCall()!=2){
							        if((watch.getIsMonitorCall() + watch.mMonitorCall_status)%2==0){
							        	holder.monitorCallIcon.setVisibility(View.VISIBLE);
							        }else{
							        	holder.monitorCallIcon.setVisibility(View.GONE);
							        }
							    }
								// Odd parity shows the accuracy icon, the reverse of the rules
								// above; for example 1+0=1 shows it.
								if ((watch.getFootprintsMode() + watch.getFootPrintsStatus())%2 != 0) {
									holder.accuracyModeIcon.setVisibility(View.VISIBLE);
								} else {
									holder.accuracyModeIcon.setVisibility(View.GONE);
								}
								if (watch.getMode() != -1) {
									holder.profileModeIcon.setVisibility(View.VISIBLE);
									holder.profileModeIcon.setImageResource(this.getModeIcon(watch.getMode()));
								} else {
									holder.profileModeIcon.setVisibility(View.GONE);
								}
								
							}
						}
						// The unread badge comes from MainMenusActivity.unreadCounts keyed by
						// device id; a missing key or a count of 0 hides it.
						if (MainMenusActivity.unreadCounts.containsKey(deviceId)) {
							int unreadCount = MainMenusActivity.unreadCounts.get(deviceId);
							if (unreadCount > 0) {
								holder.newMsgView.setText("" + unreadCount);
								holder.newMsgView.setVisibility(View.VISIBLE);
							} else {
								holder.newMsgView.setVisibility(View.GONE);
							}
						} else {
							holder.newMsgView.setVisibility(View.GONE);
						}
						// The header row is given the type-2 badge and no admin marker, since its
						// recycled view may have shown a contact's.
						holder.contactTypeIcon.setBackgroundResource(R.drawable.contact_type_2);
						holder.adminRoleIcon.setVisibility(View.GONE);	
					}	
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * A non-blank remark name wins over the nickname. isOnline of -1 appends the unactivated
		 * label to whichever name is used.
		 */
		private void bindDevice(MemberHolder holder,Device device) {
			try {
				String deviceName = null;
				if (!StringUtil.isBlank(device.getRemarkName())) {
					deviceName = device.getRemarkName();
				} else {
					deviceName = device.getNickName();
				}
				holder.nameView.setText(deviceName);
				if(device.getIsOnline() == -1){
					holder.nameView.setText(deviceName+"("+getString(R.string.unactive)+")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		public class MemberHolder {
			View  oneView;
			View  twoView;
			TextView msgView;
			ImageView titleIcon;
			View expandView;
			TextView nameView;
			ImageView headIcon;
			TextView emailView;
			View powerLayout;
			TextView powerText;
			TextView timeView;
			TextView newMsgView;
			ImageView bluetoothIcon;
			ImageView monitorCallIcon;
			ImageView callFireIcon; //开启了通话截停
			ImageView interferenceIcon;  //开启了免打扰
			ImageView gpsIcon;
			ImageView noMemberTipIcon;
			ImageView accuracyModeIcon;
			ImageView profileModeIcon;
			ImageView contactTypeIcon;
			ImageView adminRoleIcon;
		}

	}
	
	/**
	 * Counts contact rows whose sos flag is 1; the device row at position 0 is skipped by the
	 * instanceof check. onClick passes the count to the add-contact screen.
	 */
	public int countSosMembers(){
		int sos = 0;
		for (Object item:memberItems) {
			if(item instanceof AddressListBean){
				AddressListBean bean = (AddressListBean) item;
				if(bean.getSos()==1){
					sos++;
				}
			}
		}
		return sos;
	}
	
	/**
	 * Reorders the list in place: the logged-in user first, then role-1 entries in reverse of
	 * their input order, then the rest in input order. For example [A(0), B(1), Me, C(1)] becomes
	 * [Me, C, B, A]. If several entries match the user id, the last one is kept.
	 */
	private void sortMembers(List<AddressListBean> items){
		LinkedList<AddressListBean> sortitems = new LinkedList<AddressListBean>();
		AddressListBean adminItem = null;
		for (AddressListBean bean : items) {
			if(bean.getDid()==ToroApplication.userContext.getUserId()){
				adminItem = bean;
				continue;
			}
			if(bean.getRole()==1){
				sortitems.addFirst(bean);
			}else{
				sortitems.addLast(bean);
			}
		}
		if(adminItem!=null){
			sortitems.addFirst(adminItem);
		}
		items.clear();
		items.addAll(sortitems);
	}
	
	private void initMemberViews() {

	}

	private void initTitleBar() {
	}

	private void initListeners() {

	}

	/**
	 * Called from every onCreateView, and paired with the unregister in onDestroyView. The
	 * broadcast reloads from the first device.
	 */
	private void registerRefreshReceiver() {
		try {
			refreshFilter = new IntentFilter();
			refreshFilter.addAction("action_refresh_memberlist");
			refreshReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					switch (action) {
					case "action_refresh_memberlist":
						loadDevices(0);
						break;
					}
				}
			};
			getActivity().registerReceiver(refreshReceiver, refreshFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds devices and watchIcons from userContext, loading each icon synchronously, then
	 * requests contacts for the device at index. With no devices the member list is emptied and
	 * the add-contact button is hidden.
	 */
	private void loadDevices(int index) {
		try {
			selectedIndex = index;
			watchIcons.clear();

			devices.clear();
			List<Device> rootdevices = ToroApplication.userContext.getDevices();
			if(rootdevices!=null&&rootdevices.size()>0){
				for (int k = 0;k < rootdevices.size(); k++) {
					Device device = rootdevices.get(k);
					loadDeviceBitmap(device);
					devices.add(device);
				}
				watchAdapter.notifyDataSetChanged();
				if(devices.size()>0){
					// If index is past the end of the new list, for example 3 with two devices,
					// get throws; the catch below hides the progress bar and no request is made.
					Device d = devices.get(selectedIndex);
					loadAddressList(d);
				}
				
			}else{
				watchAdapter.notifyDataSetChanged();
				memberAdapter.setItems(new ArrayList<Object>());
				addContactButton.setVisibility(View.GONE);
			}
			
			
		} catch (Exception ex) {
			hideProgress();
		}
	}
	/**
	 * Rows currently shown. It is the same object the member adapter holds, and onClick passes it
	 * to the add-contact screen.
	 */
	private List<Object> memberItems = new ArrayList<Object>();
	
	/**
	 * One bitmap per device whose icon loaded at once; a device whose icon comes back null adds no
	 * entry.
	 */
	private List<Bitmap> watchIcons = new ArrayList<Bitmap>();
	/**
	 * Uses a new ImageLoader with an empty callback, so only a bitmap returned immediately by
	 * loadDeviceIcon counts.
	 */
	private void loadDeviceBitmap(Device device){
		try {
			ImageLoader imageLoader = null;
			imageLoader = new ImageLoader(getActivity(),new OnImageLoadListener() {
				@Override
				public void onImageLoaded(String imageUrl, Bitmap bitmap) {}
			});
			Bitmap tempBitmap = imageLoader.loadDeviceIcon(device, 0, "", true, false, 1,"");
			if(tempBitmap!=null){
				extras = new HashMap<String, Object>();

				watchIcons.add(tempBitmap);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bar belongs to the host MainMenusActivity, so it is shown and hidden only while
	 * currentTab is 2; a null bar makes both calls no-ops.
	 */
	private void showProgress() {
		if (null != progressBar && MainMenusActivity.currentTab == 2) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		if (null != progressBar && MainMenusActivity.currentTab == 2) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Selects the device in userContext and routes by type: 10 and 11 open MsgActivity with type
	 * 0, 0 opens GpsMapActivity, and every other type opens MemberSettingActivity with the device
	 * wrapped in a Bundle.
	 */
	public void selectDevice(int index) {
		try {
			ToroApplication.userContext.selectDevice(index);
			if (ToroApplication.userContext.getSelectedDevice() != null) {
				int deviceType = ToroApplication.userContext.getSelectedDevice().getDeviceType();
				if (deviceType == 11 ||deviceType == 10) {
					Intent intent = new Intent(getActivity(), MsgActivity.class);
					intent.putExtra("device", ToroApplication.userContext.getSelectedDevice());
					intent.putExtra("type", 0);
					startActivity(intent);
					return;
				} else if (deviceType == 0) {
					Intent intent = new Intent(getActivity(), GpsMapActivity.class);
					startActivity(intent);
					return;
				}
				// all other device types open the member settings
				if (ToroApplication.userContext.getSelectedDevice() != null) {
					Intent intent = new Intent(getActivity(), MemberSettingActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("device", ToroApplication.userContext.getSelectedDevice());
					intent.putExtra("device", b);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Draws the bitmap in color when online and a network is available; otherwise it uses a
	 * saturation-0 ColorMatrix filter for a grayscale image. mutate() keeps the filter off other
	 * drawables that share this one's constant state.
	 */
	public void setHeadIcon(ImageView view,Bitmap orginbitmap, int isOnline) {
		try {
			if(isOnline==1&&AppUtils.isNetworkAvailable(getActivity())){
				view.setImageBitmap(orginbitmap);
			}else{
				BitmapDrawable tmpDrawable = new BitmapDrawable(orginbitmap);
				tmpDrawable.mutate();  
		        ColorMatrix cm = new ColorMatrix();
		        cm.setSaturation(0f);
				tmpDrawable.setColorFilter(new ColorMatrixColorFilter(cm));
				view.setImageDrawable(tmpDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * For a Locator the add-contact button is visible only when getMyRoleToLocator is 1; for other
	 * devices the button keeps its current state. The request runs on a new thread and its result
	 * reaches the handler as message 99.
	 */
	public void loadAddressList(final Device device){
		Locator locator = null;
		if(device!=null){
			if(device instanceof Locator){
				locator = (Locator) device;
				int isAdmin = locator.getMyRoleToLocator();
				if (isAdmin == 1) {
					addContactButton.setVisibility(View.VISIBLE);
				} else {
					addContactButton.setVisibility(View.GONE);
				}
			}
		}
		showProgress();
		new Thread() {

			public void run() {
				Message msg = new Message();   
				msg.what = 99;   
				try {
					if(AppUtils.isNetworkAvailable(getActivity())){
						msg.arg1 = 1;
						GetAddressListResponse response = ContactApi.getAddressList(ToroApplication.userContext.getUserId(), device.getDeviceId()) ;
						msg.obj = response;
					}else{
						msg.arg1 = 0;
					}
				} catch (Exception e) {
					hideProgress();
					e.printStackTrace();
				} finally {
					// Sending in finally means the handler gets a message even after an exception,
					// so its hideProgress call still runs.
					handler.sendMessage(msg);   
				}

			};
			
		 }.start();
		
	}

	
	/**
	 * Position 0 is the device header and reopens the selected device. Other positions are
	 * contacts: type 0 opens ContactEditActivity and other types open ContactsActivity, and role
	 * defaults to 2 when there are no devices.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (position == 0) {
			selectDevice(selectedIndex);
	    } else if (position > 0) {
			Object item;
			// The bounds check guards against the list changing between layout and the click; an
			// out-of-range position does nothing.
			if (memberItems.size() > position) {
				item = memberItems.get(position);
			} else {
				item = null;
			}
			if(item!=null && item instanceof AddressListBean){
				AddressListBean listbean = (AddressListBean) item;
				Locator currLocator = null;
				if(devices.size()>0){
					currLocator = (Locator) devices.get(selectedIndex);
				}
				if(listbean.getType()==0){
					Intent intent = new Intent(getActivity(), ContactEditActivity.class);
					intent.putExtra("item", (AddressListBean)item);
					intent.putExtra("role", currLocator!=null?currLocator.getMyRoleToLocator():2);
					intent.putExtra("userid", currLocator.getDeviceId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), ContactsActivity.class);
					intent.putExtra("userid", currLocator.getDeviceId());
					intent.putExtra("role", currLocator!=null?currLocator.getMyRoleToLocator():2);
					intent.putExtra("item", (AddressListBean)item);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Borrows the host's loading bar. A host that isn't MainMenusActivity throws
	 * ClassCastException, which is caught and leaves progressBar null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			progressBar = ((MainMenusActivity) activity).loadingBar;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btn_addContact:
				// The limit uses contactCount from the server response, not the size of
				// memberItems.
				if (contactCount >= 20) {
					Toast.makeText(getActivity(), "联系人最多只能添加20个!",android.widget.Toast.LENGTH_LONG).show();
					break;
				}
				Intent contactIntent = new Intent(getActivity(), AddContactActivity.class);
				contactIntent.putExtra("fromType", 1);
				contactIntent.putExtra("userid", devices.get(selectedIndex).getDeviceId());
				contactIntent.putExtra("sosCount", countSosMembers());
				// memberItems is an ArrayList, so the cast to Serializable holds; the list sent
				// includes the device row at position 0.
				contactIntent.putExtra("contacts", (Serializable) memberItems);
				startActivity(contactIntent);
				break;
			    
			case R.id.btn_add_watch:
				Intent intent1 = new Intent(getActivity(), ScanTipActivity.class);
				startActivity(intent1);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final int REQUEST_CONTACT = 2000;
	
	/**
	 * For request 2000 with RESULT_OK, the picked contact's id is the last path segment of the
	 * returned URI. A non-empty phone then triggers a toast and an SMS intent carrying the invite
	 * text.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONTACT:
			try {
				// Cleared first, so a phone from an earlier pick can't trigger another SMS when
				// this result is cancelled.
				contactPhone = null;
				if (requestCode == REQUEST_CONTACT) {
					if (resultCode == getActivity().RESULT_OK) {
						if (data == null) {
							return;
						}
						Uri contactData = data.getData();
						String cid = contactData.getLastPathSegment();
						loadContactInfo(cid);
					}
				}
				if (!"".equals(contactPhone) && null != contactPhone) {
					Toast.makeText(getActivity(), R.string.invite_successed,android.widget.Toast.LENGTH_SHORT).show();
					String content = getString(R.string.invite_msg_content);
					AppUtils.sendSmsIntent(getActivity(), contactPhone, content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private String contactName = null;
    private String contactPhone = null;
	
    /**
     * Looks up the display name and HAS_PHONE_NUMBER by contact _ID, then takes the first number
     * from the phone table. If no contact matches, contactPhone stays null; on any exception the
     * name is reset to an empty string.
     */
    private void loadContactInfo(String contactId) {
        Cursor cursor = null;
        try {
            cursor = null;
            contactName = "";
            contactPhone = null;
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            cursor = getActivity().getContentResolver().query(uri, null,
                    ContactsContract.Contacts._ID + "=?",
                    new String[] {
                        contactId
                    }, null);
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String hasPhone = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is stored as "1" or "0"; only "1" maps to true.
                boolean phone = Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true"
                        : "false");
                if (phone) {
                    Cursor c = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[] {
                                contactId
                            }, null);
                    // only the first number of the contact is used
                    if (c.moveToNext()) {
                        contactPhone = c.getString(c
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    // The inner cursor is closed here, while the outer one is closed in finally.
                    c.close();
                }
            } else {
                contactPhone = null;
            }
        } catch (Exception e) {
            contactName = "";
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("=========================AddressListActivity==onCreate");
	}

	/**
	 * Reuses rootView and detaches it from its previous parent first, because a View can't be
	 * added to a second parent. initViews still runs each time and builds new adapters.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			if(rootView == null) {
				rootView = inflater.inflate(R.layout.activity_addresslist, null);
			}
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			
			
			initViews(rootView);
			initMemberViews();
			initTitleBar();
			initListeners();
			registerRefreshReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView, so broadcasts stop reaching a fragment
		// whose views are gone.
		getActivity().unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("=========================AddressListActivity==onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("=========================AddressListActivity==onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads at the saved selection, so coming back from the contact or device screens shows
		// fresh data for the same device.
		loadDevices(selectedIndex);
		System.out.println("=========================AddressListActivity==OnResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("=========================AddressListActivity==onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("=========================AddressListActivity==onStop");
	}

}
