/*
 * Lets the user pick other devices on the account to add as contacts and returns them as
 * ContactBean objects that carry only a cid, under the "members" extra. onCreate reads the "max"
 * limit, loadDevices builds the device list once, and MemberAdapter shows each device with an icon
 * loaded asynchronously or chosen by device type. Item clicks validate a device's numbers and name
 * length before toggling its id in selectedIds. The done button turns the selected ids into the
 * result intent.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.ImageLoader.OnImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class AddFromMembersActivity extends BaseActivity {
	
	private ListView listView;
	/**
	 * Filled once by loadDevices before the adapter is created; positions here match list
	 * positions.
	 */
	private List<Device> devices = new ArrayList<Device>();
	/**
	 * Device ids chosen by the user; bounded by maxCount.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	private MemberAdapter adapter;
	
	private int maxCount;
	ArrayList<ContactBean> members = new ArrayList<ContactBean>();
	
	/**
	 * Keeps a device only if its type is 9, 12, 7 or 16, it is not already among the current
	 * contacts' cids, and it is not the locator device itself.
	 */
	public void loadDevices(){
		List<Device> dataList = ToroApplication.userContext.getDevices();
		for(Device device : dataList){
			int deviceType = device.getDeviceType();
			boolean added = false;
			for(ContactBean contactBean : NumberKeySetActivity.current.contacts){
				if(device.getDeviceId() == contactBean.getCid()){
					added = true;
					break;
				}
			}
			
			if(!added && (deviceType == 9 || deviceType == 12 ||deviceType == 7 ||deviceType == 16) && device.getDeviceId() != NumberKeySetActivity.current.locator.getDeviceId()){
				devices.add(device);
			}
		}
		
	}
	
	/**
	 * Covers the same four types loadDevices keeps; any other type falls back to default_header.
	 */
	public int getDeviceIconRes(int deviceType){
        int iconId = R.drawable.default_header;
        switch (deviceType) {
            case 9:
                iconId = R.drawable.icon_toro;
                break;
            case 12:
                iconId = R.drawable.icon_t91_2;
                break;
            case 7:
                iconId = R.drawable.t_watch;
                break;
            case 16://学生卡
            	iconId = R.drawable.toro_student_card;
            	break;
        	default:
            	iconId = R.drawable.default_header;
		}
		return iconId;
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.done:
			if(selectedIds.size() == 0){
				finish();
			}
			
			// Each bean carries only the device id as its cid; name and number are not copied.
			for(Integer id:selectedIds){
				ContactBean bean = new ContactBean();
				bean.setCid(id);
				
				members.add(bean);
			}
			
			Intent intent = new Intent();
			intent.putExtra("members", members);
			setResult(RESULT_OK, intent);
			finish();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_from_members);
	
		Bundle bundle = getIntent().getExtras();
		// The caller must pass the "max" extra; the intent must have extras for this to succeed.
		maxCount = bundle.getInt("max");
		
		listView = findViewById(R.id.member_list);
		findViewById(R.id.msg_back).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		
		loadDevices();
		adapter = new MemberAdapter(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Device device = devices.get(position);
				// A device counts as unreachable when both mobile and mobile2 are blank or exactly
				// "0".
				if((StringUtil.isBlank(device.getMobile()) || device.getMobile().equals("0")) 
						&&
						(StringUtil.isBlank(device.getMobile2()) || device.getMobile2().equals("0")))
				{
					Toast.makeText(AddFromMembersActivity.this, getString(R.string.tip_no_number,device.getName()), Toast.LENGTH_SHORT).show();
					return;
				}
				// Length is in encoded bytes, not characters; with UTF-8, ten three-byte
				// characters give 30 and pass, eleven give 33 and are rejected.
				if(device.getName().getBytes().length > 30){
					Toast.makeText(AddFromMembersActivity.this, R.string.reg_name_len_tip, Toast.LENGTH_SHORT).show();
					return;
				}
			    if(selectedIds.contains(device.getDeviceId())){
					// The Integer cast makes this remove the value rather than treat the id as a
					// list index.
					selectedIds.remove((Integer)device.getDeviceId());
				}else{
					// The limit applies only when adding; removing is always allowed.
					if(selectedIds.size() >= maxCount){
						Toast.makeText(AddFromMembersActivity.this, R.string.white_list_max_item, Toast.LENGTH_SHORT).show();
						return;
					}
					selectedIds.add(device.getDeviceId());
				}
				
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	class MemberAdapter extends BaseAdapter {

		private ImageLoader imageLoader;
		private ListView listView;

		public MemberAdapter(ListView listView) {
			this.listView = listView;
			// When an icon finishes loading, it is applied to the view whose tag matches; recycled
			// rows carry a different tag and are left alone.
			imageLoader = new ImageLoader(AddFromMembersActivity.this, new OnImageLoadListener() {

				@Override
				public void onImageLoaded(String tag, Bitmap bm) {
					ImageView imageView = (ImageView) MemberAdapter.this.listView.findViewWithTag(tag);
					if (imageView != null) {
						if (bm != null)
							imageView.setImageBitmap(bm);
					}
				}

			});
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// Uses the device id as the row id, so ids stay tied to devices rather than positions.
			return devices.get(position).getDeviceId();
		}

		public class ViewHolder {
			ImageView icon;
			TextView name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			try {
			if (v != null) {
				holder = (ViewHolder) v.getTag();
			} else {
				v = LayoutInflater.from(AddFromMembersActivity.this).inflate(R.layout.add_member_select_admin_item, null);
				holder = new ViewHolder();
				holder.icon = v.findViewById(R.id.admin_head_icon);
				holder.name = v.findViewById(R.id.admin_name);
				v.setTag(holder);
			}

			Device device = (Device) getItem(position);
			// The tag is the head-icon URL, which is what the load callback searches for.
			holder.icon.setTag(device.getHeadIcon());
			String headIconUrl = device.getHeadIcon();
			// Without a URL, the type-based drawable is shown, rounded with a radius of 8.
			if (headIconUrl == null || "".equals(headIconUrl)) {
				holder.icon.setImageBitmap(AppUtils.drawableToRoundBitmap(getResources().getDrawable(getDeviceIconRes(device.getDeviceType())), 8));
			} else {
				// A null return means the image is not ready yet; the type icon is shown until the
				// callback replaces it.
				Bitmap deviceIcon = imageLoader.loadDeviceIcon(device, 0, "", true, false, 1,"");
				if(deviceIcon != null){
					holder.icon.setImageBitmap(deviceIcon);
				}else{
					holder.icon.setImageBitmap(AppUtils.drawableToRoundBitmap(getResources().getDrawable(getDeviceIconRes(device.getDeviceType())), 8));
				}
			}
			
			holder.name.setText(device.getName());

			}catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}
}
