/*
 * Runs a chat screen for one bound device. It shows a time-sorted list of text, image, voice,
 * announcement and event rows, and sends text, voice and photo messages. Messages come from the
 * local tb_msg table (the newest ten, then older pages on pull-to-refresh) and from server calls
 * made on background threads. Those threads store their results in getResponse or sendResponse and
 * post to the activity's messageHandler; prependHistory, appendHistory and handleSendResult read
 * those fields and merge them into msgList and the database. Voice playback state lives in the
 * shared SessionManager: startRequest is given uiHandler, whose messages re-render the list so
 * bindBubble can draw each state, while a proximity sensor switches the audio mode.
 */
package com.brareno.watch.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.MessagesGetResponse;
import com.pridanor.together.api.response.MessagesSendResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.ImageLoader.OnImageLoadListener;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.PreferenceStore;
import com.pridanor.together.commons.SessionManager;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.data.MsgLog;
import com.pridanor.together.location.EventListener;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.utils.XmlCharValidator;
import com.pridanor.together.view.AudioRecorderButton;
import com.pridanor.together.view.RefreshableView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页面
 */
public class FriendMsgPage implements OnClickListener, RefreshableView.RefreshListener, SensorEventListener {

	/**
	 * The owning activity; it supplies the context, the window's decor view,
	 * startActivity/startActivityForResult and the messageHandler that background threads post to.
	 */
	private MsgActivity activity;

	private View pageView = null;
	private LayoutInflater inflater = null;

	private TextView editView, deleteView;
	private CheckBox selectAllBox;
	private RelativeLayout bottomBar;
	private boolean editMode;
	private boolean allSelected;

	private RefreshableView refreshableView;
	
	/**
	 * Name of the last saved outgoing photo, set by handleGalleryResult and handleCameraResult and
	 * later joined to ToroApplication.photoDir by handleSendResult to find the local copy to
	 * rename.
	 */
	private String pendingImagePath = "";
	/**
	 * 录音频动画
	 */
	private int[] bubbleDrawables = {
			R.drawable.ic_bubble_1, 
			R.drawable.ic_bubble_2, 
			R.drawable.ic_bubble_3
	};
	/**
	 * Frames for bubbles on the user's side; bindBubble indexes this array and bubbleDrawables
	 * with the same frame number, so both must keep the same length.
	 */
	private int[] rightBubbleDrawables = {
			R.drawable.right_ic_bubble_1, 
			R.drawable.right_ic_bubble_2, 
			R.drawable.right_ic_bubble_3
	};

	// 数据源
	public List<MsgBean> msgList = new ArrayList<MsgBean>();
	public MsgAdapter msgAdapter;

	/**
	 * Written by the fetch thread and read on the UI thread by prependHistory and appendHistory;
	 * each fetch overwrites it on success, and an ApiException leaves the previous response in
	 * place.
	 */
	private MessagesGetResponse getResponse = null;
	/**
	 * Written by the send thread and read by handleSendResult; it is set to null when the send
	 * throws ApiException, which handleSendResult reports as a network error.
	 */
	private MessagesSendResponse sendResponse = null;

	private ImageView backImage = null;
	public ListView msgListView = null;
	private TextView titleView = null;
	public TextView dndTipView = null;
	public ProgressBar loadingBar = null;

	private MsgHelper msgHelper = null;

	protected Device device;
	private JSONObject deviceJson = null;
	private JSONObject projectJson = null;
	private TextView lastLoginView;
	/** 消息功能配置：文字、语音、图片三位开关 **/
	private String msgConfig = null;
	/**
	 * Derived from the first three characters of msgConfig by loadDeviceConfig; they choose which
	 * input controls refreshOptionVisibility and the text watcher show.
	 */
	private boolean textEnabled = false, voiceEnabled = false, imageEnabled = false;
	private int backMode = 0;
    
	/**
	 * Used as a set of message ids selected in edit mode; the value is always 1 and only the keys
	 * are read when deleting.
	 */
	private HashMap<String , Integer> selectedIds = new HashMap<>();

