/*
 * Shows the system message list. Rows come first from the local tb_sys_msg table, newest first;
 * when the table has nothing for a range, a worker thread fetches from the server, and the reply
 * is saved to the table and merged into the shared messages list. Worker threads only put results
 * in fields or message objects and post a code; processMessage or the local handler then updates
 * the list and adapter on the main thread. Rows can offer an accept button for friend requests,
 * open a shared location, open a member's settings or fetch an unknown member's info. An edit mode
 * lets the user tick rows, or all rows, and delete them from both the table and the list.
 */
package com.brareno.watch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.BaseModel;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsConfirmResponse;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.MessagesGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.SysMsgDao;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.data.MsgLog;
import com.pridanor.together.pkg.LocationMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SystemActivity extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy; the loading methods pass it to DBHelper as the
	 * Context while the screen exists.
	 */
	public static SystemActivity instance = null;
	private ListView listView = null;// 可滚动的列表
	private SysMsgAdapter adapter = null;// 列表数据显示适配器
	private ImageView backButton = null;// 返回

	/**
	 * Re-sorted newest first by TimeDescComparator after each merge, so index 0 holds the newest
	 * message and the last index the oldest; loadLocalMessages and refreshMessages rely on that
	 * order to pick their paging times.
	 */
	private List<MsgBean> messages = new ArrayList<MsgBean>();
	/**
	 * Written by the worker thread in loadMessagesAsync and read on the main thread by
	 * insertNewMessages and appendMessages; it is null after a failed request.
	 */
	private MessagesGetResponse messagesResponse = null;

	private FriendsInfoGetResponse friendInfoResponse = null;
	private PreferenceStore loadingDialog = null;
	/**
	 * When true the adapter adds one footer row, and drawing that footer calls refreshMessages, so
	 * this flag decides whether older pages keep loading.
	 */
	private boolean hasMore = false;

	private BroadcastReceiver receiver = null;
	private IntentFilter receiverFilter = null;

	private MsgHelper msgHelper;
	private TextView editButton;
	private TextView deleteButton;
	private CheckBox selectAllBox;
	private RelativeLayout bottomBar;
	private boolean editMode;
	private boolean allSelected;
	/**
	 * These four values serve both as request types for loadMessages and as message codes for
	 * handler and processMessage, with a different meaning in each.
	 */
	private final int typeInitial = 0;
	private final int typeRefresh = 1;
	private final int typeLoadMore = 2;
	private final int typeAll = 3;
	/**
	 * Used as a set of selected message ids; the stored value is always 1.
	 */
	private HashMap<String, Integer> selectedIds = new HashMap<String, Integer>();

	/**
	 * Loads a member's info in the background, and processMessage handles code 2 by opening
	 * AddMemberMsgActivity or showing the server's message. The code is posted even after an
	 * exception, in which case friendInfoResponse keeps whatever value it held before.
	 */
	private void fetchFriendInfo(final int deviceId) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					friendInfoResponse = ApiRequests.getFriendInfo(ToroApplication.userContext.getProfile(),
							String.valueOf(deviceId), 1, 0);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					messageHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Starts the server fetch for the range that queryLocalMessages could not fill from the table;
	 * action and fromTime go to the request unchanged.
	 */
	private synchronized void loadMessagesAsync(final int action, final long fromTime, final int version) {
		new Thread() {
			@Override
			public void run() {
				try {
					messagesResponse = ApiRequests.getMessages(ToroApplication.userContext.getProfile(), 0,
							action, fromTime);
				} catch (ApiException e) {
					messagesResponse = null;
					e.printStackTrace();
				} finally {
					// The request type doubles as the message code, so processMessage sees 0 for
					// an initial load and 1 for a refresh, even when the request failed;
					// messagesResponse is then null.
					messageHandler.sendEmptyMessage(action);
				}
			}
		}.start();
	}

	/**
	 * Lets other components ask this screen to reload from the table by broadcasting
	 * action_systemctivity_manage; the receiver stays registered until onDestroy.
	 */
	private void registerActionReceiver() {
		try {
			receiverFilter = new IntentFilter();
			receiverFilter.addAction("action_systemctivity_manage");
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (intent.getAction()) {
					case "action_systemctivity_manage":
						loadLocalMessages();
						break;
					default:
						break;
					}
				}
			};
			registerReceiver(receiver, receiverFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders messages newest first by comparing the second argument's time with the first. For
	 * times 5 and 9, compare(5, 9) is positive, so 9 sorts ahead of 5.
	 */
	class TimeDescComparator implements Comparator {

		public int compareByTime(MsgBean obj1, MsgBean obj2) {
			return obj2.getTime().compareTo(obj1.getTime());
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			MsgBean obj1 = (MsgBean) arg0;
			MsgBean obj2 = (MsgBean) arg1;
			return compareByTime(obj1, obj2);
		}
	}

	/**
	 * Rebuilds the list from the ten newest stored rows, then looks for anything newer than the
	 * newest of them. Because the rows come out in descending time, messages.get(0) holds the
	 * newest time; with an empty table lastTime stays 0, so the follow-up covers everything after
	 * time 0.
	 */
	public void loadLocalMessages() {
		try {
			long lastTime = 0;
			List<SysMsg> locals = DBHelper.getInstance(instance).getDaoSession()
					.queryBuilder(SysMsg.class).orderDesc(SysMsgDao.Properties.Time)
					.limit(10).list();
			messages.clear();
			if (locals != null && locals.size() > 0) {
				messages.addAll(msgHelper.toSysMsgBeanList(locals));
				lastTime = messages.get(0).getTime();
				adapter.notifyDataSetChanged();
			}
			loadMessages(0, lastTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts or rejects a request on the server, then reports to the local handler. With a
	 * nonzero deviceId, success deletes the stored row with this id and posts typeLoadMore, and
	 * failure posts code 3 with the server's text. With deviceId 0, an accepted request (confirm
	 * 1) fetches the new friend and posts it with typeInitial, which adds it through
	 * onDeviceAdded. typeRefresh is posted in every case to close the progress dialog.
	 */
	public void confirmFriendRequest(final int confirm, final int friendId, final int deviceId, final String id) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					FriendsConfirmResponse response = ApiRequests.confirmFriend(ToroApplication.userContext
							.getProfile().getDeviceId(), friendId, confirm, deviceId);
					if (deviceId != 0) {
						if (response.isSuccess()) {
							DBHelper.getInstance(SystemActivity.this).getDatabase()
									.delete("tb_sys_msg", "id = ?", new String[] { id + "" });
							handler.sendEmptyMessage(typeLoadMore);
						} else {
							Message msg = new Message();
							msg.what = 3;
							msg.obj = response.getSafeMessage();
							handler.sendMessage(msg);
						}
					} else {
						if (response.isSuccess() && confirm == 1) {
							FriendsResponse friendsResponse = ApiRequests.getFriends(
									ToroApplication.userContext.getProfile(), friendId + "", 0);
							if (friendsResponse.isSuccess()) {
								// Only the first device in the friends reply is used.
								Device device = friendsResponse.getDevices().get(0);
								Message msg = new Message();
								msg.what = typeInitial;
								msg.obj = device;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(typeRefresh);
				}
			}
		}.start();
	}

	/**
	 * The server is asked only when queryLocalMessages returns true, meaning the table had no rows
	 * for the range. When stored rows were found and shown, or when the local query threw, no
	 * request is made.
	 */
	public void loadMessages(int type, long fromTime) {
		try {
			int verCode = AppUtils.getVersionCode(this);
			if (queryLocalMessages(type, fromTime)) {
				loadMessagesAsync(type, fromTime, verCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread for the codes posted by confirmFriendRequest. Every case closes the
	 * progress dialog if it is still showing, so the typeRefresh that always follows another code
	 * only finds it already closed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case typeRefresh:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case typeInitial:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Device dw = (Device) msg.obj;
				onDeviceAdded(dw);
				break;
			case typeLoadMore:
				Toast.makeText(SystemActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case typeAll:
				// Code 3 carries the server's message text: empty text shows a failure toast, and
				// any other text shows a toast saying the request was already accepted.
				if ("".equals(msg.obj.toString())) {
					Toast.makeText(SystemActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SystemActivity.this, "已经同意，无需重复操作", Toast.LENGTH_SHORT).show();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Adds the new friend to the user context and re-sorts its device list. It then broadcasts
	 * action_refresh_memberlist with the device under "user", so member lists can update. A null
	 * device does nothing.
	 */
	public void onDeviceAdded(Device dw) {
		if (dw != null) {
			ToroApplication.userContext.addDevice(dw);
			ToroApplication.userContext.sortDevices();
			Intent intent = new Intent();
			intent.setAction("action_refresh_memberlist");
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", dw);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}

	/**
	 * For type 0 messages the device id is the first comma field of the friend string, so "42,abc"
	 * gives 42; other types use friendId directly.
	 */
	public void openLocation(MsgBean msg) {
		try {
			Intent intent = new Intent(this, ShareLocationActivity.class);
			LocationMsg location = new LocationMsg();
			location.latitude = msg.getoLonlat().getLat();
			location.longitude = msg.getoLonlat().getLon();
			location.time = msg.getTime();
			if (msg.getType() == 0) {
				String friend = msg.getFriend();
				location.deviceId = Integer.valueOf(friend.split(",")[0]);
			} else {
				location.deviceId = msg.getFriendId();
			}
			intent.putExtra("msg", location);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the codes posted by loadMessagesAsync and fetchFriendInfo. Code 0 merges a first
	 * page and code 1 an older page, and both return without reloading. Code 2 handles the friend
	 * info reply and code 3 does nothing; both then fall through to loadLocalMessages, which
	 * rebuilds the list from the table. Any other code is consumed with no change.
	 */
	@Override
	protected boolean processMessage(Message msg) {
		try {
			switch (msg.what) {
			case typeInitial: {
				insertNewMessages();
				return true;
			}
			case typeRefresh: {
				appendMessages();
				return true;
			}
			case typeLoadMore: {
				if (friendInfoResponse != null) {
					if (friendInfoResponse.isSuccess()) {
						Device device = friendInfoResponse.getInfoDevice();
						if (device != null) {
							Intent intent = new Intent(this, AddMemberMsgActivity.class);
							intent.putExtra("id", device.getDeviceId() + "");
							intent.putExtra("device", device);
							intent.putExtra("addType", 1);
							startActivity(intent);
							finish();
						}
					} else {
						Toast.makeText(this, friendInfoResponse.getMessage(this), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case typeAll:
				break;
			default:
				return true;
			}
			loadLocalMessages();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Pages further back. Because the list is sorted newest first, the last element holds the
	 * oldest time, and type 1 asks for rows older than it; with an empty list the time is 0.
	 */
	public void refreshMessages() {
		try {
			long lastTime = 0;
			int size = messages.size();
			if (size > 0) {
				lastTime = messages.get(size - 1).getTime();
			}
			loadMessages(1, lastTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each message to a row and adds a footer row while hasMore is set.
	 */
	public class SysMsgAdapter extends BaseAdapter {
		/**
		 * The fixed seed gives each adapter the same tag sequence; the values only need to differ
		 * between binds.
		 */
		Random random = new Random(10000);
		ViewHolder holder = null;
		private ImageLoader imageLoader;

		ListView listView;

		public SysMsgAdapter(ListView listView) {
			this.listView = listView;
			// Icons that arrive later are matched by tag: the url is looked up as a tag among the
			// list's views, so a view whose tag has since changed is not updated.
			imageLoader = new ImageLoader(SystemActivity.this, new ImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoaded(String url, Bitmap icon) {
					ImageView imageView = (ImageView) listView.findViewWithTag(url);
					if (imageView != null && icon != null) {
						imageView.setImageBitmap(icon);
					}
				}
			});
		}

		public BaseModel getMessage(int index) {
			return messages.get(index);
		}

		@Override
		public int getCount() {
			int countMessage = messages.size();
			// For 10 messages with hasMore true this returns 11, and position 10 is the footer.
			return countMessage + (hasMore ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int posIndex, View convertView, ViewGroup parent) {

			View view = convertView;
			try {
				if (posIndex < messages.size()) {
					// Footer views carry no tag, so a recycled footer is never reused as a row; a
					// fresh row layout is inflated instead.
					if (view == null || view.getTag() == null) {
						holder = new ViewHolder();
						view = LayoutInflater.from(SystemActivity.this)
								.inflate(R.layout.sysmsg_manager_list_item, parent, false);
						holder.selectLayout = view.findViewById(R.id.rl_select);
						holder.selectBox = view.findViewById(R.id.cb_select);
						holder.headIcon = view.findViewById(R.id.userHeadIcon);
						holder.agreeButton = view.findViewById(R.id.agree);
						holder.deviceNameView = view.findViewById(R.id.device_name);
						holder.contentView = view.findViewById(R.id.msg_content);
						holder.timeView = view.findViewById(R.id.msg_time);
						holder.locationIcon = view.findViewById(R.id.sys_location);
						view.setTag(holder);
					} else {
						holder = (ViewHolder) view.getTag();
					}
					final MsgBean bean = messages.get(posIndex);
					holder.selectLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
					// Removing the listener first keeps setChecked from firing the listener left
					// from the message this recycled view showed before, which would change the
					// wrong entry in selectedIds.
					holder.selectBox.setOnCheckedChangeListener(null);
					if(editMode){
						holder.selectBox.setChecked(selectedIds.containsKey(bean.getId()));
					}
					holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								selectedIds.put(bean.getId(), 1);
							} else {
								if (selectedIds.containsKey(bean.getId())) {
									selectedIds.remove(bean.getId());
								}
								// Unticking the last selected row also unticks select-all. That
								// box's own listener then clears selectedIds, which is already
								// empty.
								if (selectedIds.size() == 0) {
									selectAllBox.setChecked(false);
								}
							}
						}
					});
					// 判断是否需要显示同意按钮
					if (bean != null && null != bean.getOperatorBean() && bean.getCateId() == 1
							&& (bean.getObjectId() == 16 || bean.getObjectId() == 12)
							&& ToroApplication.userContext.getProfile().getDeviceId() != bean.getOperatorBean()
									.getDeviceId()) {
						holder.agreeButton.setVisibility(View.VISIBLE);

						// The accept button's tag stores "operator,target" for the click handler,
						// with target "0" when the message names none; for operator 35 and no
						// target the tag is "35,0".
						String operatorid = bean.getOperatorBean() == null ? bean.getOperator().split(",")[0] : bean
								.getOperatorBean().getDeviceId()
								+ "";
						String targetid = "0";
						if (bean.getTargetBean() == null) {
							if (bean.getTarget() != null) {
								targetid = bean.getTarget().split(",")[0];
							}
						} else {
							targetid = bean.getTargetBean().getDeviceId() + "";
						}

						holder.agreeButton.setTag(operatorid + "," + targetid);
						holder.agreeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String tagAccount = arg0.getTag().toString();
								int operatorid = Integer.valueOf(tagAccount.split(",")[0]);
								int targetid = Integer.valueOf(tagAccount.split(",")[1]);
								// A target of 0 together with an operator who is already one of
								// the user's devices means they are already friends, so only a
								// toast is shown. Otherwise confirmFriendRequest sends the
								// acceptance, and targetid decides which branch it takes.
								if (ToroApplication.userContext.getDeviceById(operatorid) != null && targetid == 0) {
									Toast.makeText(SystemActivity.this, R.string.has_friended, Toast.LENGTH_SHORT)
											.show();
								} else {
									showProgress(getString(R.string.add_member_waiting));
									confirmFriendRequest(1, operatorid, targetid, bean.getId());
								}
							}
						});
					} else {
						holder.agreeButton.setVisibility(View.GONE);
					}
					// The location icon appears only for messages that carry coordinates and whose
					// cateId is not 1.
					if (bean.getoLonlat() != null && bean.getCateId() != 1) {
						holder.locationIcon.setVisibility(View.VISIBLE);
					} else {
						holder.locationIcon.setVisibility(View.GONE);
					}
					holder.locationIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openLocation(bean);
						}
					});

					// Starts as the friend's id; for cateId 1 the operator's id replaces it.
					// capturedId below keeps the final value for the click listener.
					int deviceId = bean.getFriendBean().friendId;
					String accountName = null;

					// cateId 为 1 时，用操作者的账号信息代替
					if (bean.getCateId() == 1) {
						if (bean.getOperatorBean() == null) {
							String friendStr = bean.getOperator();
							// The operator string is "id,name" split at the first comma only, so a
							// name containing commas stays whole: "42,a,b" gives 42 and "a,b",
							// while "42," gives an empty name that falls back to "42".
							String[] friendRecord = friendStr.split(",", 2);
							deviceId = Integer.valueOf(friendRecord[0]);

							if (!StringUtil.isBlank(friendRecord[1])) {
								accountName = friendRecord[1];
							} else {
								accountName = deviceId + "";
							}
						} else {
							deviceId = bean.getOperatorBean().getDeviceId();
							accountName = bean.getOperatorBean().getNickName();
						}
					}

					final int capturedId = deviceId;
					Device device = ToroApplication.userContext.getDeviceById(deviceId);

					if (device != null) { // 查询账号和昵称
						holder.deviceNameView.setText(device.getDeviceName());
						holder.headIcon.setTag(device.getHeadIcon());
						// If the loader returns a bitmap now, it is shown at once; the tag set
						// above lets the constructor's listener fill the view if an icon arrives
						// later.
						final Bitmap bitmap = imageLoader.loadDeviceIcon(device, 0, "", true, true, 1, "");
						if (bitmap != null) {
							holder.headIcon.setImageBitmap(bitmap);
						}
						holder.headIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping a known member opens MemberSettingActivity, or
								// PersonalSettingActivity when the device is the user's own.
								if (device.getDeviceId() != ToroApplication.userContext.getUserId()) {
									Intent intent = new Intent(SystemActivity.this, MemberSettingActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("device", device);
									intent.putExtra("device", bundle);
									startActivity(intent);
								} else {
									Intent intent = new Intent(SystemActivity.this, PersonalSettingActivity.class);
									startActivity(intent);
								}

							}
						});
					} else {
						if (accountName == null) {
							holder.deviceNameView.setText(deviceId + "");
						} else {
							holder.deviceNameView.setText(accountName);
						}
						// With no stored device there is no icon key, so a tag built from the
						// random sequence plus the id is used to match the loaded icon to this
						// view.
						final String tag = (random.nextInt() + deviceId) + "";
						holder.headIcon.setTag(tag);
						Bitmap bitmap = imageLoader.loadDeviceIcon(null, deviceId, "", true, true, 4, tag);
						if (bitmap != null) {
							holder.headIcon.setImageBitmap(bitmap);
						}

						holder.headIcon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// fetchFriendInfo leads to processMessage code 2, which opens
								// AddMemberMsgActivity and finishes this screen once the info
								// arrives.
								fetchFriendInfo(capturedId);
							}
						});
					}

					// A missing or empty text is replaced by a description that MsgLog builds from
					// the message.
					String message = bean.getMsg();
					if (message == null || "".equals(message)) {
						message = MsgLog.getInstance(SystemActivity.this).describe(bean);
					}

					// 特定类型的消息显示红色
					if (bean.getCateId() == 2 && bean.getAction() == 6 && bean.getObjectId() == 7) {
						holder.contentView.setTextColor(Color.RED);
					} else {
						holder.contentView.setTextColor(Color.BLACK);
					}
					holder.contentView.setText(message);
					holder.timeView.setText(TimeFormatter.formatTimestamp(SystemActivity.this,
							bean.getTime().longValue(), "MM/dd HH:mm"));
				} else {
					// The footer is inflated without a parent each time it is drawn. While hasMore
					// is true, each draw calls refreshMessages to load the next older page, so
					// scrolling to the end pages the list.
					view = LayoutInflater.from(SystemActivity.this).inflate(R.layout.foot_view, null);
					LinearLayout myloading = view.findViewById(R.id.myloading);
					if (!hasMore) {
						myloading.setVisibility(View.GONE);
					} else {
						myloading.setVisibility(View.VISIBLE);
						Log.e("-----------", "--------------------------------");
						refreshMessages();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		public class ViewHolder {
			RelativeLayout selectLayout;
			CheckBox selectBox;
			ImageView headIcon;
			TextView agreeButton;
			TextView deviceNameView;
			TextView contentView;
			TextView timeView;
			ImageView locationIcon;

		}
	}

	/**
	 * Looks for stored rows beyond fromTime: type 0 takes up to 20 rows newer than it, and any
	 * other type up to 20 older, newest first in both cases. Found rows are merged, the list is
	 * re-sorted, hasMore is set and false is returned so no request is made; true means the table
	 * had nothing for the range. For example, with fromTime 1000 and rows at 900 and 1200, type 0
	 * adds 1200 and type 1 adds 900.
	 */
	public boolean queryLocalMessages(int type, long fromTime) {
		try {
			boolean queried = true;
			// 向上加载
			if (type == 0) {
				String sql = "WHERE time > ? ORDER BY time DESC LIMIT 20";
				List<SysMsg> locals = DBHelper.getInstance(instance).getDaoSession()
						.queryRaw(SysMsg.class, sql, fromTime + "");
				if (locals != null && locals.size() > 0) {
					List<MsgBean> beans = msgHelper.toSysMsgBeanList(locals);
					messages.addAll(beans);
					Collections.sort(messages, new TimeDescComparator());
					adapter.notifyDataSetChanged();
					hasMore = true;
					queried = false;
				}
			}
			// 向下加载
			else {
				String sql = "WHERE time < ? ORDER BY time DESC LIMIT 20";
				List<SysMsg> locals = DBHelper.getInstance(instance).getDaoSession()
						.queryRaw(SysMsg.class, sql, fromTime + "");
				if (locals != null && locals.size() > 0) {
					List<MsgBean> beans = msgHelper.toSysMsgBeanList(locals);
					messages.addAll(beans);
					Collections.sort(messages, new TimeDescComparator());
					adapter.notifyDataSetChanged();
					hasMore = true;
					queried = false;
				}
			}
			return queried;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Merges an older page from the server. The rows are saved to the table first, then added,
	 * duplicates are dropped and the list is re-sorted. A missing or empty page clears hasMore,
	 * which removes the footer and stops further paging; a failed or null response leaves
	 * everything unchanged.
	 */
	public void appendMessages() {
		try {
			if (messagesResponse != null && messagesResponse.isSuccess()) {
				int size = 0;
				List<MsgBean> messageList = messagesResponse.getMessages();
				DBHelper.getInstance(getApplication()).insertOrReplaceInTx(msgHelper.toSysMsgList(messageList),
						SysMsg.class);
				if (messageList != null) {
					size = messageList.size();
				}
				if (messageList != null && size > 0) {
					hasMore = true;
					messages.addAll(messageList);
					messages = BitmapLoader.removeDuplicates(messages);
					Collections.sort(messages, new TimeDescComparator());

				} else {
					hasMore = false;
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges a first page the same way, but keeps hasMore true even when the page is empty, so the
	 * footer stays and drawing it asks for older rows.
	 */
	public void insertNewMessages() {
		try {
			if (messagesResponse != null && messagesResponse.isSuccess()) {
				List<MsgBean> messageList = messagesResponse.getMessages();
				DBHelper.getInstance(getApplication()).insertOrReplaceInTx(msgHelper.toSysMsgList(messageList),
						SysMsg.class);
				messages.addAll(messageList);

				if (messages != null && messages.size() > 0) {
					messages = BitmapLoader.removeDuplicates(messages);
					Collections.sort(messages, new TimeDescComparator());
				}

				adapter.notifyDataSetChanged();
				hasMore = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entering edit mode starts with no selection. Leaving it unticks select-all, whose listener
	 * clears the selection; the redraw then hides every checkbox.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.msg_back:
				finish();
				break;
			case R.id.tv_edit:
				if (!editMode) {
					selectedIds.clear();
					editButton.setText(getString(R.string.finish_ok));
					bottomBar.setVisibility(View.VISIBLE);
					editMode = true;
				} else {
					editButton.setText(getString(R.string.button_edit));
					bottomBar.setVisibility(View.GONE);
					editMode = false;
					allSelected = false;
					selectAllBox.setChecked(false);
				}
				adapter.notifyDataSetChanged();
				break;
			// Each selected id is deleted from tb_sys_msg and matching entries are removed from
			// the list, with a single redraw at the end.
			case R.id.tv_delete:
				if(selectedIds.size()>0){
					for (Map.Entry<String, Integer> item : selectedIds.entrySet()) {
						Object key = item.getKey();
						DBHelper.getInstance(SystemActivity.this).getDatabase()
								.delete("tb_sys_msg", "id = ?", new String[] { key + "" });
						for (int i = 0; i < messages.size(); i++) {
							if (messages.get(i).getId().equals(key + "")) {
								messages.remove(i);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters: instance, the adapter and msgHelper must all exist before the table is
	 * read, because the loading methods use all three.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sysmsg_manager);
			instance = this;
			loadingDialog = new PreferenceStore(this);
			backButton = findViewById(R.id.msg_back);
			backButton.setOnClickListener(this);
			listView = findViewById(R.id.sysmsgManagerListView);
			editButton = findViewById(R.id.tv_edit);
			deleteButton = findViewById(R.id.tv_delete);
			selectAllBox = findViewById(R.id.cb_allselete);
			bottomBar = findViewById(R.id.rl_bottom);
			editButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			// Select-all redraws the rows, then rebuilds selectedIds from every message in the
			// list, including rows never shown; each redrawn checkbox shows whether its id is in
			// selectedIds.
			selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					allSelected = isChecked;
					adapter.notifyDataSetChanged();
					if (isChecked) {
						selectedIds.clear();
						for (MsgBean bean : messages) {
							selectedIds.put(bean.getId(), 1);
						}
					} else {
						selectedIds.clear();
					}
				}
			});

			registerActionReceiver();
			adapter = new SysMsgAdapter(listView);
			listView.setAdapter(adapter);
			showProgress(getString(R.string.dialog_delete_request));
			msgHelper = new MsgHelper();
			// The ten newest stored rows are shown at once, before any request finishes.
			List<SysMsg> locals = DBHelper.getInstance(instance).getDaoSession()
					.queryBuilder(SysMsg.class).orderDesc(SysMsgDao.Properties.Time)
					.limit(10).list();
			if (locals != null && locals.size() > 0) {
				messages.addAll(msgHelper.toSysMsgBeanList(locals));
				adapter.notifyDataSetChanged();
			}
			// The newest stored time is the starting point. No row is newer than the maximum, so
			// queryLocalMessages finds nothing and the type 0 server fetch starts from this time.
			String sql = "SELECT max(time) FROM tb_sys_msg";
			long lastId = DBHelper.getInstance(this).queryByOneResult(sql);
			loadMessages(0, lastId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing instance and unregistering the receiver from onCreate ends this screen's part
		// in reloads requested by broadcast.
		instance = null;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// frontChatScreen is 1 while this screen is in front and 0 otherwise.
		ToroApplication.frontChatScreen = 0;
		super.onPause();
	}

	@Override
	protected void onResume() {
		ToroApplication.frontChatScreen = 1;
		super.onResume();
	}
}
