/*
 * Lets the user pick the location of a watch's school or home geofence by searching points of
 * interest within 1000 metres of the fence's stored coordinates. onCreate runs initViews,
 * initListeners and loadArguments in that order. loadArguments reads the intent extras, takes the
 * fence from the profile data and starts the first search for schools (type 1) or residential
 * communities (any other type). Each search replaces poiQuery and the progress dialog field, and
 * onPoiSearched fills the list only for the latest query. Choosing a result, the watch position or
 * the fence position opens SchoolInformationActivity with the device, type, fence index and
 * coordinates.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pridanor.together.api.model.FenceBase;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.adapter.BaseListAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;
import com.brareno.watch.R;

import java.util.List;

public class SchoolSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
	private LinearLayout watchPositionLayout,// 点击选择校园（手表定位）
			locationMapLayout;	// 手表定位地图
	private TextView titleText;	// 标题
	private TextView promptText;	// 提示标题
	private TextView emptyText;	// 无记录显示
	private EditText addressSearchInput;	// 地址搜索
	private ListView schoolListView;
	private BaseListAdapter<PoiItem> poiAdapter;	// poi搜索
	private List<PoiItem> poiItems;	// 当前页面显示的结果数据
	public Locator locator;	//当前手表信息
	private FenceBase fence;	//学校信息
	private PoiSearch poiSearch;	//poi地址搜索
	private PoiSearch.Query poiQuery;	//poi检索参数
	private int type;	//类型1表示围栏学校信息，否则表示小区
	private ProgressDialog progressDialog33;
	private int deviceId;	//设备序号
	private int itemIndex;	//围栏列表选择学校或家为下标 
	/**
	 * 初始化控件
	 */
	private void initViews() {
		try {
			watchPositionLayout = findViewById(R.id.ll_watchposition);//选择校园
			locationMapLayout = findViewById(R.id.ll_locationmap);//手表定位
			titleText = findViewById(R.id.tv_title);//学校设置
			promptText = findViewById(R.id.tv_Prompt);//附近学校
			emptyText = findViewById(R.id.tv_noaddressserch);//暂无地址信息搜索
			addressSearchInput = findViewById(R.id.et_addresssearch);//地址搜索输入
			schoolListView = findViewById(R.id.lv_nearbyschool);//附近学校搜索结果
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 监听初始化（点击事件）
	 */
	private void initListeners() {
		try {
			watchPositionLayout.setOnClickListener(this);// 手表定位点击
			locationMapLayout.setOnClickListener(this);//地图定位点击
			findViewById(R.id.msg_back).setOnClickListener(this);// 返回键
			// Runs when the keyboard sends the send action or a hardware Enter key arrives;
			// returning true marks the key as consumed, while false leaves it to the default
			// handling.
			addressSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				// 地址搜索
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						// The keyword search is centred on the fence read in loadArguments, not on
						// the watch, and passes an empty type string.
						searchNearbyPoi(new LatLonPoint(fence.getLat(), fence.getLon()),addressSearchInput.getText().toString(),"");//地址搜索
						handled = true;
					}
					return handled;
				}
			});
			schoolListView.setOnItemClickListener(this); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadArguments() {
		try {
			// A missing "type" extra defaults to 1, so the screen then behaves as the school
			// setting.
			type = this.getIntent().getIntExtra("type",1);
			deviceId = this.getIntent().getIntExtra("deviceId", 0);
			itemIndex = this.getIntent().getIntExtra("itemIndex", 0);//围栏列表点击项序号
			// locator is read only by the watch-position click in onClick.
			locator = (Locator) ToroApplication.userContext.getDeviceById(deviceId);//当前手表信息
			if(type == 1){ 
				titleText.setText(R.string.school_setting); //标题
				promptText.setText(R.string.nearby_school);	//附近搜索标题
				emptyText.setText(R.string.school_nearby); //暂无此校搜索记录
				//围栏学校信息
				fence = ((ProfileBean) ProfilesAty_new.profileResponses.get(deviceId).getGuard().getSchoolItems().get(itemIndex)).getFenceBean();
			}else{
				titleText.setText(R.string.community_setting);
				promptText.setText(R.string.nearby_community);	//附近小区
				emptyText.setText(R.string.Community_nearby); //暂无小区搜索记录
				//围栏家点信息
				fence = ProfilesAty_new.profileResponses.get(deviceId).getGuard().getHomeBean();
			}
			// The first search uses an empty keyword and the POI type "学校" (school) or "小区"
			// (community).
			searchNearbyPoi(new LatLonPoint(fence.getLat(), fence.getLon()),"",type==1?"学校":"小区");//附近地点搜索
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolsetting);
		try {
			initViews();
			initListeners();
			// initViews must run before loadArguments, which writes the title texts and may hide
			// the list.
			loadArguments();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			Intent intent = new Intent(this,SchoolInformationActivity.class);
			// isNew is passed through unchanged from the incoming intent, defaulting to 0.
			intent.putExtra("isNew",getIntent().getIntExtra("isNew", 0));
			intent.putExtra("deviceId",deviceId);//设备Id
			intent.putExtra("type", type);//类型
			intent.putExtra("itemIndex", itemIndex);//围栏列表点击项序号
			// The intent is built for every click, but only the two location rows start it; other
			// views fall to default.
			switch (v.getId()) {
			case R.id.ll_watchposition:	//选择校园，手表定位
				// The watch's last reported position is sent as the chosen point.
				intent.putExtra("lat", locator.getLat());
				intent.putExtra("lon", locator.getLon());
				startActivity(intent); 
				break;
			case R.id.ll_locationmap: //选择校园，地图定位
				// The fence's current stored coordinates are sent as the chosen point.
				intent.putExtra("lat", fence.getLat());
				intent.putExtra("lon", fence.getLon());
				startActivity(intent); 
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 附近地址搜索
	 * @param latLonPoint 搜索中心点
	 * @param searchUrl 搜索关键字
	 * @param code POI类型
	 */
	private void searchNearbyPoi(LatLonPoint latLonPoint,String searchUrl,String code)
	{
		// The dialog is shown before the query, so either this method's fallback or onPoiSearched
		// must dismiss it.
		showProgress13(getString(R.string.req_usermsg));
		try {
			// The query is kept in poiQuery so onPoiSearched can match results against the newest
			// search.
			poiQuery = new PoiSearch.Query(searchUrl, code,"");
			// 第一个参数为搜索关键字，第二个为POI类型
			poiQuery.setPageSize(20);//设置每页最多返回多少条poiitem
			poiQuery.setPageNum(0);//设置查询页码
			// With a null centre no request is sent and the code falls through to dismiss the
			// dialog and hide the list.
			if (latLonPoint != null) {
				poiSearch = new PoiSearch(this, poiQuery);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000, true));
				// 设置搜索区域为以latLonPoint点为圆心，其周围1000米范围
				poiSearch.searchPOIAsyn();// 发送请求
				// Returning here leaves the dialog up until onPoiSearched dismisses it.
				return ;
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only for a null centre or an exception while building the search.
		if(progressDialog33 != null)
			progressDialog33.dismiss();
		schoolListView.setVisibility(View.GONE);
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {

	}

	@Override//接收PoiSearch对应的查询结果检索服务回调监听接口
	public void onPoiSearched(PoiResult result, int rcode) {
		try {
			if(progressDialog33 != null)
				progressDialog33.dismiss();
			// Only rcode 1000 is treated as success. Any other code, a stale query or an empty page
			// hides the list.
			if (rcode == 1000) {
				if(result != null && result.getQuery() != null){
					// A keyword search started before the first school search returns replaces
					// poiQuery, so that earlier result fails this test and is dropped.
					if (result.getQuery().equals(poiQuery)) {
						// poiItems is kept so onItemClick can map a tapped row back to its POI.
						poiItems = result.getPois();
						if (poiItems != null && poiItems .size() > 0) {
							showPoiList(poiItems);
							return;
						}
					}
				}
			}
			schoolListView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showProgress13(String msg){
		try {
			// Each call creates a new dialog and overwrites the field, so later dismissals reach
			// only the newest one.
			progressDialog33 = new ProgressDialog(this);
			progressDialog33.setMessage(msg);
			progressDialog33.setCanceledOnTouchOutside(false);
			progressDialog33.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showPoiList(List<PoiItem> poiItems2){
		try {
			// A fresh adapter is built for every result list; each row shows only the POI title.
			poiAdapter = new BaseListAdapter<PoiItem>(
					getApplicationContext(), poiItems2, R.layout.school_setting_item) {

				@Override
				public void convert(final ViewHolder vh,final PoiItem p, int position) {
					vh.setText(R.id.tv_poi, p.getTitle());
				}
			};
			schoolListView.setVisibility(View.VISIBLE);
			schoolListView.setAdapter(poiAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position indexes poiItems directly because the same list was handed to the adapter.
			PoiItem poiItem = poiItems.get(position);
			LatLonPoint latLon = poiItem.getLatLonPoint();//点击项坐标
			Intent intent = new Intent(this,SchoolInformationActivity.class);
			
			intent.putExtra("deviceId",deviceId);//设备Id
			intent.putExtra("type", type);//类型
			intent.putExtra("lat", latLon.getLatitude());
			intent.putExtra("lon", latLon.getLongitude());
			// Only this path sends poi_name, along with the tapped POI's own coordinates.
			intent.putExtra("poi_name", poiItem.getTitle());
			intent.putExtra("itemIndex", itemIndex);//围栏列表点击项序号
			intent.putExtra("isNew", getIntent().getIntExtra("isNew", 0));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