	/**
	 * Builds every view eagerly in initViews; any exception during setup is printed and swallowed,
	 * leaving later fields null.
	 */
	public FriendMsgPage(MsgActivity fmActivity, int mode) {
		try {
			activity = fmActivity;
			msgHelper = new MsgHelper();
			// voicePlayer is the shared SessionManager instance, so playback state in its maps
			// outlives this page and is shared with any other holder.
			voicePlayer = SessionManager.getInstance();
			downloadHelper = new PreferenceStore(fmActivity);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the page, wires listeners and creates the adapter. initInputBar must run after
	 * photoScaleOutView is inflated, because it adds that view to the decor view, and after
	 * pageView exists, because it looks up its controls there.
	 */
	private void initViews() {
		try {

			// The photo preview overlay starts hidden; showPhotoPreview makes it visible and a tap
			// on scaleOutView hides it through onClick.
			photoScaleOutView = LayoutInflater.from(activity).inflate(R.layout.photo_scale_out, null);
			photoScaleOutView.findViewById(R.id.scaleOutView).setOnClickListener(this);
			photoScaleOutView.setVisibility(View.GONE);
			
			pageView = LayoutInflater.from(activity).inflate(R.layout.msgview_page, null);
			pageView.findViewById(R.id.to_member_setting).setOnClickListener(this);
			inflater = LayoutInflater.from(activity);
			editView = pageView.findViewById(R.id.tv_edit);
			deleteView = pageView.findViewById(R.id.tv_delete);
			selectAllBox = pageView.findViewById(R.id.cb_allselete);
			bottomBar = pageView.findViewById(R.id.rl_bottom);
			// An empty listener still makes the bar clickable, so taps on it are consumed by the
			// bar and do not fall through to the list rows beneath.
			bottomBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			editView.setOnClickListener(this);
			deleteView.setOnClickListener(this);
			// Select-all drives both the row checkboxes (through allSelected on the next bind) and
			// the selectedIds set. Rows detach their own listeners before setChecked, so rebinding
			// does not add or remove ids a second time.
			selectAllBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					allSelected = isChecked;
					msgAdapter.notifyDataSetChanged();
					// Checking fills the set with every id now in msgList; unchecking empties it,
					// including when a row's listener unchecks this box after the last row is
					// deselected.
					if (isChecked) {
						selectedIds.clear();
						for (MsgBean bean : msgList) {
							selectedIds.put(bean.getId(), 1);
						}
					} else {
						selectedIds.clear();
					}
				}
			});

			titleView = pageView.findViewById(R.id.msg_title);
			lastLoginView = pageView.findViewById(R.id.last_login_time);
			dndTipView = pageView.findViewById(R.id.dnd_tip);
			loadingBar = pageView.findViewById(R.id.loading1);
			backImage = pageView.findViewById(R.id.msg_back);
			backImage.setOnClickListener(this);
			msgListView = pageView.findViewById(R.id.msg_list);

			// Any touch on the list hides the soft keyboard; returning false lets the list still
			// scroll and deliver clicks.
			msgListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					toggleKeyboard(false);
					return false;
				}

			});

			refreshableView = pageView.findViewById(R.id.refresh_root);
			refreshableView.setRefreshListener(this);

			// The adapter gets the ListView so its image loader can find a row's ImageView by tag
			// when an icon arrives later.
			msgAdapter = new MsgAdapter(msgListView);
			msgListView.setAdapter(msgAdapter);

			initInputBar();

			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

			// The proximity sensor is only looked up here; listening starts in
			// startSensorListening and stops in stopSensorListening.
			sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Load the configuration
	 */
	private void loadDeviceConfig() {
		try {
			// Looks up configuration by the device type, then by project inside it. For example,
			// with type 7 and project 3, configs["7"]["3"]["msg"]["content"] is preferred over
			// configs["7"]["msg"]["content"].
			int typeKey = device.getDeviceType();
			int projectKey = device.getProjectId();

			try {
				deviceJson = (JSONObject) ToroApplication.getDeviceConfigs().get(String.valueOf(typeKey));
			} catch (JSONException e) {
				e.printStackTrace();
				deviceJson = null;
				projectJson = null;
				// Without a block for this device type, msgConfig and the three flags keep
				// whatever values they already had.
				return;
			}

			try {
				projectJson = (JSONObject) deviceJson.get(String.valueOf(projectKey));
			} catch (JSONException e) {
				e.printStackTrace();
				projectJson = null;
			}

			// j1 is the type-level "msg" object; a missing key is logged and leaves it null.
			JSONObject j1 = null;
			try {
				j1 = (JSONObject) deviceJson.get("msg");
			} catch (JSONException e1) {
				e1.printStackTrace();
				j1 = null;
			}

			JSONObject j2 = null;

			if (projectJson != null) {
				try {
					j2 = (JSONObject) projectJson.get("msg");
				} catch (JSONException e) {
					e.printStackTrace();
					j2 = null;
				}
			}

			// The project-level content wins when present. The type-level content is used only
			// when the project has no "msg" block; when neither exists, msgConfig is not changed.
			if (j2 != null) {
				try {
					msgConfig = j2.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
					msgConfig = null;
				}
			} else if (j1 != null) {
				try {
					msgConfig = j1.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
					msgConfig = null;
				}
			}

			// Each of the first three characters must be a digit, and 1 enables that feature. For
			// example, "101" enables text and images but not voice. A shorter string or a
			// non-digit throws, which the outer catch swallows after setting any earlier flags.
			if (msgConfig != null) {
				textEnabled = Integer.parseInt(msgConfig.substring(0, 1)) == 1;
				voiceEnabled = Integer.parseInt(msgConfig.substring(1, 2)) == 1;
				imageEnabled = Integer.parseInt(msgConfig.substring(2, 3)) == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the bottom input area only when some message kind is enabled, then picks which send
	 * panel starts visible.
	 */
	private void refreshOptionVisibility() {
		try {
			// With no configuration, or with all three kinds disabled, both the input view and its
			// divider are hidden.
			if (msgConfig == null || (!textEnabled && !imageEnabled && !voiceEnabled)) {
				sendMsgView.setVisibility(View.GONE);
				pageView.findViewById(R.id.msg_divider).setVisibility(View.GONE);
			} else {
				sendMsgView.setVisibility(View.VISIBLE);
				pageView.findViewById(R.id.msg_divider).setVisibility(View.VISIBLE);
				sendImageButton.setVisibility(imageEnabled ? View.VISIBLE : View.GONE);
				this.toTextButtonView.setVisibility(textEnabled ? View.VISIBLE : View.GONE);
				this.toVoiceButtonView.setVisibility(voiceEnabled ? View.VISIBLE : View.GONE);
				// Locator devices with voice enabled start on the voice panel; otherwise text is
				// preferred, then voice, else neither panel is shown.
				if (device instanceof Locator && voiceEnabled) {
					this.voiceSendView.setVisibility(View.VISIBLE);
					this.textSendView.setVisibility(View.GONE);
				} else if (textEnabled) {
					this.textSendView.setVisibility(View.VISIBLE);
					this.voiceSendView.setVisibility(View.GONE);
				} else if (voiceEnabled) {
					this.voiceSendView.setVisibility(View.VISIBLE);
					this.textSendView.setVisibility(View.GONE);
				} else {
					this.textSendView.setVisibility(View.GONE);
					this.voiceSendView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapts msgList to rows, recycling one item layout that holds every kind of bubble and
	 * toggling visibility per message.
	 */
	public class MsgAdapter extends BaseAdapter {
		ListView listView;
		ImageLoader imageLoader;

		public MsgAdapter(ListView listview) {
			listView = listview;
			// The shared loader's callback finds the row view whose tag equals the loaded URL, so
			// an icon lands only on a row still showing that tag.
			imageLoader = new ImageLoader(activity, new OnImageLoadListener() {
				@Override
				public void onImageLoaded(String url, Bitmap bmp) {
					ImageView imageView = (ImageView) listView.findViewWithTag(url);
					if (imageView != null && bmp != null) {
						imageView.setImageBitmap(bmp);
					}
				}
			});
		}

		/**
		 * Indexes msgList directly; an out-of-range position throws.
		 */
		public MsgBean getMsgBean(int position) {
			return msgList.get(position);
		}

		/**
		 * Hides the voice, own, friend and head-icon views so the event and voice branches start
		 * from a blank row.
		 */
		public void resetBubbleVisibility(MsgViewHolder holder) {
			try {
				holder.voiceLayout.setVisibility(View.GONE);
				holder.myLayout.setVisibility(View.GONE);
				holder.friendLayout.setVisibility(View.GONE);
				holder.friendHeadIcon.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return getMsgBean(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids change when items are inserted or removed.
			return position;
		}

		/**
		 * Binds one row: first the selection box, the resend action, the day separator and the
		 * send status, then one of three layouts. Rows with type 0 are event rows; other types
		 * come either from the chat device, shown on the left or as an announcement, or from the
		 * user, shown on the right.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				long time1 = System.currentTimeMillis();
				LogUtil.logError("hwb", "position==" + position + "==" + time1);
				MsgViewHolder holder = null;
				// Recycled rows carry their MsgViewHolder as the view tag; new rows look each
				// child up once and store the holder.
				if (convertView != null) {
					holder = (MsgViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.activity_friend_msg_list_item, null);
					holder = new MsgViewHolder();
					holder.selectLayout = convertView.findViewById(R.id.rl_select);
					holder.selectBox = convertView.findViewById(R.id.cb_select);
					holder.timeLine = convertView.findViewById(R.id.time_line);
					holder.friendOverallLayout = convertView.findViewById(R.id.friendOverallLyt);
					holder.friendLayout = convertView.findViewById(R.id.friendLyt);
					holder.myLayout = convertView.findViewById(R.id.myLyt);
					holder.sendProgress = convertView.findViewById(R.id.msg_progress);
					holder.resendButton = convertView.findViewById(R.id.msg_fail_resend);
					holder.sysLayout = convertView.findViewById(R.id.sysLyt);

					holder.announcementLayout = convertView.findViewById(R.id.platform_announcement);
					holder.announcementTitle = convertView.findViewById(R.id.platform_announcement_title);
					holder.announcementTime = convertView.findViewById(R.id.platform_announcement_time);
					holder.announcementImage = convertView.findViewById(R.id.platform_announcement_img);
					holder.announcementContent = convertView.findViewById(R.id.platform_announcement_content);
					holder.announcementTip = convertView.findViewById(R.id.platform_announcement_tip);

					holder.myMsgContent = convertView.findViewById(R.id.my_msg_content);
					holder.friendMsgContent = convertView.findViewById(R.id.friend_msg_content);
					holder.sysMsgContent = convertView.findViewById(R.id.sys_msg_content);
					holder.friendMsgTime = convertView.findViewById(R.id.friend_msg_time);
					holder.myMsgTime = convertView.findViewById(R.id.my_msg_time);
					holder.sysMsgTime = convertView.findViewById(R.id.sys_msg_time);
					holder.voiceLayout = convertView.findViewById(R.id.voiceRyt);
					holder.newMsgIcon = convertView.findViewById(R.id.new_msg);
					holder.bubbleTime = convertView.findViewById(R.id.text_bubble_time);
					holder.bubbleWave = convertView.findViewById(R.id.img_bubble_wave);
					holder.audioProgress = convertView.findViewById(R.id.progressbar_audio_prepareing);
					holder.friendHeadIcon = convertView.findViewById(R.id.friend_headIcon);
					holder.myHeadIcon = convertView.findViewById(R.id.my_headIcon);
					holder.rightVoiceLayout = convertView.findViewById(R.id.right_voiceRyt);
					holder.rightAudioProgress = convertView.findViewById(R.id.right_progressbar_audio_prepareing);
					holder.rightBubbleWave = convertView.findViewById(R.id.right_img_bubble_wave);
					holder.rightBubbleTime = convertView.findViewById(R.id.right_text_bubble_time);
					holder.myTextView = convertView.findViewById(R.id.my_text_view);

					holder.rightLocation = convertView.findViewById(R.id.right_location);
					holder.leftLocation = convertView.findViewById(R.id.left_location);
					holder.midLocation = convertView.findViewById(R.id.mid_location);
					holder.friendImage = convertView.findViewById(R.id.friendImage);
					holder.meImage = convertView.findViewById(R.id.meImage);
					convertView.setTag(holder);
				}

				long time2 = System.currentTimeMillis();
				LogUtil.logError("hwb", "position==" + position + "==time2-----------" + (time2 - time1));
				final MsgBean bean = getMsgBean(position);
				String uri = bean.getPhoto();
				Date date = new Date(bean.getTime());
				// Hours and minutes only; the date itself appears in the separator line above the
				// row.
				String timeHhmm = new SimpleDateFormat("HH:mm").format(date);
				final int friendId = bean.getDeviceId();
				final int type = bean.getType();
				// The checkbox area shows only in edit mode, where each row's checked state
				// follows allSelected.
				holder.selectLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
				holder.selectBox.setOnCheckedChangeListener(null);
				if (editMode) {
					holder.selectBox.setChecked(allSelected);
				}
				// The old row's listener is removed before setChecked and the new one attached after
				// it, so rebinding a recycled row does not report a change for the old row.
				holder.selectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							selectedIds.put(bean.getId(), 1);
						} else {
							if (selectedIds.containsKey(bean.getId())) {
								selectedIds.remove(bean.getId());
							}
							if (selectedIds.size() == 0) {
								selectAllBox.setChecked(false);
							}
						}
					}
				});

				// 重新发送
				holder.resendButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						File photo = bean.getPhoto() == null ? null : new File(bean.getPhoto());
						File voice = bean.getVoiceFile() != null ? new File(bean.getVoiceFile()) : null;
						// Resending passes this row's position, so sendMessageWithVoiceTime
						// deletes the failed row from the database and the list before adding a
						// fresh placeholder.
						sendMessage(type, photo, voice, bean.getHtml(), bean.getMsg(), position);
					}
				});

				// A day label appears on the first row and wherever the month and day differ from
				// the previous row. For example, 0131 followed by 0201 shows a label, and two 0201
				// rows do not. Only month and day are compared.
				if (position == 0) {
					holder.timeLine.setVisibility(View.VISIBLE);
					String text = TimeFormatter.formatDayLabel(activity, bean.getTime());
					holder.timeLine.setText(text);
				} else {
					String monthDay1 = new SimpleDateFormat("MMdd").format(new Date(bean.getTime()));
					String monthDay2 = new SimpleDateFormat("MMdd")
							.format(new Date(getMsgBean(position - 1).getTime()));
					if (!monthDay1.equals(monthDay2)) {
						holder.timeLine.setVisibility(View.VISIBLE);
						holder.timeLine.setText(TimeFormatter.formatDayLabel(activity, bean.getTime()));
					} else {
						holder.timeLine.setVisibility(View.GONE);
					}
				}

				// Show the sending progress
				if (bean.getStatus() == 0) {
					// Status 0 shows the spinner while the send is in flight; status 1 hides the
					// spinner, the receipt and the resend button.
					holder.sendProgress.setVisibility(View.VISIBLE);
					holder.resendButton.setVisibility(View.GONE);
					convertView.findViewById(R.id.msg_receipt).setVisibility(View.GONE);
				} else if (bean.getStatus() == 1) {
					holder.sendProgress.setVisibility(View.GONE);
					convertView.findViewById(R.id.msg_receipt).setVisibility(View.GONE);
					holder.resendButton.setVisibility(View.GONE);
				} else if (bean.getStatus() == 2) {
					// Status 2, set by handleSendResult on failure, shows the resend button.
					// Status 3, set by appendHistory from server reports, shows the receipt mark.
					holder.sendProgress.setVisibility(View.GONE);
					holder.resendButton.setVisibility(View.VISIBLE);
				} else if (bean.getStatus() == 3) {
					convertView.findViewById(R.id.msg_receipt).setVisibility(View.VISIBLE);
					holder.resendButton.setVisibility(View.GONE);
					holder.sendProgress.setVisibility(View.GONE);
				}
				// Listeners and the new-message dot are reset because a recycled row may still
				// hold the previous message's handlers.
				holder.newMsgIcon.setVisibility(View.GONE);
				holder.friendLayout.setOnClickListener(null);
				holder.myTextView.setOnClickListener(null);

				// Only the midLocation view belongs to type 0 rows, so it is hidden on every other
				// type.
				if (type != 0) { // other types
					long time3 = System.currentTimeMillis();
					LogUtil.logError("hwb", "position==" + position + "==time3-----------" + (time3 - time2));
					holder.voiceLayout.setVisibility(View.GONE);
					holder.midLocation.setVisibility(View.GONE);
					// from the chat device
					if (device.getDeviceId() == friendId) {
						// A message whose sender id equals the bound device's id is from the
						// device and is drawn on the left; the location pin shows only when the
						// message carries coordinates.
						if (bean.getoLonlat() == null) {
							holder.leftLocation.setVisibility(View.GONE);
						} else {
							holder.leftLocation.setVisibility(View.VISIBLE);
						}
						// Types 4 and 5 from the device are drawn as an announcement card instead
						// of a chat bubble.
						if (type != 4 && type != 5) {
							holder.rightLocation.setVisibility(View.GONE);
							holder.myLayout.setVisibility(View.GONE);
							holder.sysLayout.setVisibility(View.GONE);
							holder.announcementLayout.setVisibility(View.GONE);
							holder.friendOverallLayout.setVisibility(View.VISIBLE);
							holder.friendHeadIcon.setVisibility(View.VISIBLE);
							holder.friendLayout.setVisibility(View.VISIBLE);
							// The head icon is tagged with its source so the adapter loader's
							// callback can find it; a bitmap returned at once is set directly.
							holder.friendHeadIcon.setTag(device.getHeadIcon());
							Bitmap bmp = imageLoader.loadDeviceIcon(device, 0, "", true, false, 1, "");
							if (bmp != null)
								holder.friendHeadIcon.setImageBitmap(bmp);

						} else {
							holder.rightLocation.setVisibility(View.GONE);
							holder.myLayout.setVisibility(View.GONE);
							holder.sysLayout.setVisibility(View.GONE);
							holder.leftLocation.setVisibility(View.GONE);
							holder.friendOverallLayout.setVisibility(View.GONE);
							holder.announcementLayout.setVisibility(View.VISIBLE);
							holder.announcementTitle.setText(bean.getTitle());
							holder.announcementTime.setText(timeHhmm);
							holder.announcementContent.setText(bean.getMsg());
							// The footer shows the sender when it has one, otherwise a fixed
							// string resource.
							if (StringUtil.isBlank(bean.getSender())) {
								holder.announcementTip.setText(R.string.platform_announcement_tip);
							} else {
								holder.announcementTip.setText(bean.getSender());
							}

							// loadImage with fullScreen false shows the picture but adds no
							// preview on tap.
							if (!StringUtil.isBlank(uri)) {
								loadImage(uri, holder.announcementImage, false);
							} else {
								holder.announcementImage.setVisibility(View.GONE);
							}

							// Only announcements with an html link open PlatformAnnouncement;
							// others get their listener cleared so a recycled card does not keep
							// an old link.
							if (!StringUtil.isBlank(bean.getHtml())) {
								holder.announcementLayout.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(activity,
												PlatformAnnouncement.class);
										intent.putExtra("platformName", device.getNickName());
										intent.putExtra("url", bean.getHtml());
										intent.putExtra("type", 1);
										intent.putExtra("content", bean.getMsg());
										intent.putExtra("title", bean.getTitle());
										activity.startActivity(intent);
									}
								});
							} else {
								holder.announcementLayout.setOnClickListener(null);
							}
						}

						// text
						if (type == 1) {
							holder.friendImage.setVisibility(View.GONE);
							// Shows msg parsed as HTML, falling back to the html field when msg is
							// null.
							holder.friendMsgContent.setText(Html.fromHtml(bean.getMsg() != null ? bean.getMsg() : bean
									.getHtml()));
							holder.friendMsgTime.setText(timeHhmm);
							holder.friendMsgContent.setVisibility(View.VISIBLE);
						}
						// image
						if (type == 2) {
							holder.sysLayout.setVisibility(View.GONE);
							holder.friendMsgContent.setVisibility(View.GONE);
							// The friend's picture opens a full-screen preview on tap once its
							// bitmap has loaded.
							loadImage(uri, holder.friendImage, true);
							holder.friendMsgTime.setText(timeHhmm);
							holder.friendImage.setVisibility(View.VISIBLE);
						}
						// voice
						else if (type == 3) {
							// Voice rows clear the other bubbles first, then re-show only the
							// friend layout, the voice bubble and the head icon.
							resetBubbleVisibility(holder);
							holder.friendLayout.setVisibility(View.VISIBLE);
							holder.friendMsgContent.setVisibility(View.GONE);
							holder.friendImage.setVisibility(View.GONE);
							holder.voiceLayout.setVisibility(View.VISIBLE);
							holder.sysLayout.setVisibility(View.GONE);
							holder.friendHeadIcon.setVisibility(View.VISIBLE);
							// Watch record len
							if (bean.getVoiceTime() != 0) {
								// The duration label is only written when non-zero. For example,
								// 12 shows as 12", while 0, which sendMessage passes, leaves the
								// label unchanged.
								String voiceTime = bean.getVoiceTime() + "\"";
								holder.bubbleTime.setText(voiceTime);
							}
							holder.newMsgIcon.setVisibility(View.GONE);
							// The unread dot shows only when isRead is exactly 0; null counts as
							// read here.
							if (bean.getIsRead() != null && bean.getIsRead() == 0) {
								holder.newMsgIcon.setVisibility(View.VISIBLE);
							}
							holder.friendMsgTime.setText(timeHhmm);
							// click plays the voice and marks it read
							holder.voiceLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Starts playback through the shared player and marks the
									// message read in memory and in its tb_msg row, so the dot is
									// gone on the next bind.
									voicePlayer.startRequest(bean.getId(), bean.getVoiceFile(), uiHandler);
									bean.setIsRead(1);
									Msg msg = DBHelper.getInstance(activity).first(Msg.class, "WHERE id = ?",
											bean.getId());
									if (msg != null) {
										msg.setIsRead(1);
										DBHelper.getInstance(activity).getDaoSession().getMsgDao().update(msg);
									}

								}
							});
							holder.friendLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									voicePlayer.startRequest(bean.getId(), bean.getVoiceFile(), uiHandler);
									bean.setIsRead(1);
									Msg msg = DBHelper.getInstance(activity).first(Msg.class, "WHERE id = ?",
											bean.getId());
									if (msg != null) {
										msg.setIsRead(1);
										DBHelper.getInstance(activity).getDaoSession().getMsgDao().update(msg);
									}

								}
							});
							// Draws the bubble's spinner or animation frame from the player's
							// state for this message id.
							bindBubble(position, bean, holder, true);
						}

						// Friend location
						holder.leftLocation.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								openLocation(bean);
							}

						});
					} 
					else {
						// Messages from anyone else, such as those sent by the user, are drawn on
						// the right with the user's own profile icon.
						if (bean.getoLonlat() == null) {
							holder.rightLocation.setVisibility(View.GONE);
						} else {
							holder.rightLocation.setVisibility(View.VISIBLE);
						}
						holder.leftLocation.setVisibility(View.GONE);

						holder.myLayout.setVisibility(View.VISIBLE);
						holder.myTextView.setVisibility(View.VISIBLE);
						holder.friendOverallLayout.setVisibility(View.GONE);
						holder.announcementLayout.setVisibility(View.GONE);
						holder.sysLayout.setVisibility(View.GONE);
						holder.myHeadIcon.setTag(ToroApplication.userContext.getProfile().getHeadIcon());
						Bitmap bmp = imageLoader.loadDeviceIcon(ToroApplication.userContext.getProfile(), 0, "",
								true, false, 1, "");
						if (bmp != null)
							holder.myHeadIcon.setImageBitmap(bmp);

						// Text from the user covers types 1 and 4, with the same msg-then-html
						// fallback as on the left.
						if (type == 1 || type == 4) {
							holder.rightVoiceLayout.setVisibility(View.GONE);
							holder.meImage.setVisibility(View.GONE);
							holder.myMsgContent.setText(Html.fromHtml(bean.getMsg() != null ? bean.getMsg() : bean
									.getHtml()));
							holder.myMsgTime.setText(timeHhmm);
							holder.myMsgContent.setVisibility(View.VISIBLE);
						}
						if (type == 2) {
							holder.rightVoiceLayout.setVisibility(View.GONE);
							holder.myMsgContent.setVisibility(View.GONE);
							loadImage(uri, holder.meImage, true);
							holder.myMsgTime.setText(timeHhmm);
							holder.meImage.setVisibility(View.VISIBLE);
							holder.rightVoiceLayout.setVisibility(View.GONE);
							holder.myMsgContent.setVisibility(View.GONE);
						}
						// The user's own voice messages play on tap but are not marked read.
						if (type == 3) {
							holder.myTextView.setVisibility(View.VISIBLE);
							holder.myMsgContent.setVisibility(View.GONE);
							holder.meImage.setVisibility(View.GONE);
							holder.rightVoiceLayout.setVisibility(View.VISIBLE);
							if (bean.getVoiceTime() != 0) {
								String voiceTime = bean.getVoiceTime() + "\"";
								holder.rightBubbleTime.setText(voiceTime);
							}
							holder.myMsgTime.setVisibility(View.VISIBLE);
							holder.myMsgTime.setText(timeHhmm);
							holder.rightBubbleWave.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									voicePlayer.startRequest(bean.getId(), bean.getVoiceFile(), uiHandler);
								}
							});
							holder.myTextView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									voicePlayer.startRequest(bean.getId(), bean.getVoiceFile(), uiHandler);
								}
							});
							bindBubble(position, bean, holder, true);
						}
						holder.rightLocation.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								openLocation(bean);
							}

						});
					}

					long time4 = System.currentTimeMillis();
					LogUtil.logError("hwb", "position==" + position + "==time4-----------" + (time4 - time3));

				} else // type 0
				{

					// Type 0 rows are events from the device. Their text comes from msg or, when
					// that is empty, from MsgLog's description of the bean.
					long time5 = System.currentTimeMillis();
					LogUtil.logError("hwb", "position==" + position + "==time5-----------" + (time5 - time2));

					resetBubbleVisibility(holder);
					holder.announcementLayout.setVisibility(View.GONE);
					holder.friendOverallLayout.setVisibility(View.VISIBLE);

					String title = bean.getMsg();
					if (title == null || "".equals(title))
						title = MsgLog.getInstance(activity).describe(bean);
					
					if (bean.getoLonlat() == null) {
						holder.midLocation.setVisibility(View.GONE);
					} else {
						holder.midLocation.setVisibility(View.VISIBLE);
					}
					holder.midLocation.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openLocation(bean);
						}
					});
					
					holder.leftLocation.setVisibility(View.GONE);
					holder.rightLocation.setVisibility(View.GONE);

					// The friend field is split on commas, and a second part equal to "1" draws
					// the event as a friend bubble; for example, "123,1" is drawn as a bubble. A
					// field without a comma throws, and the catch leaves the row partly bound.
					if ("1".equals(bean.getFriend().split(",")[1])) {
						holder.friendLayout.setVisibility(View.VISIBLE);
						holder.friendHeadIcon.setVisibility(View.VISIBLE);
						holder.sysLayout.setVisibility(View.GONE);

						holder.friendHeadIcon.setTag(device.getHeadIcon());
						Bitmap bmp = imageLoader.loadDeviceIcon(device, 0, "", true, false, 1, "");

						if (bmp != null)
							holder.friendHeadIcon.setImageBitmap(bmp);

						holder.friendMsgContent.setText(title);
						holder.friendMsgTime.setText(timeHhmm);
						if (bean.getoLonlat() == null) {
							holder.leftLocation.setVisibility(View.GONE);
						} else {
							holder.leftLocation.setVisibility(View.VISIBLE);
							holder.leftLocation.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									openLocation(bean);
								}
							});
						}
						holder.rightLocation.setVisibility(View.GONE);
					} else {
						// Any other second part renders the event as a centred system line with
						// its time.
						holder.sysLayout.setVisibility(View.VISIBLE);
						holder.sysMsgContent.setText(title);
						holder.sysMsgTime.setText(timeHhmm);
					}

					long time6 = System.currentTimeMillis();
					LogUtil.logError("hwb", "position==" + position + "==time6-----------" + (time6 - time5));
				}

			} catch (Exception e) {
				// Any error while binding is printed, and the row is still returned as far as it
				// was filled.
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Holds every child of the shared row layout; getView toggles their visibility per message
	 * type, so any view a branch shows must be hidden by the others.
	 */
	private static class MsgViewHolder {
		LinearLayout sysLayout, friendLayout, myLayout;
		LinearLayout friendOverallLayout;
		RelativeLayout selectLayout;
		CheckBox selectBox;
		LinearLayout announcementLayout;
		TextView announcementTitle, announcementTime, announcementContent, announcementTip;
		ImageView announcementImage, newMsgIcon;
		TextView myMsgContent;
		TextView friendMsgContent;

		TextView myMsgTime, friendMsgTime, sysMsgTime;

		View myTextView;
		TextView sysMsgContent;
		TextView timeLine;
		ProgressBar sendProgress;
		ImageButton resendButton;
		ImageView meImage, friendImage;

		// left voice
		LinearLayout voiceLayout;
		TextView bubbleTime;
		ImageView bubbleWave;
		View audioProgress;
		ImageView friendHeadIcon;
		ImageView myHeadIcon;

		// right voice
		View rightVoiceLayout;
		View rightAudioProgress;
		ImageView rightBubbleWave;
		TextView rightBubbleTime;
		
		View rightLocation;
		View leftLocation;
		View midLocation;
	}


	/**
	 * The root view the activity places on screen; it is null if inflation in the constructor
	 * failed.
	 */
	public View getPageView() {
		return pageView;
	}

	/**
	 * 页面状态：1 监听传感器，2 停止监听，3 标记销毁
	 */
	public static int pageState = 0;

	
	/**
	 * Shows the overlay with the given bitmap, growing it from the centre over 300 ms.
	 */
	public void showPhotoPreview(Bitmap bmp)
	{
		try {
			((ImageView)photoScaleOutView.findViewById(R.id.photo)).setImageBitmap(bmp);
			final ScaleAnimation animation	= new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			photoScaleOutView.startAnimation(animation);
			photoScaleOutView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a picture into an ImageView, or hides the view when uri is null or empty.
	 */
	public void loadImage(String uri, final ImageView imageView, boolean fullScreen) {
		try {
			if (uri != null && !"".equals(uri)) {
				imageView.setVisibility(View.VISIBLE);
				final String requestedUri = uri;
				// The view is tagged with the requested URI so a late callback for a different
				// URI, after the row is recycled, is ignored.
				imageView.setTag(requestedUri);
				ImageLoader imageLoader = new ImageLoader(activity, new OnImageLoadListener() {
					@Override
					public void onImageLoaded(String url, Bitmap bmp) {
						if (bmp != null && requestedUri.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
							// Once loaded, the tag is replaced by the bitmap itself, which is what
							// the full-screen click handler reads.
							imageView.setTag(bmp);
						}
					}
				});
				// A bitmap returned straight away is applied at once; otherwise the listener above
				// applies it when loading finishes.
				Bitmap bmp = imageLoader.loadDeviceIcon(null, 0, uri, true, false, 2, "");
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					imageView.setTag(bmp);
				}
				if (fullScreen) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Taps before the bitmap arrives find a URI string in the tag and do
							// nothing.
							Object tag = v.getTag();
							if(tag instanceof Bitmap){
								showPhotoPreview((Bitmap)tag);
							}
						}
					});
				}
			} else {
				imageView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sets the shared pageState to 1 and registers for proximity events at normal rate.
	 */
	public void startSensorListening() {
		try {
			pageState = 1;
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the page to a device. It resets the list when the device changes, shows the title and
	 * last-login line, loads the newest ten local messages and starts a server fetch. It then
	 * applies the message configuration and the do-not-disturb tip.
	 */
	public void bindDevice(Device device) {
		try {
			// The starting time for the fetch is the newest stored message for this device,
			// whether the device sent it or received it.
			long latestTime1 = DBHelper.getInstance(activity).queryByOneResult(
					"SELECT max(time) FROM tb_msg WHERE device_id = ? or friend_id = ?", device.getDeviceId(),
					device.getDeviceId());

			// A different device, or the first bind, clears the list. Rebinding the same device
			// keeps the list and uses its last, newest entry's time instead.
			if (this.device == null || device.getDeviceId() != this.device.getDeviceId()) {
				msgList.clear();
				if (msgAdapter != null) {
					msgAdapter.notifyDataSetChanged();
				}
			} else {
				int len = msgList.size();
				if (len > 0) {
					latestTime1 = msgList.get(len - 1).getTime();
				}
			}

			this.device = device;

			// Device type 11 shows the member-settings button and type 10 hides it; other types
			// leave its visibility unchanged.
			if(this.device.getDeviceType() == 11)
			{
				pageView.findViewById(R.id.to_member_setting).setVisibility(View.VISIBLE);
			}
			if(this.device.getDeviceType() == 10)
			{
				pageView.findViewById(R.id.to_member_setting).setVisibility(View.GONE);
			}

			// show device name in title
			titleView.setText(this.device.getDeviceName());

			// show online status
			if (this.device.getIsOnline() == 1 || this.device.getLastLoginTime() == 0) {
				// The last-login line is hidden for online devices and for a login time of 0.
				lastLoginView.setVisibility(View.GONE);
			} else {
				String formatLastLoginTime = TimeFormatter.formatTimeAgo(activity, this.device.getLastLoginTime());
				lastLoginView.setText(activity.getString(R.string.last_login, formatLastLoginTime));
				lastLoginView.setVisibility(View.VISIBLE);
			}

			// read the latest 10 messages with the specific device
			DBHelper.getInstance(activity).getDaoSession().clear();
			// The DAO session cache is cleared first so the query below returns rows as now stored
			// rather than cached entities.
			List<Msg> msgs = DBHelper
					.getInstance(activity)
					.getDaoSession()
					.getMsgDao()
					.queryRawCreate("where friend_id = ? or device_id = ? ORDER BY time DESC LIMIT 10",
							this.device.getDeviceId(), this.device.getDeviceId()).list();

			if (msgs != null && msgs.size() > 0) {
				// msgList is replaced by a new list here, so anything holding the old reference
				// sees stale data; an empty result leaves the previous list in place.
				msgList = msgHelper.toMsgBeanList(msgs);
				Collections.sort(msgList, new TimeComparator());
				msgAdapter.notifyDataSetChanged();
				// The list is sorted oldest first, so the last index is the newest message.
				msgListView.setSelection(msgList.size() == 0 ? 0 : msgList.size() - 1);
			}

			// The first time into the page, automatically load data
			showLoadingAndFetch(0, latestTime1, this.device.getDeviceId());

			// Configuration is loaded after the fetch starts and before the option visibility is
			// refreshed, which depends on it.
			loadDeviceConfig();
			refreshOptionVisibility();
			
			if(this.device instanceof Locator && ((Locator)this.device).getIsDnd() == 1)
			{
				// Only Locator devices with isDnd equal to 1 show the do-not-disturb tip.
				dndTipView.setVisibility(View.VISIBLE);
			}else
			{
				dndTipView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private SessionManager voicePlayer;
	/**
	 * Static, so the largest proximity reading seen is kept across pages and binds and is never
	 * reset.
	 */
	private static float maxSensorValue = 0;

	/**
	 * Sets pageState to 2, ends playback, stops sensor events and restores the normal audio mode.
	 */
	public void stopSensorListening() {
		try {
			pageState = 2;
			voicePlayer.finish();
			sensorManager.unregisterListener(this);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Treats the largest reading seen so far as far away. A reading at that maximum selects
		// normal mode, and anything below selects in-call mode. For example, readings 5 then 0
		// give normal, then in-call.
		float value = event.values[0];
		try {
			if (value > maxSensorValue) {
				maxSensorValue = value;
			}
			if (value >= maxSensorValue) {
				audioManager.setMode(AudioManager.MODE_NORMAL);

			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 更新当前选定设备的状态
	 * 
	 * @param device
	 */
	public void updateDeviceStatus(Device device) {
		// Replaces the bound device and refreshes only the last-login line, and only for devices
		// whose type is neither 10 nor 11.
		try {
			this.device = device;
			if (this.device != null && this.device.getDeviceType() != 10 && this.device.getDeviceType() != 11) {
				if (this.device.getIsOnline() == 1) {
					lastLoginView.setVisibility(View.GONE);
				} else {
					lastLoginView.setText(activity.getString(R.string.last_login,
							TimeFormatter.formatTimeAgo(activity, this.device.getLastLoginTime())));
					lastLoginView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the shared pageState to 3; nothing else is released here.
	 */
	public void markDestroyed() {
		pageState = 3;
	}

	/**
	 * Merges a successful older-history response at the front of the list. The list is passed
	 * through removeDuplicates and re-sorted, the rows are saved with insert-or-replace, and the
	 * view scrolls to the top.
	 */
	public void prependHistory() {
		try {
			if (getResponse != null && getResponse.isSuccess()) {
				final List<MsgBean> olderMsgs = getResponse.getMessages();
				msgList.addAll(0, olderMsgs);
				msgList = BitmapLoader.removeDuplicates(msgList);
				Collections.sort(msgList, new TimeComparator());
				DBHelper.getInstance(activity).insertOrReplaceInTx(msgHelper.toMsgList(olderMsgs), Msg.class);
				msgAdapter.notifyDataSetChanged();
				msgListView.setSelection(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the thread that constructs the page. Every message re-renders the list, so
	 * bindBubble picks up the player's new state for each voice row.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msgAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Orders messages by ascending time, so index 0 is the oldest; a null time throws from
	 * compareTo.
	 */
	class TimeComparator implements Comparator {
		public int compareByTime(MsgBean option1, MsgBean option2) {
			return option1.getTime().compareTo(option2.getTime());
		}

		@Override
		public int compare(Object option1, Object option2) {
			return compareByTime((MsgBean) option1, (MsgBean) option2);
		}
	}

	
	
	/**
	 * 追加新拉取的消息，并更新已送达回执
	 */
	public void appendHistory() {
		try {
			if (getResponse != null && getResponse.isSuccess()) {
				List<MsgBean> newMsgs = getResponse.getMessages();
				// Newly fetched messages start unread, which shows the new-message dot on voice
				// rows from the device.
				for (MsgBean item : newMsgs) {
					item.setIsRead(0);
				}
				msgList.addAll(newMsgs);
				msgList = BitmapLoader.removeDuplicates(msgList);
				
				// Each reported id marks the matching list entry and its tb_msg row with status 3,
				// the receipt mark.
				if (getResponse.getReports()!=null) {
					for (String id : getResponse.getReports()) {
						
						for (MsgBean item : msgList) {
							if (item.getId().equals(id)) {
								item.setStatus(3);
								Msg msg1 = DBHelper.getInstance(activity).first(Msg.class, "WHERE id = ?", id);
								msg1.setStatus(3);
								DBHelper.getInstance(activity).getDaoSession().getMsgDao().update(msg1);
							}
						}
					}
				}
				
				Collections.sort(msgList, new TimeComparator());
				// New rows use a plain insert, unlike the insert-or-replace used for older history
				// and send results.
				DBHelper.getInstance(activity).insertInTx(msgHelper.toMsgList(newMsgs), Msg.class);
				msgAdapter.notifyDataSetChanged();
				msgListView.setSelection(msgList.size() == 0 ? 0 : msgList.size() - 1);
			} else {
				// A failed response shows its own message as a toast; when getResponse is null,
				// the exception is caught and only printed.
				Toast.makeText(activity, getResponse.getMessage(activity), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 载入历史信息
	 */
	public void loadOlderMessages() {
		try {
			if (msgList.size() > 0) {

				// After sorting, index 0 is the oldest loaded message; its time bounds the next
				// page of ten older rows from the database.
				Collections.sort(msgList, new TimeComparator());
				long maxTime = msgList.get(0).getTime();
				List<Msg> msgs = DBHelper
						.getInstance(activity)
						.getDaoSession()
						.getMsgDao()
						.queryRawCreate("where (friend_id = ? or device_id = ?) and time < ? ORDER BY time DESC LIMIT 10",
								device.getDeviceId(), device.getDeviceId(), maxTime).list();

				if (msgs != null && msgs.size() > 0) {
					List<MsgBean> olderMsgs = msgHelper.toMsgBeanList(msgs);
					msgList.addAll(olderMsgs);
					msgList = BitmapLoader.removeDuplicates(msgList);
					Collections.sort(msgList, new TimeComparator());
					msgAdapter.notifyDataSetChanged();
					msgListView.setSelection(0);
				} else {
					// When the database has nothing older, a server fetch in mode 1 is started
					// with that oldest time.
					showLoadingAndFetch(1, maxTime, device.getDeviceId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新列表
	 */
	@Override
	public void onRefresh(final RefreshableView view) {
		// Pull-to-refresh pages in older history.
		loadOlderMessages();
	}

	// bind bubble button
	public void bindBubble(final int position, final MsgBean bean, MsgViewHolder holder, boolean autoPlay) {
		try {

			// dId is the sender id, and the left or right bubble views are chosen by comparing it
			// with the bound device, as in getView.
			int dId = bean.getDeviceId();
			final String id = bean.getId();

			if (device.getDeviceId() == dId) {
				// Player state 2 swaps the wave image for the spinner on whichever side owns the
				// message.
				if (voicePlayer.stateMap.containsKey(id) && voicePlayer.stateMap.get(id) == 2) {
					holder.audioProgress.setVisibility(View.VISIBLE);
					holder.bubbleWave.setVisibility(View.GONE);
				} else {
					holder.audioProgress.setVisibility(View.GONE);
					holder.bubbleWave.setVisibility(View.VISIBLE);
				}
			} else {
				if (voicePlayer.stateMap.containsKey(id) && voicePlayer.stateMap.get(id) == 2) {
					holder.rightAudioProgress.setVisibility(View.VISIBLE);
					holder.rightBubbleWave.setVisibility(View.GONE);
				} else {
					holder.rightAudioProgress.setVisibility(View.GONE);
					holder.rightBubbleWave.setVisibility(View.VISIBLE);
				}
			}

			// 根据播放状态更新气泡
			if (voicePlayer.stateMap.containsKey(id)) {
				// Playback states come from the shared player: 2 shows the loading spinner, 4
				// means finished, 6 is reset to the idle bubble, and 7 animates the bubble using
				// animationFrames as a frame index.
				switch (voicePlayer.stateMap.get(id)) {
				case 4: {
					if (device.getDeviceId() == dId) {
						holder.bubbleWave.setImageResource(R.drawable.ic_bubble_normal);
					} else {
						holder.rightBubbleWave.setImageResource(R.drawable.right_ic_bubble_normal);
					}
					msgAdapter.notifyDataSetChanged();
					voicePlayer.stateMap.remove(id);
					if (autoPlay) {
						// After a device message finishes, the next message from the device whose
						// isRead is not null and not 1 is found and played. For example, if
						// position 3 finishes and position 5 is the next unread one, position 5 is
						// marked read in memory and in the database, then started.
						int i = position + 1;
						while (i < msgList.size()) {
							if (msgList.get(i).getDeviceId() == device.getDeviceId() && msgList.get(i).getIsRead() != null
									&& msgList.get(i).getIsRead() != 1) {
								break;
							} else {
								i++;
							}
						}
						// If no later unread message exists, playback stops after this one.
						if (i < msgList.size()) {
							msgList.get(i).setIsRead(1);
							Msg msg = DBHelper.getInstance(activity).first(Msg.class, "WHERE id = ?",
									msgList.get(i).getId());
							if (msg != null) {
								msg.setIsRead(1);
								DBHelper.getInstance(activity).getDaoSession().getMsgDao().update(msg);
							}
							voicePlayer.startRequest(msgList.get(i).getId(), msgList.get(i).getVoiceFile(), uiHandler);
						}
					}
				}
					break;
				case 6:
					if (device.getDeviceId() == dId) {
						holder.bubbleWave.setImageResource(R.drawable.ic_bubble_normal);
					} else {
						holder.rightBubbleWave.setImageResource(R.drawable.right_ic_bubble_normal);
					}
					msgAdapter.notifyDataSetChanged();

					break;
				case 7: {
					// The frame number indexes the three-element drawable arrays, so only values 0
					// to 2 select a frame; any other value throws and is caught.
					if (voicePlayer.animationFrames.containsKey(bean.getId())) {
						int progress = voicePlayer.animationFrames.get(bean.getId());
						if (device.getDeviceId() == dId) {
							holder.bubbleWave.setImageResource(bubbleDrawables[progress]);
						} else {
							holder.rightBubbleWave.setImageResource(rightBubbleDrawables[progress]);
						}
					}
				}
					break;
				default:
					break;
				}
			} else {
				if (device.getDeviceId() == dId) {
					holder.bubbleWave.setImageResource(R.drawable.ic_bubble_normal);
				} else {
					holder.rightBubbleWave.setImageResource(R.drawable.right_ic_bubble_normal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives finished recordings from the AudioRecorderButton and sends them as voice messages,
	 * type 3.
	 */
	class VoiceRecordListener implements EventListener {
		/**
		 * 录音结束的调用
		 */
		@Override
		public void onEvent(String filePath, int seconds) {
			try {
				// A recording is sent only when seconds equals 1, the SD card is mounted and the
				// file exists as a regular file; the duration then goes out as 0.
				if (seconds == 1 && AppUtils.isSdCardMounted()) {
					File voiceFile = new File(filePath);
					if (voiceFile.exists() && voiceFile.isFile()) {
						sendMessage(3, null, voiceFile, null, null, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEventRange(String filePath, int range, int voiceTime) {
			try {
				// Same checks keyed on range, but this path passes the recorder's duration so the
				// bubble shows it.
				if (range == 1 && AppUtils.isSdCardMounted()) {
					File voiceFile = new File(filePath);
					if (voiceFile.exists() && voiceFile.isFile()) {
						sendMessageWithVoiceTime(3, null, voiceFile, null, null, null, voiceTime);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 向服务器发送消息
	 */
	private void sendMessage(final int type, final File imageFile, final File voiceFile, final String html,
			final String text, final Integer resendIndexNullable) {
		// Sends with a voice time of 0, which getView leaves without a duration label.
		try {
			sendMessageWithVoiceTime(type, imageFile, voiceFile, html, text, resendIndexNullable, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void sendMessageWithVoiceTime(final int type, final File imageFile, final File voiceFile,
			final String html, final String text, final Integer resendIndexNullable, final int voiceTime) {
		try {

			// removed originally added data
			if (resendIndexNullable != null) {
				// When resending, the old row is deleted from tb_msg by its id and removed from
				// msgList before the new placeholder is added.
				DBHelper.getInstance(activity).getDaoSession().getMsgDao()
						.deleteByKey(msgList.get(resendIndexNullable).getId());
				msgList.remove(msgList.get(resendIndexNullable.intValue()));
				msgAdapter.notifyDataSetChanged();
			}

			// The placeholder is from the user to the bound device, with status 0 so its row shows
			// the spinner.
			final MsgBean bean = new MsgBean();
			bean.setDeviceId(ToroApplication.userContext.getUserId());
			bean.setFriendId(device.getDeviceId());
			// Its id is the current time in milliseconds; handleSendResult removes it by index,
			// not by this id.
			bean.setId(String.valueOf(System.currentTimeMillis()));
			bean.setType(type);
			bean.setMsg(text);
			bean.setVoiceTime(voiceTime);
			if (imageFile != null) {
				bean.setPhoto(imageFile.getAbsolutePath());
			}
			if (voiceFile != null) {
				bean.setVoiceFile(voiceFile.getAbsolutePath());
			}
			bean.setTime(System.currentTimeMillis());
			bean.setStatus(0);

			msgList.add(bean);
			msgAdapter.notifyDataSetChanged();
			msgListView.setSelection(msgList.size() - 1);
			// Computed after appending, so index size-2 is the message just before the
			// placeholder; with only the placeholder in the list it is 0.
			final long previousTime = msgList.size() > 1 ? msgList.get(msgList.size() - 2).getTime() : 0;
			final int placeholderIndex = msgList.size() - 1;

			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// The previous message's time was taken on the UI thread right after the
						// placeholder bean was appended, so it is the newest message before this
						// send; with only the placeholder in the list the server gets 0.
						long time = previousTime;
						// The file sent is the image for type 2 and the voice file otherwise, and
						// the body is the text for type 1 and html otherwise.
						File filePath = type == 2 ? imageFile : voiceFile;
						String bodyContent = type == 1 ? text : html;
						sendResponse = ApiRequests.sendMessage(ToroApplication.userContext.getProfile(),
								device.getDeviceId(), filePath, bodyContent, time, voiceTime);
						Message msg = new Message();
						msg.what = 2;
						// arg1 is the placeholder's index when the send started; handleSendResult
						// removes the row at this index.
						msg.arg1 = placeholderIndex;
						activity.messageHandler.sendMessage(msg);
					} catch (ApiException e) {
						e.printStackTrace();
						sendResponse = null;
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = placeholderIndex;
						activity.messageHandler.sendMessage(msg);
					}
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the last decoded bitmap; when decoding throws OutOfMemoryError, the field keeps its
	 * previous value and that value is returned.
	 */
	Bitmap decodedBitmap;
	/**
	 * Target height in pixels that decodeSampledBitmap scales toward.
	 */
	int maxImageSize = 800;

	/**
	 * Chooses a power-free sample size from the height alone by rounding the height divided by
	 * 800. For example, 3000 gives 3 with a remainder of 600, and 600/800 ≥ 0.5 makes it 4. A
	 * height of 300 gives 0, which is raised to 1.
	 */
	private Bitmap decodeSampledBitmap(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// read the image bounds first so the sample size is based on the real height
		BitmapFactory.decodeFile(imagePath, options);
		final float h = options.outHeight;
		int scale = (int) (h / maxImageSize);
		float fl = (h % maxImageSize);
		if (fl / maxImageSize >= 0.5) {
			scale++;
		}
		options.inSampleSize = scale > 0 ? scale : 1;
		options.inJustDecodeBounds = false;
		try {
			decodedBitmap = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return decodedBitmap;		
	}
	
	/**
	 * 显示或隐藏软键盘
	 * 
	 * @param show
	 */
	private void toggleKeyboard(final boolean show) {
		try {
			// Runs 50 ms later on the calling thread's looper. Showing uses toggleSoftInput, and
			// hiding uses the edit field's window token.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);

					if (show) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); // 强制隐藏键盘
					}
				}
			}, 50);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	View sendMsgView = null;
	EditText inputEdit = null;
	Button sendButton = null;
	Button sendImageButton = null;
	boolean pendingSend = false;

	View photoScaleOutView;
	/**
	 * 初始化底部发送消息的按钮
	 */
	private void initInputBar() {
		try {
			// The decor view hosts the photo preview overlay so it covers the whole window, not
			// just this page.
			ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();

			sendMsgView = LayoutInflater.from(activity).inflate(R.layout.send_msg, null);

			inputEdit = pageView.findViewById(R.id.msg);

			// Stops the keyboard from opening a full-screen extract editor in landscape.
			inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			textSendView = pageView.findViewById(R.id.sendTextView);
			voiceSendView = pageView.findViewById(R.id.sendVoiceView);
			textAndVoiceView = pageView.findViewById(R.id.sendTextAndVoiceView);
			toTextButtonView = pageView.findViewById(R.id.toSendTextView);
			toVoiceButtonView = pageView.findViewById(R.id.toSendVoiceView);

			pageView.findViewById(R.id.toSendVoiceView).setOnClickListener(this);
			pageView.findViewById(R.id.toSendTextView).setOnClickListener(this);
			inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			sendButton = pageView.findViewById(R.id.send);
			sendButton.setVisibility(View.GONE);

			sendImageButton = pageView.findViewById(R.id.sendImage);
			sendImageButton.setOnClickListener(this);
			sendButton.setOnClickListener(this);
			parent.addView(photoScaleOutView);
			((AudioRecorderButton) pageView.findViewById(R.id.voice)).setAudioRecorderListener(new VoiceRecordListener());
			// Swaps the send and image buttons as text appears or disappears.
			inputEdit.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private boolean ready = true;
				@Override
				public void afterTextChanged(Editable arg0) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
					temp = s;
				}

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
					// 判断是否有文字
					if (s.length() > 0) {
						// Any text shows the send button and hides the image button; empty text
						// restores the image button only when images are enabled.
						sendButton.setVisibility(View.VISIBLE);
						sendImageButton.setVisibility(View.GONE);
					} else {
						sendButton.setVisibility(View.GONE);
						sendImageButton.setVisibility(imageEnabled ? View.VISIBLE : View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Routes clicks from the page, the preview overlay and the photo chooser by view id.
			switch (v.getId()) {
			case R.id.scaleOutView:
				hideScaleOut();
				break;
			case R.id.msg_back:
				if (backMode == 0) {
				}
				activity.finish();
				break;
			case R.id.choose_back:
				hideChooseHeader();
				break;
			case R.id.tv_edit:
				// Entering edit mode clears earlier selections; leaving it also unchecks
				// select-all, whose listener empties the set.
				if (!editMode) {
					selectedIds.clear();
					editView.setText(activity.getString(R.string.finish_ok));
					bottomBar.setVisibility(View.VISIBLE);
					editMode = true;
				} else {
					editView.setText(activity.getString(R.string.button_edit));
					bottomBar.setVisibility(View.GONE);
					editMode = false;
					allSelected = false;
					selectAllBox.setChecked(false);
				}
				msgAdapter.notifyDataSetChanged();
				break;
			case R.id.tv_delete:
				// Each selected id is deleted from tb_msg and from msgList, and the list is
				// redrawn once after all deletions.
				if (selectedIds.size() > 0) {
					Iterator iter = selectedIds.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Object key = entry.getKey();
						DBHelper.getInstance(activity)
								.getDatabase()
								.delete("tb_msg", "id = ?",
										new String[] { "" + key });
						for (int i = 0; i < msgList.size(); i++) {
							if (msgList.get(i).getId().equals("" + key)) {
								msgList.remove(i);
							}
						}
					}
					msgAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.camera:
				hideChooseHeader();
				startCamera();
				break;
			case R.id.photo:
				hideChooseHeader();
				openGallery();
				break;
			case R.id.to_member_setting:
				// Passes the bound device to MemberSettingActivity inside a Bundle stored under
				// the "device" extra.
				Intent intent = new Intent(activity,MemberSettingActivity.class);
				Bundle bundle = new Bundle();				
				bundle.putSerializable("device", device);
				intent.putExtra("device", bundle);
				activity.startActivity(intent);
				break;
			case R.id.sendMsgLyt:
				inputEdit.setFocusable(true);
				break;
			case R.id.toSendTextView:
				textSendView.setVisibility(View.VISIBLE);
				voiceSendView.setVisibility(View.GONE);
				break;
			case R.id.toSendVoiceView:
				toggleKeyboard(false);
				textSendView.setVisibility(View.GONE);
				voiceSendView.setVisibility(View.VISIBLE);
				break;

			case R.id.send:
				// Text passes three checks: XmlCharValidator on the trimmed text, a limit of 140
				// characters, and for Locator devices the isValidText pattern. Each failure shows
				// a toast and nothing is sent.
				boolean canBeSent = XmlCharValidator.containsValidChar(inputEdit.getText().toString().trim());
				if (!canBeSent) {
					Toast.makeText(activity, R.string.message_characters, Toast.LENGTH_SHORT).show();
				} else {
					String msgContent = inputEdit.getText().toString().trim();
					if (msgContent.length() > 140) {
						Toast.makeText(activity, R.string.text_count_limit, Toast.LENGTH_SHORT).show();
					} else {
						// 校验文字
						if(device instanceof Locator)
						{
							if(!isValidText(msgContent))
							{
								Toast.makeText(activity, R.string.message_characters, Toast.LENGTH_SHORT).show();
								break;
							}
						}
						// The field is cleared before sending, and a message that is empty after
						// trimming is not sent.
						inputEdit.setText("");
						if (!msgContent.equals("")) {
							sendMessage(1, null, null, null, msgContent, null);
						}
						inputEdit.setFocusable(true);
					}
				}
				break;

			case R.id.sendImage:
				showChooseHeader();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The whole string must consist of Latin letters, digits, dots, whitespace, CJK characters
	 * U+4E00–U+9FA5, punctuation or curly quotes. The + means an empty string fails; for example,
	 * "ok!" passes and any emoji fails.
	 */
	private boolean isValidText(String text) {
		final String validCharsRegex = "^[A-Za-z\\d\\.\\s\\u4E00-\\u9FA5\\p{P}\u2018\u2019\u201c\u201d]+$";
		return Pattern.compile(validCharsRegex).matcher(text).matches();		
	}
	
	private String photoFileName;

	/**
	 * 调用相机
	 */
	private void startCamera() {
		try {
			// A random .jpg name is used as the camera's output file; the result arrives in the
			// activity under request code 1001.
			photoFileName = UUID.randomUUID().toString() + ".jpg";
			// 调用系统相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils.getPhotoFile(photoFileName))));
			activity.startActivityForResult(intent, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Gallery picks return to the activity under request code 1000.
			activity.startActivityForResult(intent, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View chooseHeaderView = null;
	View chooseBottomView = null;

	private void showChooseHeader() {
		try {
			// The chooser is inflated and added to the decor view once, on first use, and later
			// only shown or hidden.
			if (chooseHeaderView == null) {
				chooseHeaderView = LayoutInflater.from(activity).inflate(R.layout.header_choose_view, null);
				chooseBottomView = chooseHeaderView.findViewById(R.id.chooseheader_bottom_view);
				((ViewGroup) activity.getWindow().getDecorView()).addView(chooseHeaderView);
				chooseHeaderView.findViewById(R.id.choose_bgView).setOnClickListener(this);
				chooseHeaderView.findViewById(R.id.choose_back).setOnClickListener(this);
				chooseHeaderView.findViewById(R.id.camera).setOnClickListener(this);
				chooseHeaderView.findViewById(R.id.photo).setOnClickListener(this);
			}
			// Clears any animation left on the bottom panel before showing it again.
			chooseBottomView.clearAnimation();
			chooseHeaderView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideChooseHeader() {
		try {
			// Hides the chooser only when the slide-down animation ends; showChooseHeader must
			// have run first, otherwise chooseBottomView is null.
			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.from_top_to_bottom);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					chooseHeaderView.setVisibility(View.GONE);
				}
			});
			chooseBottomView.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	View textSendView;
	View voiceSendView;
	View textAndVoiceView;
	View toVoiceButtonView;
	View toTextButtonView;


	private Bitmap pickedBitmap = null;
	
	public void hideScaleOut(){
		photoScaleOutView.setVisibility(View.GONE);
	}

	/**
	 * 选择本地图片
	 * 
	 * @param data
	 */
	public void handleGalleryResult(Intent data) {
		try {
			// A null data Uri does nothing. Otherwise a new random name is chosen and the file
			// path is read from the media DATA column when available.
			Uri originalUri = data.getData();
			if (originalUri != null) {
				pendingImagePath = UUID.randomUUID().toString() + ".jpg";
				String[] proj = new String[] { MediaStore.Images.Media.DATA };
				String imgPath = null;
				try {
					Cursor cursor = activity.managedQuery(originalUri, proj, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (column_index >= 0) {
							imgPath = cursor.getString(column_index);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (imgPath != null) {
					// Decoding is bounded to 720 by 1280, from the file path when found or
					// straight from the Uri otherwise.
					pickedBitmap = AppUtils.decodeSampledBitmap(activity, imgPath, 720, 1280);
				} else {
					pickedBitmap = AppUtils.decodeSampledBitmap(activity, originalUri, 720, 1280);
				}
				// pendingImagePath is replaced by whatever saveBitmap returns, and that path is
				// what gets sent as the image.
				pendingImagePath = AppUtils.saveBitmap(pickedBitmap, pendingImagePath);

				sendMessage(2, new File(pendingImagePath), null, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理拍照结果并发送图片
	 * 
	 * @param data
	 */
	public void handleCameraResult(Intent data) {
		try {
			String photoPath = AppUtils.photoPath;
			// Reads the capture path from AppUtils.photoPath; a null path does nothing.
			if (photoPath != null) {
				Bitmap bitmap = decodeSampledBitmap(photoPath);

				if (bitmap != null) {
					pickedBitmap = decodeSampledBitmap(photoPath);

					if (AppUtils.isSdCardMounted()) {
						// On top of the height-based sampling, images wider than 720 or taller
						// than 1280 are decoded again within those bounds.
						if (pickedBitmap.getWidth() > 720
								|| pickedBitmap.getHeight() > 1280) {
							pickedBitmap = AppUtils.decodeSampledBitmap(activity, photoPath, 720, 1280);
						}
						// 判断手机类型
						if (Build.BRAND.toLowerCase().indexOf("samsung") != -1) {
							// On devices whose brand contains "samsung", the image is rotated by
							// 90 degrees before saving.
							pickedBitmap = AppUtils.rotateBitmap(pickedBitmap, 90);
						}
						pendingImagePath = AppUtils.saveBitmap(pickedBitmap, UUID.randomUUID().toString() + ".jpg");
						sendMessage(2, new File(pendingImagePath), null, null, null, null);

						// After the resized copy is saved and sent, the original capture file is
						// deleted.
						File photo = new File(photoPath);
						if (photo.exists())
							photo.delete();
					}
					// The shared capture path is cleared so the same photo is not handled twice;
					// this is skipped when decoding returns null.
					photoPath = null;
					AppUtils.photoPath = photoPath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开地图页面 显示某条msg的位置信息
	 * 
	 * @param bean
	 * 
	 */
	public void openLocation(MsgBean bean) {
		// Opens ShareLocationActivity with the message's coordinates and time; it expects
		// getoLonlat to be non-null, which the pin views ensure by showing only then.
		Intent intent = new Intent(activity, ShareLocationActivity.class);
		LocationMsg locationMsg = new LocationMsg();
		locationMsg.latitude = bean.getoLonlat().getLat();
		locationMsg.longitude = bean.getoLonlat().getLon();
		locationMsg.time = bean.getTime();
		// For type 0 events the device id is the first comma-separated part of the friend field;
		// for example, "123,1" gives 123. Other types use the friend id.
		if (bean.getType() == 0) {
			locationMsg.deviceId = Integer.valueOf(bean.getFriend().split(",")[0]);
		} else {
			locationMsg.deviceId = bean.getFriendId();
		}
		intent.putExtra("msg", locationMsg);
		activity.startActivity(intent);
	}

	/**
	 * 切换当前消息界面到另一个设备
	 * 
	 * @param device
	 */
	public void switchDevice(Device device) {
		try {
			// Same list reset and local reload as bindDevice, without the title, configuration or
			// server fetch.
			long latestTime = DBHelper
					.getInstance(activity)
					.queryByOneResult("SELECT max(time) FROM tb_msg WHERE device_id = ? or friend_id = ?",
							device.getDeviceId(), device.getDeviceId());

			if (this.device == null || device.getDeviceId() != this.device.getDeviceId()) {
				msgList.clear();
				if (msgAdapter != null) {
					msgAdapter.notifyDataSetChanged();
				}
			} else {
				int len = msgList.size();
				if (len > 0) {
					latestTime = msgList.get(len - 1).getTime();
				}
			}
			this.device = device;
			// read the latest 10 messages with the specific device
			DBHelper.getInstance(activity).getDaoSession().clear();
			List<Msg> msgs = DBHelper
					.getInstance(activity)
					.getDaoSession()
					.getMsgDao()
					.queryRawCreate("where friend_id = ? or device_id = ? ORDER BY time DESC LIMIT 10",
							this.device.getDeviceId(), this.device.getDeviceId()).list();
			if (msgs != null && msgs.size() > 0) {
				msgList = msgHelper.toMsgBeanList(msgs);
				Collections.sort(msgList, new TimeComparator());
				if (msgAdapter != null) {
					msgAdapter.notifyDataSetChanged();
				}
				
				msgListView.setSelection(msgList.size() == 0 ? 0 : msgList.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 展示loading页面 并请求获取消息记录
	 */
	public void showLoadingAndFetch(int flag, long time, int deviceId) {
		try {
			// Shows the loading bar and starts a fetch. fetchMessages receives the app version
			// code as its third argument, and the request itself reads the id from the bound
			// device.
			int versionCode = AppUtils.getVersionCode(activity);
			loadingBar.setVisibility(View.VISIBLE);
			fetchMessages(flag, time, versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param type
	 *            type is the type of fetching mode
	 */
	private synchronized void fetchMessages(final int type, final long latestTime, final int deviceId) {
		// Each call starts a new thread, so overlapping fetches can finish in any order and the
		// last one written wins getResponse.
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						getResponse = ApiRequests.getMessages(ToroApplication.userContext.getProfile(), device
								.getDeviceId(), type, latestTime);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						// The handler is told in every case, with the fetch mode as the message's
						// what value, so the UI side runs even when the request threw.
						activity.messageHandler.sendEmptyMessage(type);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理发消息后返回的内容
	 */
	public void handleSendResult(int resendIndex) {
		// On success, server copies not already in the list replace the placeholder at
		// resendIndex, and the list is saved, sorted and scrolled to the bottom. On failure, the
		// placeholder is marked status 2 and saved so it can be resent.
		try {
			if (sendResponse != null && sendResponse.isSuccess()) {
				List<MsgBean> messages2 = sendResponse.getMessages();
				// Server messages whose id already exists in msgList are dropped so the same
				// message is not added twice.
				Iterator<MsgBean> iterator = messages2.iterator();
				while (iterator.hasNext()) {
					String id = iterator.next().getId();
					for (MsgBean item : msgList) {
						if (id != null && id.equals(item.getId())) {
							iterator.remove();
						}
					}
				}
				if (messages2 != null && messages2.size() != 0) {
					MsgBean bean = messages2.get(messages2.size() - 1);
					// Removal is by index, so the placeholder must still be at the index captured
					// when the send started.
					msgList.remove(resendIndex);
					msgList.addAll(messages2);
					DBHelper.getInstance(activity).insertOrReplaceInTx(msgHelper.toMsgList(messages2), Msg.class);
					Collections.sort(msgList, new TimeComparator());
					msgAdapter.notifyDataSetChanged();
					msgListView.setSelection(msgList.size() == 0 ? 0 : msgList.size() - 1);
					String tempName = bean.getPhoto();
					if (bean.getType() == 2) {
						// The server's file name is the part after the last slash; for example,
						// "a/b/c123.jpg" gives "c123.jpg". The local copy is renamed to it, or
						// re-saved under it from a decode when the copy is gone.
						String photoNmae = tempName.substring(tempName.lastIndexOf("/") + 1, tempName.length());
						File tempPhoto = new File(ToroApplication.photoDir + pendingImagePath);
						if (tempPhoto.exists()) {
							tempPhoto.renameTo(new File(ToroApplication.photoDir + photoNmae));
						} else {
							AppUtils.saveBitmap(decodeSampledBitmap(tempName), photoNmae);
						}
					}
				}
			} else {
				// The failed placeholder is saved with insert-or-replace, so it stays in tb_msg
				// with its resend button after the page is reloaded.
				msgList.get(resendIndex).setStatus(2);
				List<MsgBean> olderMsgs = new ArrayList<MsgBean>();
				olderMsgs.add(msgList.get(resendIndex));
				DBHelper.getInstance(activity).insertOrReplaceInTx(msgHelper.toMsgList(olderMsgs), Msg.class);
				msgAdapter.notifyDataSetChanged();
				msgListView.setSelection(msgList.size() == 0 ? 0 : msgList.size() - 1);
				Toast.makeText(
						activity,
						sendResponse == null ? activity.getString(R.string.reg_net_error) : sendResponse
								.getMessage(activity), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PreferenceStore downloadHelper;
}
