/*
 * Shows one device's geofences in a list and lets the user add, edit, switch on or off and delete
 * them, and toggle a strange-area setting. Each server call runs on a new thread, which stores its
 * response in a field and posts a message id through messageHandler. processMessage sends that id
 * to a handler method, which reads the stored response and updates the fences list, the adapter
 * and the visible controls. Adding and editing go through FenceAddActivity started for a result,
 * and onActivityResult merges the returned fence into the list. The index fields carry which row a
 * pending request concerns from the UI callback to its result handler.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AchieveFenceResponse;
import com.pridanor.together.api.response.FenceDeleteResponse;
import com.pridanor.together.api.response.FenceOnOffResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.view.SlideButton;

import java.util.ArrayList;
import java.util.List;

public class FenceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private View backView = null;
	/**
	 * Backing list for the adapter. refreshFenceList replaces it wholesale, while deletes, toggles
	 * and returned activity results change it in place; deleteIndex and toggledIndex are positions
	 * in this list.
	 */
	List<FenceBean> fences = new ArrayList<FenceBean>();
	private Device device;
	private FenceListAdapter adapter = null;
	private Button addRadiusButton = null;
	private ListView radiusList = null;

	private SlideButton strangeAreaSwitch = null;

	private AchieveFenceResponse achieveFenceResponse = null;
	private FenceOnOffResponse fenceOnOffResponse = null;
	private FenceDeleteResponse fenceDeleteResponse = null;
	private LocatorControlResponse locatorControlResponse = null;

	private int deviceId = 0;
	/**
	 * Message ids that processMessage switches on. msgStrangeArea is also passed as the mode
	 * argument of controlLocator, so changing its value changes the request sent.
	 */
	private final int msgRefreshList = 1;
	private final int msgIdle = 2;
	private final int msgSwitchResult = 3;
	private final int msgDeleteResult = 4;

	private final int msgStrangeArea = 6;

	private View addView;
	private PreferenceStore helper;
	private ProgressDialog deleteDialog = null;
	/**
	 * Written by a row's checkbox listener just before switchFence and read by handleSwitchResult;
	 * a second toggle before the first result arrives overwrites both.
	 */
	private int toggledIndex = 0;
	private int toggledStatus = 0;
	/**
	 * Set by onItemClick and removed from fences in onActivityResult when an edited fence comes
	 * back.
	 */
	private FenceBean selectedFence = null;

	private int deleteIndex = 0;

	private ProgressDialog commitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.radius_list_activity);
			findViewById(R.id.strangeView).setBackgroundColor(getResources().getColor(R.color.light_gray));
			findViewById(R.id.addView).setBackgroundColor(getResources().getColor(R.color.light_gray));
			helper = new PreferenceStore(this);

			adapter = new FenceListAdapter();

			addRadiusButton = this.findViewById(R.id.addRadius);
			addRadiusButton.setOnClickListener(this);

			strangeAreaSwitch = findViewById(R.id.strange_area);
			strangeAreaSwitch.setOnClickListener(this);
			strangeAreaSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean onOff) {
					updateStrangeArea(msgStrangeArea, onOff ? 1 : 0);
				}
			});

			// deviceId is a required extra: without extras this line throws, the catch below
			// swallows it, and the rest of the setup including loadFences does not run.
			deviceId = this.getIntent().getExtras().getInt("deviceId");

			device = ToroApplication.userContext.getDeviceById(deviceId);

			// Only the stored value 1 counts as on; any other value shows the switch off.
			if (device.getIsStrangeAreaOn() == 1) {
				strangeAreaSwitch.setChecked(true);
			} else {
				strangeAreaSwitch.setChecked(false);
			}
			// The strange-area row is hidden, though its switch state and listeners are still set
			// up above.
			findViewById(R.id.strangeView).setVisibility(View.GONE);

			initViews();
			loadFences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		try {
			String remarkName = device.getRemarkName();
			// Falls back to the nickname when the remark name is empty or null.
			if ("".equals(remarkName) || remarkName == null) {
				remarkName = device.getNickName();
			}
			((TextView) this.findViewById(R.id.name)).setText(remarkName);

			backView = this.findViewById(R.id.backView);
			backView.setOnClickListener(this);

			radiusList = this.findViewById(R.id.radius_list);
			addView = this.findViewById(R.id.addView);
			addView.setOnClickListener(this);

			radiusList.setOnItemClickListener(this);
			radiusList.setOnItemLongClickListener(this);
			radiusList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showDeleteDialog(final int position) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.fence_delete_fence);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.info_delete_member_tip_msg);
			// The negative button carries the OK label and performs the delete, while the positive
			// button carries the cancel label and only closes the dialog. The row position is
			// saved in deleteIndex so handleDeleteResult removes the matching entry.
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteIndex = position;
					FenceBean fence = fences.get(position);
					deleteFence(fence.getFenceId());
				}
			});
			builder.setPositiveButton(R.string.button_cancel, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable dialog first, so the user cannot start another change until the
	 * worker thread dismisses it.
	 */
	private void updateStrangeArea(final int mode, final int value) {
		showCommitDialog();
		try {
			Thread t = new Thread() {
				public void run() {
					super.run();
					try {
						locatorControlResponse = ApiRequests.controlLocator(ToroApplication.userContext.getProfile(), device, mode, value, null);
					} catch (ApiException e) {
						locatorControlResponse = null;
						e.printStackTrace();
					} finally {
						commitDialog.dismiss();
						// The main thread handles the result. If the request threw,
						// locatorControlResponse is cleared, so handleStrangeAreaResult returns
						// early.
						messageHandler.sendEmptyMessage(msgStrangeArea);
					}
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog is kept in deleteDialog so the worker's finally block can dismiss it
	 * whether the request succeeded or threw.
	 */
	private void deleteFence(final String fenceId) {
		try {
			showProgressDialog(getString(R.string.dialog_delete_request));
			Thread t = new Thread() {
				public void run() {
					super.run();
					try {
						fenceDeleteResponse = ApiRequests.deleteFence(ToroApplication.userContext.getProfile(), deviceId, fenceId);
					} catch (ApiException e) {
						fenceDeleteResponse = null;
						e.printStackTrace();
					} finally {
						if (deleteDialog != null && deleteDialog.isShowing()) {
							deleteDialog.dismiss();
						}
						// The result is posted even on ApiException. fenceDeleteResponse is cleared
						// in that case, so an earlier successful response is not counted again.
						messageHandler.sendEmptyMessage(msgDeleteResult);
					}
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void switchFence(final String fenceId, final int status) {
		try {
			// Toggles reuse the deleteDialog field and the same request message text as deletes.
			showProgressDialog(getString(R.string.dialog_delete_request));
			Thread t = new Thread() {
				public void run() {
					super.run();
					try {
						fenceOnOffResponse = ApiRequests.setFenceOnOff(ToroApplication.userContext.getProfile(), deviceId, fenceId, status);
					} catch (ApiException e) {
						fenceOnOffResponse = null;
						e.printStackTrace();
					} finally {
						if (deleteDialog != null && deleteDialog.isShowing()) {
							deleteDialog.dismiss();
						}
						// As with deletes, a failed request clears fenceOnOffResponse before
						// handleSwitchResult reads it.
						messageHandler.sendEmptyMessage(msgSwitchResult);
					}
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCommitDialog() {
		try {
			commitDialog = new ProgressDialog(FenceListActivity.this);
			commitDialog.setMessage(getString(R.string.commit_msg));
			commitDialog.setCancelable(false);
			commitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches all fences of the device, passing -1 as the last argument. On ApiException the
	 * previous achieveFenceResponse is left in place, so the refresh that follows shows the old
	 * data or, on the first load, nothing.
	 */
	private void loadFences() {
		try {
			Thread t = new Thread() {
				public void run() {
					super.run();
					try {
						achieveFenceResponse = ApiRequests.getAchieveFence(ToroApplication.userContext.getProfile(), device.getDeviceId(), -1);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						messageHandler.sendEmptyMessage(msgRefreshList);
					}
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog(String value) {
		try {
			deleteDialog = new ProgressDialog(this);
			deleteDialog.setMessage(value);
			deleteDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void refreshFenceList() {
		try {
			// A missing or unsuccessful response leaves the current list and its visibility
			// unchanged.
			if (achieveFenceResponse == null || !achieveFenceResponse.isSuccess()) {
				return;
			}

			fences = achieveFenceResponse.getFences();
			// The list is only made visible here; an empty result does not hide it.
			if (fences != null && fences.size() > 0) {
				radiusList.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onIdle() {
	}

	/**
	 * Only the bean's stored status changes on success. The adapter is not notified, because the
	 * row's checkbox already shows the state the user picked.
	 */
	private void handleSwitchResult() {
		try {
			if (fenceOnOffResponse != null && fenceOnOffResponse.isSuccess()) {
				FenceBean bean = fences.get(toggledIndex);
				bean.setStatus(toggledStatus);
			}
			Toast.makeText(getBaseContext(), fenceOnOffResponse.getMessage(getBaseContext()), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleDeleteResult() {
		try {
			if (fenceDeleteResponse != null && fenceDeleteResponse.isSuccess()) {
				// Removes by position, so later rows shift down. For example, with three fences,
				// deleting index 1 leaves the old index 2 at index 1, and the list is hidden once
				// the count reaches 0.
				fences.remove(deleteIndex);
				adapter.notifyDataSetChanged();
				if (fences.size() == 0) {
					radiusList.setVisibility(View.GONE);
				}
			}
			Toast.makeText(getBaseContext(), fenceDeleteResponse.getMessage(getBaseContext()), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleStrangeAreaResult() {
		try {
			if (locatorControlResponse == null) {
				return;
			}

			if (locatorControlResponse.isSuccess()) {
				Toast.makeText(FenceListActivity.this, locatorControlResponse.getMessage(this), Toast.LENGTH_SHORT).show();

				// the request succeeded, so flip the stored flag and the switch
				device.setIsStrangeAreaOn(strangeAreaSwitch.isSwitchOn() ? 0 : 1);
				strangeAreaSwitch.setChecked(strangeAreaSwitch.isSwitchOn() ? false : true);
			} else {
				// On failure a fixed text is shown instead of the server message, and the switch
				// and the device flag stay as they were.
				Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getCount reads the fences field on each call, so replacing the list in refreshFenceList
	 * shows up after notifyDataSetChanged. getView inflates a new row each time instead of reusing
	 * the recycled view.
	 */
	class FenceListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fences.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				FenceBean fence = fences.get(position);
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.radius_list_item, parent, false);
				CheckBox switcher = view.findViewById(R.id.switcher);
				TextView name = view.findViewById(R.id.radius_name);

				if (fence.getStatus() == 0) {
					switcher.setChecked(false);
				} else {
					switcher.setChecked(true);
				}
				// The listener is attached after the initial setChecked, so filling the row does
				// not send a request. A user change records the row and the new status (1 checked,
				// 0 unchecked) and then calls switchFence.
				switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int status = 0;
						toggledIndex = position;
						FenceBean fence = fences.get(position);
						if (isChecked) {
							status = 1;
						}
						toggledStatus = status;

						switchFence(fence.getFenceId(), status);
					}
				});

				name.setText(fence.getName());
				TextView radiusMsg = view.findViewById(R.id.radius_msg);
				radiusMsg.setText(getAlarmTip(fence));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Alarm type 1 gives the entering text, 2 the leaving text, and any other value the
	 * enter-or-leave text.
	 */
	public String getAlarmTip(FenceBean fence) {
		AlarmBean bean = fence.getAlarm();
		if (bean.getAlarmType() == 1) {
			return getString(R.string.fence_into_tip);
		} else if (bean.getAlarmType() == 2) {
			return getString(R.string.fence_leave_tip);
		} else {
			return getString(R.string.fence_inleave_tip);
		}
	}

	@Override
	protected boolean processMessage(Message msg) {
		try {
			switch (msg.what) {
			case msgRefreshList:
				refreshFenceList();
				break;
			case msgIdle:
				onIdle();
				break;
			case msgSwitchResult:
				handleSwitchResult();
				break;
			case msgDeleteResult:
				handleDeleteResult();
				break;
			case msgStrangeArea:
				handleStrangeAreaResult();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The request and result codes are not checked; any returned data that has extras is
			// merged. Type 0 appends a new fence. Any other type removes selectedFence and appends
			// the returned fence, so an edited fence moves to the end of the list.
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				int type = bundle.getInt("type");
				FenceBean fence = (FenceBean) bundle.get("item");
				if (type == 0) {
					fences.add(fence);
					if (fences.size() > 0) {
						radiusList.setVisibility(View.VISIBLE);
					}
				} else {
					fences.remove(selectedFence);
					fences.add(fence);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.backView:
				finish();
				break;
			case R.id.strange_area:
				// Sends the opposite of the current switch position: on sends 0 and off sends 1.
				updateStrangeArea(msgStrangeArea, strangeAreaSwitch.isSwitchOn() ? 0 : 1);
				break;
			case R.id.addView:
			case R.id.addRadius:
				// At most three fences per device; the add screen opens only while there are fewer
				// than three.
				if (fences.size() < 3) {
					Intent intent = new Intent(this, FenceAddActivity.class);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("type", 0);
					// With no fences an empty name list is sent; otherwise every existing name is
					// added, each followed by a comma.
					if (fences.size() == 0) {
						intent.putExtra("nameList", "");
					} else {
						StringBuffer buffer = new StringBuffer();
						for (FenceBean bean : fences) {
							buffer.append(bean.getName()).append(",");
						}
						buffer.substring(0, buffer.length() - 1);
						intent.putExtra("nameList", buffer.toString());
					}
					startActivityForResult(intent, 1000);
				} else {
					Toast.makeText(this, R.string.fence_limit_fence_msg, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			selectedFence = fences.get(position);
			AlarmBean alarm = selectedFence.getAlarm();
			CircleBean circle = selectedFence.getCircle();

			Intent intent = new Intent(FenceListActivity.this, FenceAddActivity.class);
			intent.putExtra("deviceId", deviceId);
			// Recipient type is chosen by priority: call gives 2, otherwise email gives 1,
			// otherwise 0, whether SMS is set or nothing is.
			int recTypeIndex = 0;
			if (alarm.getByCall() != null) {
				recTypeIndex = 2;
			} else if (alarm.getByEmail() != null) {
				recTypeIndex = 1;
			} else if (alarm.getBySms() != null) {
				recTypeIndex = 0;
			}
			int spaceIndex = alarm.getRate();
			int maxIndex = alarm.getLimit();
			// Type 1 opens the add screen in edit mode, with the selected fence's alarm, circle
			// and recipient fields preset.
			intent.putExtra("type", 1);
			intent.putExtra("rec_typeIndex", recTypeIndex);
			intent.putExtra("rec_SpaceIndex", spaceIndex);
			intent.putExtra("rec_MaxIndex", maxIndex);
			intent.putExtra("name", selectedFence.getName());
			intent.putExtra("fenceId", selectedFence.getFenceId());
			intent.putExtra("alarmType", alarm.getAlarmType());
			intent.putExtra("lat", circle.getLat());
			intent.putExtra("lng", circle.getLon());
			intent.putExtra("radius", circle.getRadius());
			intent.putExtra("by_sms", alarm.getBySms());
			intent.putExtra("by_email", alarm.getByEmail());
			intent.putExtra("by_call", alarm.getByCall());

			// Same comma-separated name list as in onClick, built from all fences including the
			// one being edited.
			StringBuffer buffer = new StringBuffer();
			for (FenceBean bean : fences) {
				buffer.append(bean.getName()).append(",");
			}
			buffer.substring(0, buffer.length() - 1);
			intent.putExtra("nameList", buffer.toString());

			startActivityForResult(intent, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true marks the long press as handled, so onItemClick does not also fire and
		// open the edit screen.
		showDeleteDialog(position);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
