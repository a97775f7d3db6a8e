/*
 * Shows and manages the contact list of one device, the Locator picked by the "userid" extra.
 * onCreate reads the device-type and project JSON config for the contact limit, shortcut-key list
 * and SOS settings. It then shows any contacts cached in the device buffer and fetches fresh ones
 * on a background thread. Server results come back through responseHandler on the main thread,
 * which replaces the list, sorts it by weight and refreshes the adapter and title. Adding goes
 * through a chooser overlay to other activities whose results are queued in pendingContacts and
 * uploaded, while edit results are applied locally. onDestroy writes the list and timestamp back
 * to the device buffer.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.location.ListenerRegistry;
import com.pridanor.together.location.DeviceScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberKeySetActivity extends BaseActivity implements
		View.OnClickListener, DeviceScreen {
	/**
	 * Device whose contacts are shown, looked up in onCreate from the "userid" extra; nearly every
	 * method dereferences it.
	 */
	public Locator locator = null;
	private ArrayList<Object> items = new ArrayList<Object>();
	private TextView titleView, tipView;
	private ListView contactListView = null;
	private ContactAdapter contactAdapter;
	/**
	 * Chooser overlay, inflated once by showAddTypeChooser and afterwards only shown or hidden.
	 */
	private View chooseTypeView = null;
	/**
	 * Read from the "type" extra with default 0; value 1 selects the modify_contacts tip in
	 * onCreate.
	 */
	public int openType;
	/** 当前打开的设备的联系人 */
	public ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
	private ContactBean editContact = new ContactBean();
	/**
	 * Message what codes for responseHandler: codeOne carries an upload result, codeFive a fetch
	 * result.
	 */
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;

	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static NumberKeySetActivity current;
	/**
	 * Held by each fetch thread in loadContacts, so fetches run one at a time; uploads do not take
	 * it.
	 */
	Object lock = new Object();

	/**
	 * Both stay 0 when the config has no entry, and a contactLimit of 0 makes every add attempt
	 * show the max-items toast, since contacts.size() >= 0 always holds.
	 */
	public int contactLimit, sosLimit;// 常用联系人限额, sos限额
	public boolean sosEnabled;// 是否配有 sos
	public JSONObject deviceConfig, projectConfig;
	/**
	 * Static, so shared by all instances; sent with every fetch and save and replaced by the time
	 * in each successful response or edit result.
	 */
	public static long contactTimestamp = 0L;

	/**
	 * Passed as the "fromType" extra so the add screens know which path opened them.
	 */
	public static int typeSelf = 1, typeContacts = 2, typeMembers = 3;

	/** 按键名对应的图标资源 */
	public Map<String, Integer> keyIcons = new HashMap<String, Integer>();
	/**
	 * Index 0 holds the not_bind label and the config key names follow in order, which lets
	 * keyIconFor turn key letter 'A' into index 1.
	 */
	public ArrayList<String> keyList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception here is only printed, so a failure at one step skips all later steps,
		// including listener registration.
		try {
			super.onCreate(savedInstanceState);
			current = this;
			setContentView(R.layout.numberkeyset_layout);
			registerActionReceiver();
			titleView = findViewById(R.id.families_title);
			int userid = getIntent().getExtras().getInt("userid");
			locator = (Locator) ToroApplication.userContext.getDeviceById(userid);

			openType = getIntent().getExtras().getInt("type", 0);
			tipView = findViewById(R.id.user_tip);
			// The tip for openType 1 takes priority; otherwise a device whose isOnline is not 1
			// gets the offline hint, and an online one hides the tip.
			if (openType == 1) {
				tipView.setVisibility(View.VISIBLE);
				tipView.setText(getString(R.string.modify_contacts,
						locator.getName()));
			} else if (locator.getIsOnline() != 1) {
				tipView.setVisibility(View.VISIBLE);
				tipView.setText(getString(R.string.device_unline_hint));
			} else {
				tipView.setVisibility(View.GONE);
			}

			// initViews must run before loadContacts, which calls contactAdapter;
			// loadContactLimits must run before loadSosSettings, which reads the deviceConfig and
			// projectConfig it sets.
			initViews();
			loadKeyIcons();
			loadContactLimits();
			loadSosSettings();
			loadContacts(0, null, null, null, null);
			ListenerRegistry.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(actionReceiver);
			current = null;
			ListenerRegistry.getInstance().unregister(this);
			// Writing the list back lets the next opening of this screen draw these contacts at
			// once, before the server answers.
			locator.getDeviceBuffer().getContactList().clear();
			locator.getDeviceBuffer().getContactList().addAll(contacts);
			locator.getDeviceBuffer().setContactTimestamp(contactTimestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Rebuilt on every resume, e.g. 3 contacts with a limit of 10 gives "(3/10)" after the
		// set_child_number text.
		titleView.setText(getString(R.string.set_child_number) + "("
				+ contacts.size() + "/" + contactLimit + ")");
		super.onResume();
	}

	/**
	 * Draws one row per entry of contacts; getItem returns the position, not the bean, so callers
	 * index contacts themselves.
	 */
	class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try {
				if (convertView == null) {
					v = LayoutInflater.from(NumberKeySetActivity.this)
							.inflate(R.layout.contect_item, parent, false);
				}

				ContactBean contactBean = contacts.get(position);

				ImageView headIcon = (ImageView) v
						.findViewById(R.id.contact_head_icon);
				// The last argument is false, but loadHeadIcon ignores it.
				loadHeadIcon(contactBean.getPhoto(), headIcon, false);

				// When the role value is 2 the details part of the row is hidden; any other role
				// shows it.
				if (locator.getMyRoleToLocator() == 2) {
					v.findViewById(R.id.contact_details).setVisibility(
							View.GONE);
				} else {
					v.findViewById(R.id.contact_details).setVisibility(
							View.VISIBLE);
				}

				TextView name = v.findViewById(R.id.contect_Name);
				ImageView syncState = (ImageView) v
						.findViewById(R.id.sync_state);
				ProgressBar syncing = v.findViewById(R.id.syncing);
				name.setText(contactBean.getName());

				// Rows at or beyond the limit are greyed: with contactLimit 5, positions 0 to 4
				// are black and 5 onward light grey.
				if (position > contactLimit - 1) {
					name.setTextColor(Color.LTGRAY);
				} else {
					name.setTextColor(Color.BLACK);
				}

				ImageView admin = (ImageView) v
						.findViewById(R.id.contact_admin);
				ImageView sosKey = (ImageView) v
						.findViewById(R.id.contact_sos_key);
				ImageView shortcutKey = (ImageView) v
						.findViewById(R.id.contact_shortcut_key);

				if (contactBean.getIsAdmin() != null
						&& contactBean.getIsAdmin().equals("1")) {
					admin.setVisibility(View.VISIBLE);
				} else {
					admin.setVisibility(View.GONE);
				}

				if (contactBean.getSos() != null && contactBean.getSos() == 1) {
					sosKey.setVisibility(View.VISIBLE);
				} else {
					sosKey.setVisibility(View.GONE);
				}

				// The key letter picks the icon through keyIconFor; a blank key hides the icon.
				if (!StringUtil.isBlank(contactBean.getKey())) {
					shortcutKey.setImageResource(keyIconFor(contactBean
							.getKey()));
					shortcutKey.setVisibility(View.VISIBLE);
				} else {
					shortcutKey.setVisibility(View.GONE);
				}
				
				// For device type 7 the shortcut icon is hidden whatever the contact's key.
				if(locator.getDeviceType() == 7) {
					shortcutKey.setVisibility(View.GONE);
				}

				// Status 1 hides both indicators, 2 shows the failure mark, and any other value
				// shows the spinner.
				int syncStatue = contactBean.getSyncStatus();
				syncState.setVisibility(View.VISIBLE);
				syncing.setVisibility(View.GONE);
				if (syncStatue == 1) { // 1 表示同步成功
					syncState.setVisibility(View.GONE);
				} else if (syncStatue == 2) {
					/** == 2 才表示同步失败，同步失败的时候需要显示X */
					syncState.setVisibility(View.VISIBLE);
				} else {
					syncState.setVisibility(View.GONE);
					syncing.setVisibility(View.VISIBLE);
				}

				// 检查位置是否超过限额
				if (position > contactLimit - 1) {
					syncing.setVisibility(View.GONE);
					syncState.setVisibility(View.GONE);
				}

				return v;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		/**
		 * Maps the key's first letter to a keyList index and then to a drawable: with keyList
		 * [not_bind, A, B], key "B" gives index 2, name "B" and its icon, while key "C" gives
		 * index 3, past the end, so 0 is returned.
		 */
		private int keyIconFor(String key) {

			int index = 0;
			// keyList 的第 0 项是"不绑定"，按键字母从 1 开始
			index = key.charAt(0) - 'A' + 1;
			if (index >= keyList.size())
				return 0;

			String keyName = keyList.get(index);
			return keyIcons.get(keyName);
		}
	}

	/**
	 * Maps each key name that may appear in the config key arrays to its drawable, for keyIconFor.
	 */
	public void loadKeyIcons() {
		keyIcons.put("A", R.drawable.contact_key_a);
		keyIcons.put("B", R.drawable.contact_key_b);
		keyIcons.put("C", R.drawable.contact_key_c);
		keyIcons.put("D", R.drawable.contact_key_d);
		keyIcons.put("SOS", R.drawable.contact_sos);
		keyIcons.put("1", R.drawable.contact_key_1);
		keyIcons.put("2", R.drawable.contact_key_2);
		keyIcons.put("3", R.drawable.contact_key_3);
		keyIcons.put("4", R.drawable.contact_key_4);
		keyIcons.put("5", R.drawable.contact_key_5);
		keyIcons.put("6", R.drawable.contact_key_6);
		keyIcons.put("7", R.drawable.contact_key_7);
		keyIcons.put("8", R.drawable.contact_key_8);
		keyIcons.put("9", R.drawable.contact_key_9);
		keyIcons.put("0", R.drawable.contact_key_0);
	}

	/**
	 * Created on the main thread, so both worker threads post here and all list and view changes
	 * happen on that thread.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismisses whichever dialog showProgress9 or showWaitDialog last stored.
				if (progressDialog23 != null && progressDialog23.isShowing()) {
					progressDialog23.dismiss();
				}

				Object o = msg.obj;
				// A null obj means the API call threw before returning, so the refresh_failed
				// toast is shown and the list is untouched.
				if (o != null) {// 获取数据成功
					switch (msg.what) {
					case codeOne:
						// The list stays disabled while an upload result rewrites contacts, so no
						// row click reads a half-changed list.
						contactListView.setEnabled(false);
						if (o != null) {
							if (o instanceof ContactResponse) {
								ContactResponse resp = (ContactResponse) o;
								if (resp.isSuccess()) {
									List<ContactBean> updatedBeans = resp.getContacts();
									contactTimestamp = resp.getTime();

									// A non-empty list from the server replaces the local one
									// outright.
									if (updatedBeans != null
											&& updatedBeans.size() > 0) {
										contacts.clear();
										contacts.addAll(updatedBeans);
									} else {

										// A successful save that returns no contact list is
										// treated as a single added contact. The first pending
										// bean gets the server's id and cid and is appended
										// locally. Any further pending beans come back when the
										// phone book is read again.
										ContactBean oldContact = pendingContacts
												.get(0);
										oldContact.setId(resp.getId());
										oldContact.setSos(0);
										oldContact.setSyncStatus(0);
										oldContact.setCid(resp.getCid());

										// A cid that matches one of the user's own devices fills
										// the contact from that device: name, photo, and its
										// mobiles.
										if (pendingContacts.get(0).getCid() != null) {
											Device newDevice = ToroApplication.userContext
													.getDeviceById(pendingContacts.get(0)
															.getCid());
											if (newDevice != null) {
												oldContact.setIsAdmin("0");
												oldContact.setIsAppUser("1");

												String mobile = newDevice
														.getMobile();
												String mobile2 = newDevice
														.getMobile2();

												// If mobile is blank or "0", mobile2 is used; e.g.
												// mobile "0" with a non-blank mobile2 gives mobile2.
												oldContact
														.setMobile((StringUtil
																.isBlank(mobile)
																|| mobile
																		.equals("0")) ? mobile2
																: mobile);
												// Both app mobile slots are normalised so a blank or
												// "0" number is stored as "0".
												oldContact
														.getAppMobile()[0] = StringUtil
														.isBlank(mobile)
														|| mobile
																.equals("0") ? "0"
														: mobile;
												oldContact
														.getAppMobile()[1] = StringUtil
														.isBlank(mobile2)
														|| mobile2
																.equals("0") ? "0"
														: mobile2;
												oldContact.setName(newDevice
														.getName());
												oldContact
														.setPhoto(newDevice
																.getHeadIcon());
											}
										} else {
											// Without a cid both app mobile slots are set to "0".
											oldContact.getAppMobile()[0] = "0";
											oldContact.getAppMobile()[1] = "0";
										}

										contacts.add(oldContact);
										if (pendingContacts.size() > 1) {
											loadContacts(0, null, null, null, null);
										}
									}

									// Cleared only after a successful save; on failure the queued
									// beans remain and are sent again with the next upload.
									pendingContacts.clear(); // 上传成功后清空new bean列表
									Toast.makeText(
											NumberKeySetActivity.this,
											getString(R.string.msg_location_update_sucessed),
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(
											NumberKeySetActivity.this,
											getString(R.string.msg_location_update_failed),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						contactListView.setEnabled(true);
						break;
					// Fetch result: an empty list keeps the local contacts, so a reply with no
					// changes leaves the screen as it was.
					case codeFive:
						if (o != null && o instanceof ContactResponse) {
							ContactResponse resp = (ContactResponse) o;
							if (resp.isSuccess()) {
								List<ContactBean> updatedBeans = resp.getContacts();
								contactTimestamp = resp.getTime();
								if (!updatedBeans.isEmpty()) {
									contacts.clear();
									contacts.addAll(updatedBeans);
								}
							}
						}
						break;
					}

					// Runs after either case, so every non-null reply re-sorts the list and
					// refreshes the row count in the title.
					Collections.sort(contacts, new ContactComparator());
					contactAdapter.notifyDataSetChanged();
					titleView.setText(getString(R.string.set_child_number)
							+ "(" + contacts.size() + "/" + contactLimit + ")");
				} else {
					Toast.makeText(NumberKeySetActivity.this,
							getString(R.string.refresh_failed),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver actionReceiver = null;
	private IntentFilter actionFilter = null;

	/**
	 * A broadcast of this action makes the screen reload contacts; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private void registerActionReceiver() {
		try {
			actionFilter = new IntentFilter();
			actionFilter.addAction("action_sing_redot_number_key");
			actionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					switch (action) {
					case "action_sing_redot_number_key":
						if (locator != null) {
							loadContacts(0, null, null, null, null);
						}
						break;
					}
				}
			};
			this.registerReceiver(actionReceiver, actionFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		try {
			findViewById(R.id.add_press).setOnClickListener(this);
			findViewById(R.id.contact_msg_back).setOnClickListener(this);

			contactListView = findViewById(R.id.contact_list);
			contactListView.setAdapter(contactAdapter = new ContactAdapter());
			contactListView.setVerticalScrollBarEnabled(false);

			// Only role value 1 gets the add button and row clicks, which open ContactEditActivity
			// with request code 10 and the current SOS count.
			if (locator.getMyRoleToLocator() == 1)
			{
				findViewById(R.id.add_press).setVisibility(View.VISIBLE);
				contactListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ContactBean contactBean = contacts.get(position);
								Intent intent = new Intent(
										NumberKeySetActivity.this,
										ContactEditActivity.class);
								intent.putExtra("item", contactBean);
								intent.putExtra("userid", locator.getDeviceId());
								intent.putExtra("sosCount", countSosContacts());
								startActivityForResult(intent, 10);
							}
						});
			} else {
				// Other roles get a read-only list with no add button and no row highlight.
				findViewById(R.id.add_press).setVisibility(View.GONE);
				// 去除联系人选择时背景
				contactListView.setSelector(android.R.color.transparent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadContacts(int what, String type, String cid, String page,
			String rpc) {
		try {
			// Cached contacts are shown at once with no dialog; only an empty cache shows the
			// blocking progress dialog while the server is asked.
			if (locator.getDeviceBuffer().getContactList().size() > 0) {
				contacts.clear();
				contacts.addAll(locator.getDeviceBuffer().getContactList());
				contactTimestamp = locator.getDeviceBuffer()
						.getContactTimestamp();
				Collections.sort(contacts, new ContactComparator());
				contactAdapter.notifyDataSetChanged();

				titleView.setText(getString(R.string.set_child_number) + "("
						+ contacts.size() + "/" + contactLimit + ")");
			} else {
				showProgress9(getString(R.string.req_usermsg));
			}

			// The fetch runs off the main thread; the finally block always posts codeFive, with a
			// null obj when getContact threw.
			new Thread() {
				public void run() {
					synchronized (lock) {
						Device device = ToroApplication.userContext.getProfile();
						ContactResponse contactResponse = null;
						try {
							contactResponse = ContactApi
									.getContact(device, locator,
											contactTimestamp, "contacts");
						} catch (ApiException e) {
							e.printStackTrace();
						} finally {
							Message message = new Message();
							message.obj = contactResponse;
							message.what = codeFive;
							responseHandler.sendMessage(message);
						}

					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ProgressDialog progressDialog23;
	/** 准备添加的联系人 */
	private ArrayList<ContactBean> pendingContacts = new ArrayList<ContactBean>();

	/**
	 * Differs from showWaitDialog only by refusing to close on an outside touch; both overwrite
	 * progressDialog23, so only the newest dialog is dismissed later.
	 */
	private void showProgress9(String message) {
		try {
			progressDialog23 = new ProgressDialog(NumberKeySetActivity.this);
			progressDialog23.setMessage(message);
			progressDialog23.setCanceledOnTouchOutside(false);
			progressDialog23.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWaitDialog(String message) {
		try {
			progressDialog23 = new ProgressDialog(NumberKeySetActivity.this);
			progressDialog23.setMessage(message);
			progressDialog23.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from AddFromContactsActivity, 2 from AddFromMembersActivity and 10
		// from ContactEditActivity; cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				try {
					handleContactsResult(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 10) {
				try {
					ContactBean contactBean = (ContactBean) data
							.getSerializableExtra("contact");
					// The edit screen returns its own timestamp, which defaults to 0 when missing.
					contactTimestamp = data.getLongExtra("contactTimestamps",
							0);
					updateContact(contactBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 2) {
				try {
					handleMembersResult(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 将联系人上传到服务器 */
	private void uploadContacts(final ArrayList<ContactBean> contactBeans) {
		try {
			new Thread() {
				public void run() {
					ContactResponse contactResponse = null;
					try {
						Device device = ToroApplication.userContext.getProfile();

						contactResponse = ContactApi
								.saveContacts(device, locator, contactBeans,
										contactTimestamp, "contactsMgr");
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						Message message = new Message();
						message.what = codeOne;
						message.obj = contactResponse;
						responseHandler.sendMessage(message);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the picked phone-book entries that are not yet in the list and uploads the queue.
	 */
	private void handleContactsResult(Intent data) {
		try {
			if (data != null && data.getExtras() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<ContactBean> newContacts = (ArrayList<ContactBean>) data
						.getExtras().get("members");

				int newContactsCount = newContacts.size();

				boolean uploadNow = false;
				// With no contacts yet every picked entry is queued without a duplicate check.
				if (contacts.size() == 0) {// 第一次添加联系人，上传到服务器
					pendingContacts.addAll(newContacts);
					uploadNow = true;
				} else {// 添加新的联系人前先判断是否有重复的
					for (int i = 0; i < newContactsCount; i++) {
						ContactBean newC = newContacts.get(i);

						int contactsCount = contacts.size();

						boolean exists = false;
						for (int j = 0; j < contactsCount; j++) {
							ContactBean oldC = contacts.get(j);
							// A duplicate needs both name and mobile equal: existing "Ann"/"123"
							// skips a new "Ann"/"123" but queues "Ann"/"456".
							if (newC.getName().equals(oldC.getName())
									&& newC.getMobile()
											.equals(oldC.getMobile())) {
								exists = true; // 必须判断成功过一次之后才设为TRUE
							}
						}

						if (!exists) {
							pendingContacts.add(newC);
							uploadNow = true;
						}
					}
				}

				// The wait dialog and upload happen only when at least one entry was queued.
				if (uploadNow) {
					showWaitDialog(getString(R.string.edit_commit_waiting));
					uploadContacts(pendingContacts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Members are queued and uploaded with no duplicate check, even when the returned list is
	 * empty.
	 */
	private void handleMembersResult(Intent data) {
		try {
			if (data != null && data.getExtras() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<ContactBean> newContacts = (ArrayList<ContactBean>) data
						.getExtras().get("members");

				pendingContacts.addAll(newContacts);
				showWaitDialog(getString(R.string.edit_commit_waiting));
				uploadContacts(pendingContacts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog; a non-null obj marks editContact as syncing (0) when the device is
	 * online or failed (2) when not, then re-sorts; a null obj shows edit_contact_failed.
	 */
	Handler editHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				progressDialog23.dismiss();
				if (msg.obj != null) {
					if (locator.getIsOnline() == 1) {
						editContact.setSyncStatus(0);
					} else {
						editContact.setSyncStatus(2);// 同步失败
					}
					Collections.sort(contacts, new ContactComparator());
					contactAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(NumberKeySetActivity.this,
							getString(R.string.edit_contact_failed),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/* apply the edited contact and remove its shortcut key from other contacts */
	public void updateContact(ContactBean contact) {
		// A shortcut key belongs to one contact at a time, so any contact holding the edited
		// contact's non-empty key loses it; if the edited contact already had that key it is
		// cleared first and then set again at the id match.
		try {
			for (ContactBean contactBean : contacts) {

				// remove key from old contact
				if (contact.getKey() != null && !"".equals(contact.getKey())
						&& contactBean.getKey() != null
						&& !"".equals(contactBean.getKey())
						&& contactBean.getKey().equals(contact.getKey())) {
					contactBean.setKey(null);
				}

				if (contactBean.getId().equals(contact.getId())) { // update from
																	// the edited
																	// contact
					contactBean.setKey(contact.getKey());
					contactBean.setMobile(contact.getMobile());
					contactBean.setName(contact.getName());
					contactBean.setSyncStatus(contact.getSyncStatus());
					contactBean.setSos(contact.getSos());
					contactBean.setPhoto(contact.getPhoto());

					// With no key there is nothing to strip from later contacts, so the loop stops
					// at the edited one; with a key it continues to the end.
					if ("".equals(contact.getKey())
							|| contact.getKey() == null)
						break;// no key to remove from the other contacts
				}
			}
			Collections.sort(contacts, new ContactComparator());
			contactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A bitmap returned at once by the loader is drawn with corner radius 8; one delivered later
	 * through the listener is drawn unrounded, and the tag keeps the bitmap in both cases. A null
	 * or empty URL gives the rounded default header.
	 */
	public void loadHeadIcon(String imageUrl, final ImageView imgView,
			boolean autoSync) {
		try {
			if (imageUrl != null && !"".equals(imageUrl)) {
				Bitmap bitmap = new ImageLoader(NumberKeySetActivity.this,
						new ImageLoader.OnImageLoadListener() {
							@Override
							public void onImageLoaded(String uri, Bitmap bitmap) {
								if (bitmap != null) {
									imgView.setImageBitmap(bitmap);
									imgView.setTag(bitmap);
								}
							}
						}).loadDeviceIcon(null, 0, imageUrl, true, false, 2, "");

				if (bitmap != null) {
					imgView.setImageBitmap(AppUtils.toRoundBitmap(bitmap, 8.0F));
					imgView.setTag(bitmap);
				}
			} else {
				imgView.setImageBitmap(AppUtils.drawableToRoundBitmap(
						getResources().getDrawable(R.drawable.default_header),
						8.0F));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up configs[deviceType][projectId]["contact"] first and falls back to
	 * configs[deviceType]["contact"]; e.g. type 3, project 20 uses configs["3"]["20"]["contact"]
	 * when present.
	 */
	public void loadContactLimits() {
		try {
			int deviceType = locator.getDeviceType();
			int projectId = locator.getProjectId();

			try {
				deviceConfig = (JSONObject) ToroApplication.getDeviceConfigs().get(
						String.valueOf(deviceType));
			} catch (JSONException e) {
				e.printStackTrace();
				deviceConfig = null;
				projectConfig = null;
				// With no config for the device type, contactLimit stays 0 and keyList stays
				// empty.
				return;
			}

			try {
				projectConfig = (JSONObject) (deviceConfig.get(String
						.valueOf(projectId)));
			} catch (JSONException e) {
				e.printStackTrace();
				projectConfig = null;
			}

			JSONObject _default = null;
			JSONObject project = null;

			try {
				_default = deviceConfig.getJSONObject("contact");
			} catch (JSONException e) {
				_default = null;
				e.printStackTrace();
			}

			if (projectConfig != null) {
				try {
					project = (JSONObject) projectConfig.get("contact");
				} catch (JSONException e) {
					project = null;
					e.printStackTrace();
				}
			}

			JSONArray keyArray = null;
			if (project != null) {
				try {
					contactLimit = project.getInt("limit");
					keyArray = project.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (_default != null) {
				try {
					contactLimit = _default.getInt("limit");
					keyArray = _default.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (keyArray != null && keyArray.length() > 0) {
				for (int i = 0; i < keyArray.length(); i++) {
					try {
						keyList.add(keyArray.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Inserted after the loop so the config keys start at index 1, matching the letter
				// arithmetic in keyIconFor; an empty key array adds nothing, not even this entry.
				keyList.add(0, getString(R.string.not_bind));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same project-over-default order as loadContactLimits; if deviceConfig is null the
	 * outer catch leaves sosEnabled false and sosLimit 0.
	 */
	public void loadSosSettings() {
		try {
			JSONObject _default = null, project = null;
			try {
				_default = deviceConfig.getJSONObject("sos");
			} catch (JSONException e) {
				_default = null;
				e.printStackTrace();
			}

			if (projectConfig != null) {
				try {
					project = (JSONObject) projectConfig.get("sos");
				} catch (JSONException e) {
					project = null;
					e.printStackTrace();
				}
			}

			// A missing "has" forces sosEnabled false, while a missing "limit" leaves sosLimit at
			// its previous value.
			if (project != null) {
				try {
					sosEnabled = project.getInt("has") == 1;
				} catch (JSONException e) {
					e.printStackTrace();
					sosEnabled = false;
				}
				try {
					sosLimit = project.getInt("limit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (_default != null) {
				try {
					sosEnabled = _default.getInt("has") == 1;
				} catch (JSONException e) {
					e.printStackTrace();
					sosEnabled = false;
				}
				try {
					sosLimit = _default.getInt("limit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAddTypeChooser() {

		try {
			// The overlay is added to the decor view and its listeners bound only once, so the
			// members option's visibility is decided on the first opening and not updated later.
			if (chooseTypeView == null) {
				chooseTypeView = LayoutInflater.from(this).inflate(
						R.layout.addcontact_type_choose, null);
				((ViewGroup) this.getWindow().getDecorView())
						.addView(chooseTypeView);

				findViewById(R.id.add_from_self_text).setOnClickListener(this);
				findViewById(R.id.add_from_contexts_text).setOnClickListener(
						this);
				findViewById(R.id.choose_back).setOnClickListener(this);
				findViewById(R.id.add_from_members).setOnClickListener(this);

				findViewById(R.id.add_from_members).setVisibility(
						hasOtherDevices() ? View.VISIBLE : View.GONE);
			}
			chooseTypeView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 是否有其它设备可供添加 */
	public boolean hasOtherDevices() {

		try {
			// traverse user's devices
			for (Device device : ToroApplication.userContext.getDevices()) {
				// True as soon as the user has a device other than this one whose type is 9, 12, 7
				// or 16; otherwise, or on any exception, false.
				int type = device.getDeviceType();
				if ((device.getDeviceId() != locator.getDeviceId())
						&& (type == 9
								|| type == 12 
								|| type == 7 || type == 16)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Counts contacts whose sos is 1; the edit and add screens receive this count as "sosCount".
	 */
	public int countSosContacts() {
		// count sos contacts;
		int sosCount = 0;
		for (ContactBean contactBean : contacts) {
			if (contactBean.getSos() != null && contactBean.getSos() == 1)
				sosCount++;
		}

		return sosCount;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.contact_msg_back:
				finish();
				break;
			case R.id.add_press:
				// The add button opens the chooser only while the list is below contactLimit.
				if (contacts != null && contacts.size() >= contactLimit) {
					Toast.makeText(this, R.string.white_list_max_item,
							Toast.LENGTH_SHORT).show();
				} else {
					showAddTypeChooser();
				}
				break;
			case R.id.add_from_self_text:
				chooseTypeView.setVisibility(View.GONE);
				Intent intent = new Intent(this, AddContactActivity.class);
				intent.putExtra("fromType", typeSelf);
				intent.putExtra("userid", locator.getDeviceId());
				intent.putExtra("sosCount", countSosContacts());
				// Started without a request code, so onActivityResult receives nothing from this
				// screen.
				startActivity(intent);
				break;
			case R.id.add_from_contexts_text:
				chooseTypeView.setVisibility(View.GONE);
				Intent contactsIntent = new Intent(this,
						AddFromContactsActivity.class);
				contactsIntent.putExtra("fromType", typeContacts); // 该字段用于区别
																	// 点击列表，还是从通讯录，还是从共享进
				contactsIntent.putExtra("max", contactLimit - contacts.size());
				startActivityForResult(contactsIntent, 1);
				break;
			case R.id.add_from_members:
				chooseTypeView.setVisibility(View.GONE);
				Intent memberIntent = new Intent(this,
						AddFromMembersActivity.class);
				memberIntent.putExtra("fromType", typeMembers);
				memberIntent.putExtra("max", contactLimit - contacts.size());
				startActivityForResult(memberIntent, 2);
				break;
			case R.id.choose_back:
				chooseTypeView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders contacts by descending weight, so weight 5 precedes weight 3.
	 */
	private class ContactComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByWeight((ContactBean) lhs, (ContactBean) rhs);
		}

		/* 按权重排序 */
		public int compareByWeight(ContactBean c1, ContactBean c2) {

			int compareRes = 0;
			/* 当绑定点击键时，比较字母大小 */
			if (c1.getWeight() == c2.getWeight() && c1.getWeight() == 5) {
				char k1 = c1.getKey().charAt(0);
				char k2 = c2.getKey().charAt(0);

				compareRes = k2 > k1 ? -1 : 1;
			} else {
				compareRes = Integer.valueOf(c2.getWeight()).compareTo(
						Integer.valueOf(c1.getWeight()));
			}

			return compareRes;
		}
	}
}
