/*
 * Shows one device's track for a chosen day on an AMap map, with a calendar in a sliding drawer
 * that marks the days that have tracks, a time progress bar, and step-by-step playback of the
 * markers. Setup runs in this order: the constructor inflates the layout and wires the map,
 * setDevice and initControls follow, and onMapLoaded then calls showDevice, which builds the
 * calendar and loads the day list from the local cache or the server. Picking a day reads cached
 * points on a worker thread, may ask the server, and signals the activity's messageHandler;
 * onFootPrintsLoaded handles a server reply and redrawFootPrints draws whatever footBeans holds.
 * Playback runs a counted background thread that posts marker indexes to markerHandler, and
 * camera-finish callbacks complete each step. The static fields instance, offset, beanIndexMap and
 * playState outlive a single page, so destroyMap resets the play state and the marker index map.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.LatLngBounds.Builder;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.pridanor.together.location.Tagged;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.DeviceConstants;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.api.response.FootCalendarResponse;
import com.pridanor.together.api.response.FootPrintResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.ImageLoader.OnImageLoadListener;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.DateList;
import com.pridanor.together.dao.Foot;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.DateListHelper;
import com.pridanor.together.dao.helper.FootHelper;
import com.pridanor.together.pkg.MarkerTag;
import com.pridanor.together.utils.CalendarAdapter;
import com.pridanor.together.utils.thread.CountedLoopThread;
import com.pridanor.together.utils.thread.CrashHandler;
import com.pridanor.together.view.ExtendedListView;
import com.pridanor.together.view.ExtendedListView.OnPositionChangedListener;
import com.pridanor.together.view.MyProgressBar;
import com.pridanor.together.view.MySlidingDrawer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootViewPage implements OnClickListener, OnItemClickListener,
		CancelableCallback, OnCameraChangeListener, OnMapClickListener,
		OnMapLoadedListener, OnMarkerClickListener, OnPositionChangedListener {

	/**
	 * Set by the constructor, so it refers to the most recently constructed page.
	 */
	public static FootViewPage instance;
	private FootPrintActivity activity;

	private TextView toptext = null;

	/**
	 * Year, month and day of the last calendar cell tapped inside the month's day range, recorded
	 * whether or not that day has a track.
	 */
	public int selectedYear;
	public int selectedMonth;
	public int selectedDay;

	private GridView gridView;
	private ImageView footset;
	private ImageView iv_play;
	private ImageView headIconView;
	private View gridView1 = null;

	private MapView mapView;
	public AMap map;

	/**
	 * Millisecond timestamps of the days that have tracks; a grid tap loads a day only when its
	 * local-midnight time is in this list, and updateDateGrid opens the first entry.
	 */
	private ArrayList<Long> dateList = new ArrayList<Long>();
	/**
	 * Markers in the order drawFootPrints added them, so entry i holds the marker numbered i+1;
	 * playback, markerHandler and stopPlayback index into this list directly.
	 */
	public List<Marker> markers = new ArrayList<Marker>();
	private MySlidingDrawer sd;
	private LinearLayout layout;

	private MyProgressBar progressBar;
	/**
	 * Today's year, month and day from initToday, passed to every CalendarAdapter as the base
	 * month.
	 */
	private int jumpYear = 0, jumpMonth = 0, jumpDay = 0;
	private CalendarAdapter calV;
	/**
	 * Month offset from today's month, changed by the arrow buttons; it is static, so a later page
	 * opens at the month the previous one was showing.
	 */
	private static int offset = 0;
	private static int offsetBase = 0;

	/**
	 * Maps a bean to its marker number; filled by createMarkerIcons and emptied only by
	 * destroyMap.
	 */
	public static Map<GpsBean, Integer> beanIndexMap = new HashMap<GpsBean, Integer>();

	private ProgressDialog progressDialog;
	private Dialog dialog = null;
	/**
	 * selectedMarker is the marker last tapped outside playback; selectedBean is what
	 * updateLocation enriches; selectedDate is the day whose server points onFootPrintsLoaded
	 * writes to the database.
	 */
	private Marker selectedMarker;
	private GpsBean selectedBean;
	private Long selectedDate;
 
	public Device device;
	
	// 得到定位到那一条脚印 0,1,2....
	private int currentIndex =0;

	/**
	 * Only inflates the layout and wires the map; the device, views and calendar come later
	 * through setDevice and onMapLoaded. A failure is printed and leaves the page partly built.
	 */
	public  FootViewPage(FootPrintActivity  activity){
		try {
			this.activity = activity;
			this.EntityView = LayoutInflater.from(this.activity).inflate(R.layout.foot_viewpage, null);
			instance = this;
			this.footHelper = new FootHelper();
			this.dateListHelper = new DateListHelper();
			initMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the map and the markers list, then adds one marker per drawable bean plus an optional
	 * route line, and returns the marker added last, or null when nothing was drawn. The array is
	 * walked back to front, so with three beans beans[2] gets number 1 and beans[0] gets number 3;
	 * since the cache query sorts newest first, number 1 is the oldest cached point. A bean needs
	 * a non-null location, and numbering follows the loop index, so skipped beans leave gaps in
	 * the numbers.
	 */
	private Marker drawFootPrints(GpsBean[] beans) {
		// Without a map there is nothing to draw into, and callers treat null as no marker to
		// centre on.
		if(this.map == null){
			return null;
		}
		this.map.clear();
		if(this.markers != null){
			this.markers.clear();
		}
		Marker lastMarker = null;
		try {
			PolylineOptions options = new PolylineOptions();
			options.width(3f);
			options.color(Color.argb(180, 54, 114, 227));
			if (beans != null) {
				Builder boundsBuilder = new LatLngBounds.Builder();
				int done = 0;
				GpsBean gpsbean;
				// walk the beans from the last one to the first
				for (int index = 0; index < beans.length; index++) {
					gpsbean = beans[beans.length - 1 - index];
					if (gpsbean != null 
							&& gpsbean.getGpsLocation() != null) {
						// locWay 2 is an LBS fix
						if (isLbsShown) {
							// With isLbsShown every located bean is drawn and the LBS flag only
							// picks the icon; the else branch drops beans whose locWay is 2
							// instead.
							lastMarker = addMarkerWithIcons(gpsbean, index + 1,
									gpsbean.getLocWay().intValue() == DeviceConstants.LocWay.BS);
							LatLng location = new LatLng(gpsbean.getGpsLocation()
									.getLat(), gpsbean.getGpsLocation().getLon());
							boundsBuilder.include(location);
							options.add(location);
							done++;
						} else {
							if (gpsbean.getLocWay().intValue() != 2) {
								lastMarker = addFootMarker(gpsbean, index + 1);
								LatLng location = new LatLng(gpsbean
										.getGpsLocation().getLat(), gpsbean
										.getGpsLocation().getLon());
								boundsBuilder.include(location);
								options.add(location);
								done++;
							}
						}
					}
					if (isPolylineShown && done > 0) {
						this.map.addPolyline(options);
					}

				}
				// Two or more drawn points are all fitted with 100 px padding; a single drawn
				// point leads to an animation to beans[0] at zoom 16.
				if (done >= 2) {
					this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(
							boundsBuilder.build(), 100));
				} else if (done > 0) {
					GpsBean bean = beans[0];
					if (bean != null && bean.getGpsLocation() != null) {
						animateToLatLng(new LatLng(bean.getGpsLocation()
								.getLat(), bean.getGpsLocation().getLon()));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastMarker;
	}

	 

	/**
	 * Does nothing without a map; otherwise it shows the spinner and hands the fetch to a
	 * background thread, so it returns before any data arrives.
	 */
	private void loadDay(long dateValue) {
		try {
			 
			if (this.map != null) {
				showLoadingDialog();
				fetchFootPrints(dateValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points of the day being shown, written by the fetch thread from the cache and by
	 * onFootPrintsLoaded from the server; the draw methods, updateProgress and the settings dialog
	 * read it.
	 */
	GpsBean[] footBeans = null;
	/**
	 * Last server track reply, set on the fetch thread and read by onFootPrintsLoaded; it is not
	 * cleared between days.
	 */
	FootPrintResponse footResp = null;
	/**
	 * Reply whose location details updateLocation copies onto the selected bean.
	 */
	DeviceLocationResponse locResp = null;
	private FootHelper footHelper = null;
	private DateListHelper dateListHelper;

	/**
	 * On a new thread, loads this device's cached points for the day, newest first, into
	 * footBeans. A cached past day sends only code 3 to the activity's messageHandler. A cached
	 * current day sends 3, then also asks the server, since the current day can gain points, and
	 * sends 1. With no cached points it asks the server and sends 1. On any exception only the
	 * spinner is closed and no message is sent.
	 */
	private void fetchFootPrints(final long date) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<Foot> footList = DBHelper
							.getInstance(activity)
							.getDaoSession()
							.getFootDao()
							.queryRawCreate(
									"where device_id = ? and dates=?  ORDER BY tim DESC",
									device.getDeviceId(), date).list();
					footBeans = footHelper.toGpsBeanList(footList).toArray(
							new GpsBean[0]);
					if (footBeans != null && footBeans.length > 0) {
						if (TimeFormatter.isToday(date)) {
							dismissLoadingDialog();
							activity.messageHandler
									.sendEmptyMessage(3);
							footResp = ApiRequests.getFootPrints(ToroApplication.userContext.getProfile(),
									device.getDeviceId(), date);
							activity.messageHandler
									.sendEmptyMessage(1);
						} else {
							dismissLoadingDialog();
							activity.messageHandler
									.sendEmptyMessage(3);
						}
					} else {

						footResp = ApiRequests.getFootPrints(ToroApplication.userContext.getProfile(),
								device.getDeviceId(), date);
						dismissLoadingDialog();
						activity.messageHandler
								.sendEmptyMessage(1);

					}

				} catch (Exception e) {
					dismissLoadingDialog();
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Writes the day as yyyy-MM-dd into the header date label; the grid-tap path writes its own
	 * unpadded text instead.
	 */
	private void showDate(long date) {
		try {

			dateText.setText(TimeFormatter.formatDate("yyyy-MM-dd", date));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh ProgressDialog on each call and skips it when the activity is finishing,
	 * because a dialog cannot be shown on a finishing window.
	 */
	private void showLoadingDialog() {
		if (activity != null && !activity.isFinishing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity
					.getString(R.string.start_get_print));
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog was shown or it is already closed; the fetch thread calls it on
	 * several paths.
	 */
	private void dismissLoadingDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pushes footBeans to the progress bar; called after each draw so the bar matches the markers.
	 */
	private void updateProgress() {
		progressBar.setRecords(footBeans);
	}

	// 初始化进度条
	private void initProgressBar() {

		// The bar stays hidden until updateDateGrid shows it; the nickname is set only when a
		// device is present, which setDevice ensures before calling this.
		try {
			progressBar = this.EntityView.findViewById(R.id.sliding_pro);
			if (device != null) {
				progressBar.setCurrentUserName(this.device.getNickName());
			}
			progressBar.setVisibility(View.GONE);
			progressBar.setOnScrollListener(new Tagged() {
			});
			// A touch on the bar first closes an open calendar drawer, then calls the bar's own
			// onTouchEvent and returns false, leaving the touch unconsumed.
			progressBar.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (sd.isOpened()) {
						sd.close();
					}
					v.onTouchEvent(event);
					return false;
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from showDevice after the map loads. It fixes today's date, builds the calendar grid
	 * for the month at offset, fills the device header, sets the date label to today and finally
	 * starts loadDateList, which may replace the label with the newest track day.
	 */
	private void initViews() {
		try {
			initToday();
			
			// Both views route to this page's onClick, which has no case for their ids, so taps on
			// them do nothing further.
			View topcalendar1 = this.EntityView.findViewById(R.id.bar);
			topcalendar1.setOnClickListener(this);
	 
			View allContent = this.EntityView.findViewById(R.id.allContent);
			allContent.setOnClickListener(this);

			// 头部菜单网格面板  隐藏效果 
			sd = this.EntityView.findViewById(R.id.sliding);
			// 头部菜单 网格面板 打开
			sd.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
				}
			});
			// 头部菜单网格面板 关闭
			sd.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				public void onDrawerClosed() {
				}
			});
			// 头部菜单网格面板 定义布局
			layout = this.EntityView.findViewById(R.id.linearLayout);
			calV = new CalendarAdapter(this.activity, this.activity.getResources(), offset,
					offsetBase, jumpYear, jumpMonth, jumpDay);
			initGridView();
			gridView.setAdapter(calV);
			// Inserted at position 0 so the grid sits before the layout's existing children.
			layout.addView(gridView1, 0);

			toptext = this.EntityView.findViewById(R.id.toptext);
			updateTitle(toptext);

			View toLeft = this.EntityView.findViewById(R.id.toLeft);
			toLeft.setOnClickListener(this);

			View toRight = this.EntityView.findViewById(R.id.toRight);
			toRight.setOnClickListener(this);

			headIconView = this.EntityView.findViewById(R.id.headIconView);
			TextView name = this.EntityView.findViewById(R.id.name);

			TextView last_date = this.EntityView.findViewById(R.id.last_date);
			if (device != null) {

				// The loader may return a bitmap at once; otherwise the callback sets the head
				// icon when loading ends.
				ImageLoader loader = new ImageLoader(activity,
						new OnImageLoadListener() {

							@Override
							public void onImageLoaded(String imageUrl,
									Bitmap bitmap) {
								if (headIconView != null && bitmap != null) {
									headIconView.setImageBitmap(bitmap);
								}
							}
						});

				Bitmap bitmap = loader.loadDeviceIcon(device, 0, "", true,
						true, 1, "");
				if (bitmap != null) {
					headIconView.setImageBitmap(bitmap);
				}

				// A non-empty remark name wins; otherwise the nickname is shown.
				if (device.getRemarkName() != null
						&& !"".equals(device.getRemarkName())) {
					name.setText(device.getRemarkName());
				} else {
					name.setText(device.getNickName());
				}

				// Shows the second element of getStopOver() formatted as yyyy/MM/dd HH:mm.
				last_date.setText(TimeFormatter.formatDate("yyyy/MM/dd HH:mm",
						device.getStopOver()[1]));

			}

			dateText = (TextView) this.EntityView
					.findViewById(R.id.imageViewIcon);
			dateText.setText(TimeFormatter.formatDate("yyyy-MM-dd",
					System.currentTimeMillis()));

			loadDateList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reveals the progress bar, marks the track days in the calendar and opens the first entry of
	 * dateList, which is the newest when it came from the cache query. An empty list leaves the
	 * map untouched.
	 */
	private void updateDateGrid() {
		try {
			progressBar.setVisibility(View.VISIBLE);
			calV.setSelectedDates(dateList);
			calV.notifyDataSetChanged();
			if (dateList.size() > 0) {
				long time = dateList.get(0);
				// selectedDate has to name the fetched day, because onFootPrintsLoaded stores
				// server points under it.
				selectedDate = time;
				showDate(time);
				loadDay(time);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only while the drawer is on screen; map taps, camera moves, marker taps and playback
	 * steps all call it.
	 */
	private void closeSlidingDrawer() {
		try {
			if (sd != null && sd.isShown()) {
				sd.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 撤销选中的标志
	private void hideInfoWindow2() {
		// Acts only on the marker stored by onMarkerClick; called on every map tap.
		try {
			if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
				selectedMarker.hideInfoWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View EntityView;

	/**
	 * The pattern yyyy-M-d has no leading zeros, so a text ending in -3-7 gives month 3 and day 7.
	 * A parse failure is printed and leaves the previous values, which start at 0.
	 */
	private void initToday() {
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
			todayText = sdf.format(date); 

			jumpYear = Integer.parseInt(todayText.split("-")[0]); // 得到跳转到的年份
			jumpMonth = Integer.parseInt(todayText.split("-")[1]); // 得到跳转到的月份
			jumpDay = Integer.parseInt(todayText.split("-")[2]); // 得到跳转到的天
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Taps count only on the month's day cells, from getLeadingBlanks to getLastDayIndex; the
	 * blank cells around them are ignored.
	 */
	private void initGridView() {
		try {
			gridView1 = LayoutInflater.from(this.activity).inflate( R.layout.gridview, null);
			gridView = gridView1.findViewById(R.id.gridView);
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					try {
						int startPosition = calV.getLeadingBlanks();
						int endPosition = calV.getLastDayIndex();
						if (startPosition <= position && position <= endPosition) {
							// Only the text before the first dot of the cell label is parsed as
							// the day number.
							String daySelected = calV.getDayLabel(position).split(
									"\\.")[0];
							String ym = calV.getSelectedYear();
							String mm = calV.getSelectedMonth();
							int year = Integer.parseInt(ym);
							int month = Integer.parseInt(mm);
							int day = Integer.parseInt(daySelected);
							// The deprecated constructor takes the year minus 1900 and a
							// zero-based month and gives local midnight, so the lookup below
							// matches only when dateList holds local-midnight millisecond values.
							Date date = new Date(year - 1900, month - 1, day);
							long timeStamp = date.getTime();
							if (dateList != null && dateList.contains(timeStamp)) {

								// A tracked day closes the drawer, starts loading, records the day
								// in selectedDate for the later cache write, and sets the header
								// to an unpadded year-month-day text.
								sd.close();
								loadDay(timeStamp);
								selectedDate = timeStamp;
								dateText.setText(year + "-" + month + "-" + day);
							} else {
								Toast.makeText(activity,
										R.string.start_no_foot_print,
										Toast.LENGTH_SHORT).show();

							}
							// Recorded even for days without a track, so these fields can differ
							// from the day on the map.
							selectedYear = year;
							selectedMonth = month;
							selectedDay = day;
							calV.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates a fresh marker layout whose text shows the marker number; returns null if inflation
	 * fails.
	 */
	public View createMarkerView(GpsBean bean, int index, boolean isLbsMarker) {
		View markView = null;
		try {
			markView = LayoutInflater.from(this.activity).inflate(R.layout.footmarker_view,
					null);
			TextView idView = markView.findViewById(R.id.id);
			idView.setText(String.valueOf(index));

		} catch (Exception e) {
			e.printStackTrace();

		}
		return markView;
	}

	/**
	 * Adds a marker with the plain, non-LBS icons.
	 */
	public Marker addFootMarker(final GpsBean locationBean, final int index) {
		return addMarkerWithIcons(locationBean, index, false);
	}

	/**
	 * Returns one icon for the normal set or two for the highlighted set, which uses foot_marker_5
	 * then foot_marker_6, or the two LBS drawables. Each icon is a newly inflated view rendered by
	 * BitmapDescriptorFactory.fromView, and the bean's number is recorded in beanIndexMap. If
	 * something throws, the list comes back empty or partly filled.
	 */
	public ArrayList<BitmapDescriptor> createMarkerIcons(GpsBean bean,
			int index, boolean isLbsMarker, boolean highlight) {
		ArrayList<BitmapDescriptor> bitmapDescriptors = null;
		try {

			bitmapDescriptors = new ArrayList<BitmapDescriptor>();

			if (highlight) {

				View markerView = createMarkerView(bean, index, isLbsMarker);
				View markerIcon = markerView.findViewById(R.id.markerIcon);
				markerIcon
						.setBackgroundResource(isLbsMarker ? R.drawable.foot_view_marker_lbs
								: R.drawable.foot_marker_5);

				bitmapDescriptors.add(BitmapDescriptorFactory
						.fromView(markerView));

				markerView = createMarkerView(bean, index, isLbsMarker);
				markerIcon = markerView.findViewById(R.id.markerIcon);
				markerIcon
						.setBackgroundResource(isLbsMarker ? R.drawable.foot_view_marker_lbs_2
								: R.drawable.foot_marker_6);

				bitmapDescriptors.add(BitmapDescriptorFactory
						.fromView(markerView));
			} else {

				View markerView = createMarkerView(bean, index, isLbsMarker);
				View markerIcon = markerView.findViewById(R.id.markerIcon);
				markerIcon
						.setBackgroundResource(isLbsMarker ? R.drawable.foot_view_marker_lbs
								: R.drawable.foot_marker_5);

				bitmapDescriptors.add(BitmapDescriptorFactory
						.fromView(markerView));
			}
			// addMarkerWithIcons calls this method twice per marker, so the same number is written
			// twice.
			beanIndexMap.put(bean, index);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapDescriptors;
	}

	/**
	 * Takes the AMap from the layout's MapView, routes map clicks, camera moves and load events to
	 * this page, and turns off the zoom buttons.
	 */
	public void initMap() {

		try {
			mapView = this.EntityView.findViewById(R.id.footMap);
			map = mapView.getMap();
			map.setOnMapClickListener(this);
			map.setOnCameraChangeListener(this);
			map.setOnMapLoadedListener(this);
			map.getUiSettings().setZoomControlsEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wires the settings and play buttons, then forwards savedState to MapView.onCreate, which the
	 * map view needs before it is resumed.
	 */
	public void initControls(Bundle savedState) {
		try {
			footset = this.EntityView.findViewById(R.id.footset);
			footset.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showSettingsDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			iv_play = this.EntityView.findViewById(R.id.iv_foot_play);
			iv_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Play does nothing until a track is drawn; playState 0 starts playback
						// and 1 stops it.
						if (markers != null && markers.size() > 0) {
							// updatePlayButton reads the old playState, so the icon shows stop
							// while playing and play after stopping.
							updatePlayButton();
							if (playState == 0) {

								playState = 1;
								// All markers are hidden so markerHandler can reveal them one at a
								// time.
								for (int i = 0; i < markers.size(); i++) {
									markers.get(i).setVisible(false);
								}
								// The thread is sized to the marker count. Each iteration posts
								// its number to markerHandler as the marker index and waits 2.5 s,
								// except after the last one, so ten markers take about 22.5 s.
								stepPlayer = new CountedLoopThread(markers
										.size()) {

									@Override
									protected void onLoop() {

									}

									@Override
									protected void onIteration(int iteration) {
										Message msg = new Message();
										msg.arg1 = iteration;
										markerHandler.sendMessage(msg);
										if (iteration != markers.size() - 1) {
											try {
												Thread.sleep(2500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								};
								// Exceptions thrown on the playback thread are passed to
								// CrashHandler.
								stepPlayer
										.setUncaughtExceptionHandler(new CrashHandler(
												activity));
								stepPlayer.start();

							} else if (playState == 1) {

								playState = 0;
								stopPlayback();

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mapView.onCreate(savedState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageSelected(View arg0, int arg1) {

	}

	// 更新标题为*年*月
	public void updateTitle(TextView txt) {
		// A month below 10 is padded, so 3 becomes 03; a non-numeric month is printed and leaves
		// the title as it was.
		try {
			StringBuffer textDate = new StringBuffer();
			textDate.append(calV.getSelectedYear())
					.append("-")
					.append(Integer.parseInt(calV.getSelectedMonth()) < 10 ? "0"
							+ calV.getSelectedMonth()
							: calV.getSelectedMonth());
			txt.setText(textDate);
			txt.setTypeface(Typeface.DEFAULT_BOLD);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Completion callbacks for every animateCamera call here; they do nothing, and playback steps
	 * are finished in onCameraChangeFinish instead.
	 */
	@Override
	public void onCancel() {

	}

	@Override
	public void onFinish() {
	}

	/**
	 * Animates at zoom 16 with no tilt or bearing over 500 ms, with this page as the completion
	 * callback.
	 */
	public void animateToLatLng(LatLng latlng) {
		if (this.map != null) {

			try {
				map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
						latlng, 16, 0, 0)), 500, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Must run before the map finishes loading, because onMapLoaded passes this.device to
	 * showDevice, which ignores null. It also sets up the progress bar with the device name.
	 */
	public void setDevice(Device device) {
		try {
			this.device = device;
			this.initProgressBar();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	/**
	 * Handles the calendar fetch on the main thread. It replaces dateList with the server dates, caches
	 * them per device, and then opens the newest date. The worker always sends this message
	 * through its finally block, so a failed request arrives here with calendarResponse null and
	 * shows the refresh-failed toast.
	 */
	private Handler dateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				if (calendarResponse == null) {
					Toast.makeText(activity, R.string.refresh_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!calendarResponse.isSuccess()) {
					Toast.makeText(activity, calendarResponse.getMessage(activity),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (dateList == null) {
					dateList = new ArrayList<Long>();
				}
				dateList.clear();
				dateList.addAll(calendarResponse.getDates());
				// Stores the fresh dates for this device, so a later loadDateList can skip the
				// network when the newest one is today.
				DBHelper.getInstance(activity).insertOrReplaceInTx(
						dateListHelper.toDateList(dateList,
								device.getDeviceId()), DateList.class);

				updateDateGrid();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Needs a successful locResp. Both positions are turned into text with the pattern #.#### and
	 * compared as strings; on a match, the road crossing and POI from locResp's location are
	 * copied onto selectedBean. The location argument serves only for this comparison.
	 */
	public void updateLocation(GpsLocation location) {
		try {
			if (locResp == null || !locResp.isSuccess()) {
				Toast.makeText(activity, locResp.getMessage(activity),
						Toast.LENGTH_LONG).show();
				return;
			}
			GpsLocation loc1 = locResp.getLocation();
			String lat1 = TimeFormatter.formatDouble(location.getLat(), "#.####");
			String lon1 = TimeFormatter.formatDouble(location.getLon(), "#.####");

			if (selectedBean != null && selectedBean.getGpsLocation() != null) {

				GpsLocation loc2 = selectedBean.getGpsLocation();
				String lat2 = TimeFormatter.formatDouble(loc2.getLat(),
						"#.####");
				String lon2 = TimeFormatter.formatDouble(loc2.getLon(),
						"#.####");

				if (lat1.equals(lat2) && lon1.equals(lon2)) {
					selectedBean.getGpsLocation().setRoadCross(
							loc1.getRoadCross());
					selectedBean.getGpsLocation().setPoi(loc1.getPoi());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPositionChanged(ExtendedListView v, int position, View view) {
	}

	/**
	 * Returns the inflated page layout that holds the map, the drawer and the progress bar.
	 */
	public View getRootView() {
		return this.EntityView;
	}

	/**
	 * Adds a draggable marker titled with its number, starting with the normal icon set. It
	 * attaches a MarkerTag of type 2 holding the bean, its time and both icon sets: index 0 is
	 * normal and index 1 is highlighted. Playback and stopPlayback swap between these sets. On
	 * failure it returns null, or a marker that was not appended to markers.
	 */
	public Marker addMarkerWithIcons( GpsBean bean, int index,
			boolean isLbsMarker) {

		Marker marker = null;
		try {

			ArrayList<BitmapDescriptor> icons = createMarkerIcons(bean, index,
					isLbsMarker, false);
			ArrayList<BitmapDescriptor> bitmapDescriptors2 = createMarkerIcons(
					bean, index, isLbsMarker, true);
			LatLng latlng = new LatLng(bean.getGpsLocation().getLat(), bean
					.getGpsLocation().getLon());

			MarkerOptions options = new MarkerOptions().title(String.valueOf(index)).position(latlng)
					.draggable(true).icons(icons).perspective(true);

			marker = this.map.addMarker(options);

			MarkerTag tag = new MarkerTag();
			tag.type = 2;
			tag.bean = (bean);
			tag.iconSets.add(icons);
			tag.iconSets.add(bitmapDescriptors2);

			
			tag.time = (bean.getTime());

			marker.setObject(tag);

			this.markers.add(marker);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return marker;
	}

	 

	/**
	 * Called from onMapLoaded; a null device leaves the page empty. Builds all views, then
	 * animates to the device's current position.
	 */
	public void showDevice(Device device) {
		if (device != null) {
			try {
				 
				this.device = device;
				this.initViews();
				animateToLatLng(device.getLatlng());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Handles a server track reply; a null footResp does nothing. A successful non-empty reply
	 * replaces footBeans, is stored in the database under selectedDate and this device, and is
	 * drawn. An empty success shows a toast and keeps whatever footBeans already held; a failure
	 * shows its message in a toast and on the progress bar. In each case the bar is refreshed, and
	 * if markers were drawn the camera moves to the last one added at zoom 16.
	 */
	public void onFootPrintsLoaded() {
		try {
			if (footResp != null) {
				Marker marker = null;
				if (footResp.isSuccess()) {
					if (footResp.getGpsBeans().size() > 0) {
						footBeans = footResp.getGpsBeans().toArray(
								new GpsBean[0]);
						try {
							DBHelper.getInstance(activity).insertOrReplaceInTx(
									footHelper.toFootList(
											footResp.getGpsBeans(),
											selectedDate, device.getDeviceId()),
									Foot.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						marker = this.drawFootPrints(footBeans);

					} else {
						Toast.makeText(activity, R.string.no_footprint,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activity, footResp.getMessage(activity),
							Toast.LENGTH_LONG).show();
					progressBar.setMsg(footResp.getSafeMessage());
				}
				updateProgress();
				if (marker != null) {
					MarkerTag tag = (MarkerTag) marker.getObject();
					this.map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
							tag.bean.getGpsLocation().getLatlng(), 16, 0, 0)),
							500, this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws whatever footBeans holds now, for example the cached points the fetch thread just
	 * loaded, without touching the server or the database.
	 */
	public void redrawFootPrints() {
		try {
			Marker marker = this.drawFootPrints(footBeans);
			updateProgress();
			if (marker != null) {
				MarkerTag tag = (MarkerTag) marker.getObject();
				this.map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
						tag.bean.getGpsLocation().getLatlng(), 16, 0, 0)),
						500, this);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Reads this device's cached track days, newest first. If the newest cached day is today the
	 * cache is used directly; otherwise, including an empty cache, the calendar is requested on a
	 * new thread. The finally block posts to dateHandler even after an exception, and dateHandler
	 * then finds calendarResponse as it was before, which is null after a first failure. Without a
	 * device it only clears dateList.
	 */
	public   void loadDateList() {
		try {
			if (dateList == null) {
			} else {
				dateList.clear();
			}
			if (device != null) {
				List<DateList> dateLists = DBHelper
						.getInstance(activity)
						.getDaoSession()
						.getDateListDao()
						.queryRawCreate("where device_id = ?  ORDER BY dates DESC",
										device.getDeviceId()).list();
				dateList = dateListHelper.toDateBeanList(dateLists);
				if (dateList.size() > 0
						&& TimeFormatter.isToday(dateList.get(0))) {
					updateDateGrid();
				} else {
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
					 
								calendarResponse = ApiRequests
										.getFootCalendar(ToroApplication.userContext.getProfile(), device);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							} finally {
								dateHandler.sendEmptyMessage(0);
							}
						}
					}.start();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Written by the calendar thread and read by dateHandler.
	 */
	private FootCalendarResponse calendarResponse;

	/**
	 * One deferred action, run from onCameraChangeFinish after a camera animation ends.
	 */
	public interface StepCallback {
		void onStep();
	}

	/**
	 * Current playback thread; stopping only clears its running flag.
	 */
	public CountedLoopThread stepPlayer = null;

	/**
	 * Clears the running flag, makes every marker visible again with its normal icons, animates to
	 * the last marker in the list (the highest number) and brings it to the front. Does nothing if
	 * no playback thread was ever started.
	 */
	public void stopPlayback() {
		try {
			if (this.stepPlayer != null) {
				this.stepPlayer.running = false;
				if (markers != null && markers.size() > 0) {
					for (int i = 0; i < markers.size(); i++) {
						markers.get(i).setVisible(true);
						MarkerTag tag = (MarkerTag) markers.get(i).getObject();
						markers.get(i).setIcons(tag.iconSets.get(0));
					}
					Marker marker = markers.get(markers.size() - 1);
					MarkerTag tag = (MarkerTag) marker.getObject();
					this.map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
							tag.bean.getGpsLocation().getLatlng(), 16, 0, 0)),
							500, this);
					marker.setToTop();
					marker.setIcons(tag.iconSets.get(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void updatePlayButton() {
		try {
			if (playState == 1) {
				iv_play.setImageResource(R.drawable.foot_play);
			} else {
				iv_play.setImageResource(R.drawable.foot_stop);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 is idle and 1 is playing. It is static, so all pages share it; destroyMap and the final
	 * step reset it to 0.
	 */
	public static int playState = 0;

	/**
	 * Handles one playback step. It reveals marker msg.arg1, moves the progress bar to its time,
	 * gives the previous marker its normal icons and hides its info window, then animates to the
	 * new marker at the user's current zoom. The highlight goes into playCallback, which
	 * onCameraChangeFinish runs when the animation ends, so the marker switches to its highlighted
	 * icons and comes to the front only after the camera arrives.
	 */
	Handler markerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				closeSlidingDrawer();
				currentIndex = msg.arg1;
				final Marker marker = markers.get(currentIndex);
				marker.setVisible(true);
				final MarkerTag tag = (MarkerTag) marker.getObject();
				if (progressBar != null) {
					progressBar.setCurrentIndex(tag.time);
				}

				// currentIndex is always below markers.size() here, because markers.get above
				// would have thrown otherwise.
				if (currentIndex < markers.size() && currentIndex > 0) {

					Marker prevMarker = markers.get(currentIndex - 1);
					MarkerTag tag2 = (MarkerTag) prevMarker.getObject();

					prevMarker.setIcons(tag2.iconSets.get(0));

				}

				if (currentIndex > 0) {

					markers.get(currentIndex - 1).hideInfoWindow();

				}

				playCallback = new StepCallback() {

					@Override
					public void onStep() {
						marker.setToTop();
						marker.setIcons(tag.iconSets.get(1));
					}
				};
				map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
						tag.bean.getGpsLocation().getLatlng(), mapZoom, 0, 0)),
						500, FootViewPage.this);

			} catch (Exception e) {

				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The first checkbox shows isPolylineShown and the second isLbsShown. OK redraws from
	 * footBeans only when a box changed, then closes the dialog held in the dialog field.
	 */
	protected void showSettingsDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater li = LayoutInflater.from(activity);
			View view = li.inflate(R.layout.footset, null);
			Button OK = view.findViewById(R.id.footsetOK);
			final CheckBox cbx_MarkerRoutes = (CheckBox) view
					.findViewById(R.id.marker_polyline);
			final CheckBox cbx_noLbsMarkers = (CheckBox) view
					.findViewById(R.id.no_lbs_marker);
			cbx_MarkerRoutes.setChecked(isPolylineShown);
			cbx_noLbsMarkers.setChecked(isLbsShown);

			OK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (cbx_MarkerRoutes.isChecked() != isPolylineShown
								|| cbx_noLbsMarkers.isChecked() != isLbsShown) {
							isPolylineShown = cbx_MarkerRoutes.isChecked();
							isLbsShown = cbx_noLbsMarkers.isChecked();
							drawFootPrints(footBeans);
						}
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setView(view, 0, 0, 0, 0);
			dialog = alertDialog;

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private TextView dateText;

	private StepCallback playCallback;

	/**
	 * Last zoom reported by onCameraChange, starting at 16; playback steps reuse it so a zoom the
	 * user chose is kept.
	 */
	private float mapZoom = 16;

	/**
	 * The route line is off by default; LBS points are drawn by default with their own icon.
	 */
	private boolean isPolylineShown = false;
	private boolean isLbsShown = true;

	/**
	 * Forwards the resume event to MapView, which needs it alongside its host's lifecycle;
	 * pauseMap does the same for pause.
	 */
	public void resumeMap() {
		try {

			mapView.onResume();
			LogUtil.logError("FootViewPage onResume", "FootViewPage Resume");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseMap() {
		try {

			mapView.onPause();
			LogUtil.logError("FootViewPage onResume", "FootViewPage onPause");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops playback by its flag, drops the markers and the shared bean map, resets the shared
	 * play state and destroys the map view; the map cannot be used afterwards.
	 */
	public void destroyMap() {
		try {
			if (stepPlayer != null) {
				 
				stepPlayer.running = false;
			}
			markers.clear();
			beanIndexMap.clear();
			playState = 0;
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the adapter one month back and reapplies the track days so they stay marked;
	 * showNextMonth does the same one month ahead.
	 */
	public void showPreviousMonth() {

		try {

			offset--;
			calV = new CalendarAdapter(this.activity, this.activity.getResources(), offset,
					offsetBase, jumpYear, jumpMonth, jumpDay);
			calV.setSelectedDates(dateList);
			gridView.setAdapter(calV);
			updateTitle(toptext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNextMonth() {

		try {

			offset++;
			calV = new CalendarAdapter(this.activity, this.activity.getResources(), offset,
					offsetBase, jumpYear, jumpMonth, jumpDay);
			calV.setSelectedDates(dateList);
			gridView.setAdapter(calV);
			updateTitle(toptext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		try {

			// Fires during any camera movement, including playback animations.
			mapZoom = arg0.zoom;
			closeSlidingDrawer();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * During playback it completes the pending step. When idle with resumePending set,
	 * idleCallback runs once and the flag is cleared. When currentIndex points at the last marker,
	 * playback is marked finished and the play icon is restored; this check runs on every finished
	 * move, so with one marker and currentIndex 0 it fires after any pan.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {

		try {
			if (playState == 1) {
				if (playCallback != null) {
					playCallback.onStep();
				}
			} else if (playState == 0 && resumePending) {

				if (idleCallback != null) {
					idleCallback.onStep();
				}
				resumePending = false;

			}

			if (currentIndex == markers.size() - 1) {

				playState = 0;
				iv_play.setImageResource(R.drawable.foot_play);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Public flag, read once by the next idle onCameraChangeFinish, which clears it.
	 */
	public boolean resumePending = false;

	private StepCallback idleCallback;

	@Override
	public void onClick(View v) {

		try {

			// Only the month arrows have cases here.
			switch (v.getId()) {
			 
			case R.id.toLeft: {
				showPreviousMonth();
				break;
			}
			case R.id.toRight: {
				showNextMonth();
				break;
			}
			 
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A tap on the map closes the info window of the last tapped marker and the drawer.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		try {
			hideInfoWindow2();
			closeSlidingDrawer();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * The whole view setup starts here rather than in the constructor, so setDevice has to come
	 * first.
	 */
	@Override
	public void onMapLoaded() {
		showDevice(this.device);
	}

	/**
	 * During playback it returns true, so AMap treats the tap as handled and skips its default
	 * behavior. Otherwise it records the marker for hideInfoWindow2, syncs the progress bar to the
	 * marker's time and returns false, so the default behavior still runs.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			if (playState != 0) {
				return true;
			}
			selectedMarker = marker;
			closeSlidingDrawer();

			if (progressBar != null) {
				MarkerTag tag = (MarkerTag) marker.getObject();
				progressBar.setCurrentIndex(tag.time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Today's date formatted as yyyy-M-d, set by initToday.
	 */
	private String todayText = "";

}
