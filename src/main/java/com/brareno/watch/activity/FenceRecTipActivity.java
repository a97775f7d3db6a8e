/*
 * Lets the user choose how fence alerts are delivered (SMS, email or phone call), the interval
 * between alerts and how many are sent, and reports each choice as a broadcast with action
 * com.faimly.rec_alarm. onCreate fills the interval, count and title tables and then calls
 * initViews, which tags each row with its index, attaches listeners, writes the labels and fills
 * the three contact fields from intent extras or the stored profile. The selections passed in the
 * intent are then marked with check icons. Tapping a contact row broadcasts its current value, or
 * opens an add dialog when the field is empty; a long press opens an edit dialog. The extra "type"
 * tells the receiver what changed: 1 for delivery type, 2 for interval, 3 for maximum count.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FenceRecTipActivity extends BaseActivity implements View.OnLongClickListener{
	/**
	 * Interval choices in minutes, indexed like the interval rows; filled in onCreate before
	 * initViews reads them for the labels.
	 */
	private int spaceValues[] = new int[4];// 配置间距值
	/**
	 * Maximum alert counts, indexed like the count rows; filled in onCreate.
	 */
	private int maxValues[] = new int[5];  // 配置最大次数
	private TextView smsView;
	private TextView emailView;
	private TextView phoneView;
	/**
	 * Each icon list holds one check icon per row, added in the same order as the row tags, so a
	 * row's tag is also its icon's position.
	 */
	private ArrayList<ImageView> typeCheckIcons = new ArrayList<ImageView>();
	private ArrayList<ImageView> spaceCheckIcons = new ArrayList<ImageView>();
	private ArrayList<ImageView> maxCheckIcons = new ArrayList<ImageView>();
	/**
	 * Dialog titles indexed by contact type: 0 SMS, 1 email, 2 phone, matching the delivery row
	 * tags.
	 */
	private String titles[] = new String[3];
	/**
	 * Holds the last position passed to updateCheckIcons from any of the three groups, so it does
	 * not say which group it belongs to.
	 */
	private int selectIndex = 0;              // 记录当前选中开关
	/**
	 * Handles taps on the three delivery rows; the row tag (0 SMS, 1 email, 2 phone) selects which
	 * contact field is read and is sent as rec_type.
	 */
	class TypeClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				Intent recTypeIntent = new Intent();
				recTypeIntent.putExtra("type", 1);
				recTypeIntent.putExtra("rec_type", (Integer) v.getTag());
				switch((Integer)v.getTag()){
				case 0:{
					final String smsStr = smsView.getText().toString().trim();
					// An empty field opens the add dialog, which sends the broadcast itself once
					// valid input is confirmed; a filled field is sent at once, and sendRecAlarm
					// also moves the check icon.
					if ("".equals(smsStr) || smsStr == null) {
						showAddDialog(smsView, (Integer)v.getTag());
					}else {
						sendRecAlarm(recTypeIntent, smsStr, (Integer)v.getTag());
						return;
					}
				}
				break;
				case 1:{
					final String emailStr = emailView.getText().toString().trim();
					if ("".equals(emailStr)|| emailStr == null) {
						showAddDialog(emailView, (Integer)v.getTag());
					}else {
						sendRecAlarm(recTypeIntent, emailStr, (Integer)v.getTag());
						return;
					}
				}
				break;
				case 2:{
					final String phoneStr = phoneView.getText().toString().trim();
					if ("".equals(phoneStr) || phoneStr == null) {
						showAddDialog(phoneView, (Integer)v.getTag());
					}else {
						sendRecAlarm(recTypeIntent, phoneStr, (Integer)v.getTag());
						return;
					}
				}
				break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Handles taps on the four interval rows: moves the check icon and broadcasts the row index,
	 * not the minutes, so the 30-minute row sends rec_space 2.
	 */
	class SpaceClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				updateCheckIcons(spaceCheckIcons, (Integer) v.getTag());
				Intent recspaceIntent = new Intent();
				recspaceIntent.putExtra("type", 2);
				recspaceIntent.putExtra("rec_space", (Integer) v.getTag());
				recspaceIntent.setAction("com.faimly.rec_alarm");
				sendBroadcast(recspaceIntent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Handles taps on the five count rows the same way; the row showing 5 times sends rec_max 4.
	 */
	class MaxClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				updateCheckIcons(maxCheckIcons, (Integer) v.getTag());
				Intent recMaxIntent = new Intent();
				recMaxIntent.putExtra("type", 3);
				recMaxIntent.putExtra("rec_max", (Integer) v.getTag());
				recMaxIntent.setAction("com.faimly.rec_alarm");
				sendBroadcast(recMaxIntent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Wires every row and fills the contact fields; the tables and titles must already be filled
	 * by onCreate, since the labels and a possible add dialog read them.
	 */
	private void initViews(){
		try{
			View rec_type_view1 = findViewById(R.id.rec_type_view1);
			// Tags 0 to 2 are the contact type read by TypeClickListener, onLongClick and the
			// dialogs.
			rec_type_view1.setTag(0);
			View rec_type_view2 = findViewById(R.id.rec_type_view2);
			rec_type_view2.setTag(1);
			View rec_type_view3 = findViewById(R.id.rec_type_view3);
			rec_type_view3.setTag(2);
			rec_type_view1.setOnClickListener(new TypeClickListener());
			rec_type_view2.setOnClickListener(new TypeClickListener());
			rec_type_view3.setOnClickListener(new TypeClickListener());
			// Long presses on the delivery rows go to this activity's onLongClick, which opens the
			// edit dialog.
			rec_type_view1.setOnLongClickListener(this);
			rec_type_view2.setOnLongClickListener(this);
			rec_type_view3.setOnLongClickListener(this);
			int devType = getIntent().getExtras().getInt("deviceType");
			// For device types 4, 5 and 6 the SMS row and its divider are hidden; 8 is View.GONE.
			if (devType == 4 || devType == 5 || devType == 6) {
				rec_type_view1.setVisibility(8);
				findViewById(R.id.h_line).setVisibility(8);
			}
			// Order must match the row tags 0 to 2 so updateCheckIcons marks the tapped row.
			typeCheckIcons.add((ImageView)findViewById(R.id.rec_type_chcked1));
			typeCheckIcons.add((ImageView)findViewById(R.id.rec_type_chcked2));
			typeCheckIcons.add((ImageView)findViewById(R.id.rec_type_chcked3));
			View rec_space_view1 = findViewById(R.id.rec_space_view1);
			rec_space_view1.setTag(0);
			View rec_space_view2 = findViewById(R.id.rec_space_view2);
			rec_space_view2.setTag(1);
			View rec_space_view3 = findViewById(R.id.rec_space_view3);
			rec_space_view3.setTag(2);
			View rec_space_view4 = findViewById(R.id.rec_space_view4);
			rec_space_view4.setTag(3);
			rec_space_view1.setOnClickListener(new SpaceClickListener());
			rec_space_view2.setOnClickListener(new SpaceClickListener());
			rec_space_view3.setOnClickListener(new SpaceClickListener());
			rec_space_view4.setOnClickListener(new SpaceClickListener());
			spaceCheckIcons.add((ImageView)findViewById(R.id.rec_space_chcked1));
			spaceCheckIcons.add((ImageView)findViewById(R.id.rec_space_chcked2));
			spaceCheckIcons.add((ImageView)findViewById(R.id.rec_space_chcked3));
			spaceCheckIcons.add((ImageView)findViewById(R.id.rec_space_chcked4));
			View rec_max_view1 = findViewById(R.id.rec_max_view1);
			rec_max_view1.setTag(0);
			View rec_max_view2 = findViewById(R.id.rec_max_view2);
			rec_max_view2.setTag(1);
			View rec_max_view3 = findViewById(R.id.rec_max_view3);
			rec_max_view3.setTag(2);
			View rec_max_view4 = findViewById(R.id.rec_max_view4);
			rec_max_view4.setTag(3);
			View rec_max_view5 = findViewById(R.id.rec_max_view5);
			rec_max_view5.setTag(4);
			rec_max_view1.setOnClickListener(new MaxClickListener());
			rec_max_view2.setOnClickListener(new MaxClickListener());
			rec_max_view3.setOnClickListener(new MaxClickListener());
			rec_max_view4.setOnClickListener(new MaxClickListener());
			rec_max_view5.setOnClickListener(new MaxClickListener());
			maxCheckIcons.add((ImageView)findViewById(R.id.rec_max_chcked1));
			maxCheckIcons.add((ImageView)findViewById(R.id.rec_max_chcked2));
			maxCheckIcons.add((ImageView)findViewById(R.id.rec_max_chcked3));
			maxCheckIcons.add((ImageView)findViewById(R.id.rec_max_chcked4));
			maxCheckIcons.add((ImageView)findViewById(R.id.rec_max_chcked5));
			TextView rec_space_time1 = findViewById(R.id.rec_space_time1);
			TextView rec_space_time2 = findViewById(R.id.rec_space_time2);
			TextView rec_space_time3 = findViewById(R.id.rec_space_time3);
			TextView rec_space_time4 = findViewById(R.id.rec_space_time4);
			rec_space_time1.setText(spaceValues[0] + this.getString(R.string.date_min));
			rec_space_time2.setText(spaceValues[1] + this.getString(R.string.date_min));
			rec_space_time3.setText(spaceValues[2] + this.getString(R.string.date_min));
			// The last interval is shown in hours: 60 / 60 gives 1 followed by the hour suffix,
			// while the other three are shown in minutes.
			rec_space_time4.setText(spaceValues[3] / 60 + this.getString(R.string.date_hour));
			TextView rec_max_time1 = findViewById(R.id.rec_max_time1);
			TextView rec_max_time2 = findViewById(R.id.rec_max_time2);
			TextView rec_max_time3 = findViewById(R.id.rec_max_time3);
			TextView rec_max_time4 = findViewById(R.id.rec_max_time4);
			TextView rec_max_time5 = findViewById(R.id.rec_max_time5);
			rec_max_time1.setText(maxValues[0] + this.getString(R.string.fence_rec_count));
			rec_max_time2.setText(maxValues[1] + this.getString(R.string.fence_rec_count));
			rec_max_time3.setText(maxValues[2] + this.getString(R.string.fence_rec_count));
			rec_max_time4.setText(maxValues[3] + this.getString(R.string.fence_rec_count));
			rec_max_time5.setText(maxValues[4] + this.getString(R.string.fence_rec_count));
			// The stored profile supplies fallback contacts when the intent carries none.
			Device oldProfile = ToroApplication.userContext.getProfile();
			smsView = findViewById(R.id.fence_rec_sms);
			emailView = findViewById(R.id.fence_rec_email);
			phoneView = findViewById(R.id.fence_rec_phone);
			Bundle bundle = getIntent().getExtras();
			bundle.getInt("type");
			String sms = bundle.getString("by_sms");
			String email = bundle.getString("by_email");
			String phone = bundle.getString("by_call");
			// SMS and call fall back to the profile's mobile number, email to the profile's email,
			// whenever the matching extra is missing or empty.
			if ("".equals(sms) || sms == null) {
				smsView.setText(oldProfile.getMobile());
			}else {
				smsView.setText(sms);
			}
			if ("".equals(email) || email == null) {
				emailView.setText(oldProfile.getEmail());
			}else {
				emailView.setText(email);
			}
			if ("".equals(phone) || phone == null) {
				phoneView.setText(oldProfile.getMobile());
			}else {
				phoneView.setText(phone);
			}
			// If the SMS field is still empty after the fallback, the add dialog for SMS opens
			// straight away.
			if ("".equals(smsView.getText().toString()) || smsView.getText().toString() == null) {
				showAddDialog(smsView, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化当前开启项
	 */
	private void applySelections(int rec_type, int rec_space, int rec_max){
		try{
			// Each group is marked with its own index; selectIndex ends up holding rec_max because
			// that call runs last.
			updateCheckIcons(typeCheckIcons, rec_type);
			updateCheckIcons(spaceCheckIcons, rec_space);
			updateCheckIcons(maxCheckIcons, rec_max);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Shows only the icon at pos and hides the rest; a pos outside the list, such as 5 for the
	 * four interval icons, hides every icon.
	 */
	private void updateCheckIcons(ArrayList<ImageView> checkIcons, int pos){
		try{
			selectIndex = pos;
			for (int i = 0; i < checkIcons.size(); i++) {
				ImageView currentView = checkIcons.get(i);
				if (i == pos) {
					currentView.setVisibility(View.VISIBLE);
				}else{
					currentView.setVisibility(View.GONE);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks for a new contact of the given type; on a valid entry it writes the field, broadcasts
	 * it as the delivery choice and closes.
	 */
	private void showAddDialog(final TextView textView, final int index){
		try{
			final EditText editText = new EditText(this);
			// Only SMS and email get a hint; the phone type (2) shows an empty input.
			if (index == 0) {
				editText.setHint(R.string.sms_rec_number);
			}else if (index == 1) {
				editText.setHint(R.string.edit_email);
			}
			editText.setSingleLine(true);
			// index must be 0 to 2 to pick a title; any other value throws and is caught by the
			// outer handler, so no dialog appears.
			AlertDialog addDialog = new AlertDialog.Builder(this)
			.setTitle(titles[index])
			.setIcon(android.R.drawable.ic_dialog_dialer)
			.setView(editText)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String editContent = editText.getText().toString().trim();
					// Empty input shows a toast and keeps the dialog open for another try.
					if ("".equals(editContent) || editContent == null) {
						Toast.makeText(getBaseContext(), R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
						try{
							// Clearing the dialog's inherited mShowing flag makes the dismissal
							// that follows a button press do nothing, so the dialog stays on
							// screen.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					else{
						// Email (1) is checked with AppUtils.isEmailValid, SMS and phone (0 and 2)
						// with AppUtils.isPhoneValid; failing input keeps the dialog open and
						// shows a toast.
						if (index == 1) {
							if (!AppUtils.isEmailValid(editContent)) {
								try{
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								}catch(Exception e){
									e.printStackTrace();
								}
								Toast.makeText(getBaseContext(), R.string.edit_email_error, Toast.LENGTH_SHORT).show();
								return;
							}
						}else if (index == 0 || index == 2) {
							if (!AppUtils.isPhoneValid(editContent, 1)) {
								try{
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								}catch(Exception e){
									e.printStackTrace();
								}
								Toast.makeText(getBaseContext(), R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
								return;
							}
						}
						textView.setText(editContent);
						// The flag is set back to true so the dismiss call below actually closes
						// the dialog.
						try{
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						}catch(Exception e){
							e.printStackTrace();
						}
						// Builds the same type-1 extras as a row tap, so the receiver cannot tell
						// whether the value was typed or already stored.
						Intent recTypeIntent = new Intent();
						recTypeIntent.putExtra("type", 1);
						recTypeIntent.putExtra("rec_type", index);
						LogUtil.logError("ClickDialog = ", index + "");
						sendRecAlarm(recTypeIntent, editContent, index);
						dialog.dismiss();
					}
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				
				// Restores mShowing first; if an earlier invalid entry cleared it, dismiss would
				// otherwise leave the dialog open.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					}catch(Exception e){
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}).create();
			addDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Marks the delivery row at index, adds the contact as rec_value and broadcasts; callers must
	 * already have put "type" and "rec_type" on the intent.
	 */
	public void sendRecAlarm(Intent recTypeIntent, String value, int index){
		try{
			updateCheckIcons(typeCheckIcons, index);
			recTypeIntent.putExtra("rec_value", value);
			recTypeIntent.setAction("com.faimly.rec_alarm");
			// setPackage limits delivery of this broadcast to receivers in this app's own package.
			recTypeIntent.setPackage(getPackageName());
			sendBroadcast(recTypeIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as showAddDialog, but the input starts with the field's current text and the title
	 * gets the edit suffix; it opens from a long press on a delivery row.
	 */
	public void showEditDialog(final TextView textView, final int index){
		try{
			final EditText editText = new EditText(this);
			editText.setText(textView.getText().toString().trim());
			editText.setSingleLine(true);
			AlertDialog addDialog = new AlertDialog.Builder(this)
			.setTitle(titles[index] + getString(R.string.button_edit))
			.setIcon(android.R.drawable.ic_dialog_dialer)
			.setView(editText)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String editContent = editText.getText().toString().trim();
					if ("".equals(editContent) || editContent == null) {
						Toast.makeText(getBaseContext(), R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
						try{
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					else{
						if (index == 1) {
							if (!AppUtils.isEmailValid(editContent)) {
								try{
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
									// An invalid email here gets a long toast; the toast and
									// return sit inside the reflection block.
									Toast.makeText(getBaseContext(), R.string.edit_email_error, Toast.LENGTH_LONG).show();
									return;
								}catch(Exception e){
									e.printStackTrace();
									return;
								}
							}
						}else if (index == 0 || index == 2) {
							if (!AppUtils.isPhoneValid(editContent, 1)) {
								try{
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								}catch(Exception e){
									e.printStackTrace();
								}
								Toast.makeText(getBaseContext(), R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
								return;
							}
						}
						textView.setText(editContent);
						try{
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						}catch(Exception e){
							e.printStackTrace();
						}
						Intent recTypeIntent = new Intent();
						recTypeIntent.putExtra("type", 1);
						recTypeIntent.putExtra("rec_type", index);
						sendRecAlarm(recTypeIntent, editContent, index);
						dialog.dismiss();
					}
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					}catch(Exception e){
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}).create();
			addDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the tables and titles are filled before initViews, and the selections are
		// applied after it, once the icon lists are populated.
		try{
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.radius_rec_layout);
			spaceValues[0] = 5;    // 5分钟
			spaceValues[1] = 10;   // 10分钟
			spaceValues[2] = 30;   // 30分钟
			spaceValues[3] = 60;   // 60分钟
			maxValues[0] = 1;      // 1次
			maxValues[1] = 2;      // 2次
			maxValues[2] = 3;      // 3次
			maxValues[3] = 4;      // 4次
			maxValues[4] = 5;      // 5次
			titles[0] = this.getString(R.string.fence_rec_sms);
			titles[1] = this.getString(R.string.fence_rec_email);
			titles[2] = this.getString(R.string.fence_rec_phone);
			initViews();
			Bundle bundle = getIntent().getExtras();
			bundle.getInt("type", 0);
			// Missing indexes read as 0 from Bundle.getInt, so the first row of each group is
			// marked by default.
			int recType = bundle.getInt("rec_type_index");
			int recSpace = bundle.getInt("rec_space_index");
			int recMax = bundle.getInt("rec_max_index");
			applySelections(recType, recSpace, recMax);	
			findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					FenceRecTipActivity.this.finish();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Opens the edit dialog for the pressed delivery row; returning true consumes the long press
	 * so the normal click does not also fire.
	 */
	@Override
	public boolean onLongClick(View v) {
		try{
			final int tag = (Integer)v.getTag();
			switch(tag){
			case 0:
				showEditDialog(smsView, tag);
				break;
			case 1:
				showEditDialog(emailView, tag);
				break;
			case 2:
				showEditDialog(phoneView, tag);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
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
