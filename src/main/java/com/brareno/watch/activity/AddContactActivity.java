/*
 * Lets the user add one contact for a device: a name, a phone number, an SOS flag and an optional
 * cropped head photo. onCreate resolves the device from the "userid" extra and the existing
 * contacts from the "contacts" extra, then loads contact and SOS limits from the device
 * configuration. Saving validates and normalises input, rejects a number already in the list and
 * uploads on a worker thread. responseHandler gets the result on the main thread, closes the
 * progress dialog and finishes on success. A photo goes from the chooser overlay through camera
 * (1001) or gallery (1000) into the crop (2000), and the cropped bitmap is saved to photoPath for
 * upload.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.model.AddressListBean;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.view.SlideButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends BaseActivity {
	
	/**
	 * Built fresh on each save attempt. After a successful upload the handler copies the server's
	 * id, cid and photo onto it.
	 */
	private ContactBean contact;
	/**
	 * 文本款
	 */
	private EditText nameEdit;
	/**
	 * 电话
	 */
	private EditText numberEdit;
	
	private ImageView headIcon;
	
	private Device device=null;
	
	/**
	 * Sent as the contact key exactly as it is; nothing in this class assigns it, and bindViews
	 * hides the key view.
	 */
	private String key="";
	
	private View sosView=null;
	private SlideButton sosSwitch=null;
	/**
	 * Filled by loadKeyConfig with the configured key names, headed by a "not bound" entry when
	 * any keys exist.
	 */
	public ArrayList<String> keyList=new ArrayList<String>();
	private Bitmap headBitmap = null;
	/**
	 * Stays empty until onActivityResult saves a cropped bitmap; uploadContact builds its File
	 * from this path either way.
	 */
	private String photoPath = "";
	/**
	 * Created in showProgress just before the upload starts, and dismissed by responseHandler when
	 * the worker reports back.
	 */
	private ProgressDialog progressDialog3=null;
	//获取到返回数据
	Handler responseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			try {
				progressDialog3.dismiss();
				
				Object body = msg.obj;
				if(body != null && ((ContactResponse)body).getCid() != null && ((ContactResponse)body).getCid().intValue() != 0) {
					Toast.makeText(AddContactActivity.this, getString(R.string.msg_location_update_sucessed), Toast.LENGTH_SHORT).show();
					ContactResponse response = (ContactResponse)body;
					contact.setId(response.getId());
					contact.setCid(response.getCid());
					contact.setPhoto(response.getFace());
					
					// Removes the temporary photo file once the server has accepted the contact.
					AppUtils.deletePhotoFile();
					
					finish();
				} else {
					Toast.makeText(AddContactActivity.this, getString(R.string.add_contact_failed), Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private View chooseView = null;
	
	View chooseBottomView = null;
	
	public int sosLimit;
	
	public int contactLimit;
	
	public boolean sosEnabled;
	
	public JSONObject contactConfig;
	public JSONObject projectContactConfig;
	
	/**
	 * Deserialized from the "contacts" extra; isContactExists compares only its AddressListBean
	 * items.
	 */
	List<Object> contacts;
	
	/**
	 * The camera writes to the file chosen in takePhoto, so the path comes from AppUtils.photoPath
	 * and not from the result Intent.
	 */
	private void handleCameraResult(Intent data) {
		try {
			String path = AppUtils.photoPath;
			if(path != null) {
				Uri photoUri = Uri.fromFile(new File(path));
				cropImage(photoUri);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleGalleryResult(Intent data) {
		try {
			Uri uri = data.getData();
			if(uri != null) {
				cropImage(uri);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 绑定监听事件
	 */
	private void bindViews() {
		try {
			((TextView)findViewById(R.id.title)).setText(R.string.contact_add);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.save).setOnClickListener(this);
			
			headIcon = findViewById(R.id.contact_details_head_icon);
			headIcon.setOnClickListener(this);
			
			nameEdit=this.findViewById(R.id.name);
			numberEdit=this.findViewById(R.id.number);
			
			findViewById(R.id.contact_key_view).setVisibility(View.GONE);
			
			findViewById(R.id.sosView).setVisibility(View.VISIBLE);
		}catch (Exception e){
    		e.printStackTrace();
    	}
	}

	/**
	 * 验证用户名
	 */
	private boolean isValidName(String name) {
		// 用户名不能包含以下字符
		Matcher matcher = null;
		try {
			// Matches only when no character is in the listed set. For example, "Ann Lee" passes
			// while "Ann&Lee" or "Ann(2)" fails; an empty string also matches.
			Pattern pattern = Pattern.compile("[^!@#\\-$%\\^&*&\\(\\)\\{\\}\"]*");
			matcher = pattern.matcher(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matcher.matches();
	}
	
	private void confirmQuit() {
		try {
			String name=nameEdit.getText().toString();
			String phone=numberEdit.getText().toString();
			// Leaves at once when both fields are empty; otherwise it asks first so that typed
			// input is not dropped without warning.
			if((name==null || "".equals(name)) && (phone==null || "".equals(phone))){
				finish();
			}else{
				showQuitDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showQuitDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(R.string.quit_edit_log);
			
			// The negative slot carries the OK label and discards the edit by finishing; the
			// positive slot carries Cancel and only closes the dialog.
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			
			builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: empty name, comma or dash in
	 * the name per AppUtils, empty phone, phone length, forbidden characters, then byte length.
	 */
	private void saveContact() {
		try {
			String name=nameEdit.getText().toString().trim();
			String phone=numberEdit.getText().toString().trim();
			
			
			if(name==null || "".equals(name)){
				Toast.makeText(this, R.string.name_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!AppUtils.hasNoCommaOrDash(name)){
				Toast.makeText(this, R.string.name_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			if(phone==null || "".equals(phone)){
				Toast.makeText(this, R.string.phone_null, Toast.LENGTH_SHORT).show();
				return;
			}
			
			name = name.replaceAll("-", " ").replaceAll(",", " ");
			// Keeps only digits and '+'. For example, "+1 (555) 010-2030" becomes "+15550102030",
			// which is 12 characters and within the 3 to 16 range checked next.
			phone = phone.replaceAll("[^+0-9]", "").trim();
			
			// Length is measured after stripping, so spaces and brackets the user typed do not
			// count.
			if (phone.length() > 16 || phone.length() < 3) {
				Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isValidName(name)) {
				Toast.makeText(this, R.string.name_invalid, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The limit is in bytes of the platform default charset, so multi-byte characters use
			// up the 30 faster than ASCII.
			if (name.getBytes().length > 30) {
				Toast.makeText(this, R.string.reg_name_len_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			
			contact=new ContactBean();
			contact.setName(name);
			contact.setMobile(phone);
			contact.setSos(sosSwitch.isChecked() ? 1 : 0);
			// Both app mobile slots start as "0" for a new contact.
			contact.getAppMobile()[0] = "0";
			contact.getAppMobile()[1] = "0";
			
			// An online device gets sync status 0; an offline one gets 2.
			if(device.getIsOnline() == 1) {		//监护生效
				contact.setSyncStatus(0);
			} else {
				contact.setSyncStatus(2);
			}
			submitContact();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	private void showProgress() {
		try {
			progressDialog3 = new ProgressDialog(this);
			progressDialog3.setMessage(getString(R.string.edit_commit_waiting));
			progressDialog3.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//完成输入
	private void submitContact() {
		try {
			
			contact.setKey(key);
			
			// The duplicate check uses the normalised phone. On a match the half-built contact is
			// cleared and no request is sent.
			if (isContactExists(contact.getMobile())) {
				Toast.makeText(this, R.string.white_item_readd, Toast.LENGTH_SHORT).show();
				
				contact.setMobile(null);
				contact.setName(null);
				return;
			}
			
			// The dialog must exist before the worker starts, because responseHandler dismisses
			// it.
			showProgress();
			
			uploadContact();
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void uploadContact() {
		try {
			new Thread(){

				@Override
				public void run() {
					try {
						File file = null;
						// photoPath is empty when no photo was cropped; the File built from it is
						// passed to ContactApi regardless.
						try {
							file = new File(photoPath);
						} catch(Exception e) {
							e.printStackTrace();
						}
						// The network call runs off the main thread; the 0L and "contactsMgr"
						// arguments are passed as they are.
						ContactResponse response = ContactApi.saveContactWithFile(ToroApplication.userContext.getProfile(),
								device,contact,0L,"contactsMgr",file);
						
						Message msg = new Message();
						msg.obj = response;
						responseHandler.sendMessage(msg);
					}catch(ApiException e){
						e.printStackTrace();
						Message msg = new Message();
						msg.obj = null;
						responseHandler.sendMessage(msg);
					} catch (Throwable e) {
						// still notify the handler so the progress dialog is closed
						Message msg = new Message();
						msg.obj = null;
						responseHandler.sendMessage(msg);
						// After the handler has been notified, the error is rethrown and ends this
						// worker thread.
						throw e;
					}
				}
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The overlay is inflated once and added on top of the window's decor view; later calls only
	 * show it again.
	 */
	private void showChooseView() {
		try {
			if (chooseView == null) {
				chooseView = LayoutInflater.from(this).inflate(R.layout.header_choose_view, null);
				chooseBottomView = chooseView.findViewById(R.id.chooseheader_bottom_view);
				((ViewGroup)getWindow().getDecorView()).addView(chooseView);
				
				chooseView.findViewById(R.id.choose_bgView).setOnClickListener(this);
				chooseView.findViewById(R.id.choose_back).setOnClickListener(this);
				chooseView.findViewById(R.id.camera).setOnClickListener(this);
				chooseView.findViewById(R.id.photo).setOnClickListener(this);
			}
			// Clears any leftover slide-out animation on the bottom panel before the overlay is
			// shown.
			chooseBottomView.clearAnimation();
			chooseView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideChooseView() {
		try {
			// Only the bottom panel slides out; the whole overlay is set to GONE when the
			// animation ends.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					chooseView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			chooseBottomView.startAnimation(anim);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void takePhoto() {
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra("orientation", 0);
			
			// The file name carries the current time in milliseconds, so each capture gets its own
			// name.
			File out = new File(AppUtils.getPhotoFile(System.currentTimeMillis() + "_head.jpg"));  
			Uri uri = Uri.fromFile(out);  
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			
			// Request code 1001 routes the result to handleCameraResult.
			startActivityForResult(cameraIntent, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void pickPhoto() {
		try {
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
			galleryIntent.setType("image/*");
			// When no app can handle the picker, a toast is shown instead of starting an Activity
			// that cannot resolve.
			if(AppUtils.isIntentAvailable(this, galleryIntent)) {
				startActivityForResult(galleryIntent, 1000);
			} else {
				Toast.makeText(this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The device-type config comes from ToroApplication.getDeviceConfigs(), keyed by device type.
	 * A project entry keyed by projectId, when present, takes over the "contact" section. This
	 * must run before loadSosConfig, which reads the two configs set here.
	 */
	public void loadKeyConfig(){
		try {
			JSONArray ja =null;
			int deviceType=device.getDeviceType();
			int projectId=device.getProjectId();
			
			try {
				contactConfig=(JSONObject) ToroApplication.getDeviceConfigs().get(String.valueOf(deviceType));
			} catch (JSONException e) {
				// With no device-type entry both configs are cleared, and no limit or key is
				// loaded.
				e.printStackTrace();
				contactConfig=null;
				projectContactConfig=null;
				return;
			}
			
			try {
				projectContactConfig=(JSONObject)contactConfig.get(String.valueOf(projectId));
			} catch (JSONException e) {
				e.printStackTrace();
				projectContactConfig=null;
			}
			
			JSONObject jsonConfig=null;
			try {
				jsonConfig=contactConfig.getJSONObject("contact");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			JSONObject jsonConfigSecond=null;
			if(projectContactConfig!=null){
				try {
					jsonConfigSecond=(JSONObject)projectContactConfig.get("contact");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The project section wins outright. When it exists, the device-type section is not
			// read, even if the project section lacks "limit" or "key".
			if(jsonConfigSecond!=null){
				try {
					contactLimit=jsonConfigSecond.getInt("limit");
					ja=jsonConfigSecond.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(jsonConfig!=null){
				try {
					contactLimit=jsonConfig.getInt("limit");
					ja=jsonConfig.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(ja!=null&& ja.length()>0){
				for(int i=0;i<ja.length();i++){
					try {
						keyList.add(ja.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Inserted at index 0 after the loop so the "not bound" choice heads the list. For
				// example, keys ["A","B"] give [not bound, A, B].
				keyList.add(0, getString(R.string.not_bind));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the system crop Activity for a square 240x240 image returned inline as "data"; the
	 * result arrives under request code 2000.
	 */
	public void cropImage(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");

			intent.putExtra("crop", "true");

			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares with each AddressListBean's phone using equals, so only exact matches count; a null
	 * or empty list never matches.
	 */
	public boolean isContactExists(String mobile) {
		if (contacts == null || contacts.size() == 0) {
			return false;
		}
		
		Iterator<Object> it = contacts.iterator();
		while (it.hasNext()) {
			Object tmp = it.next();
			if (tmp instanceof AddressListBean) {
				if (mobile.equals(((AddressListBean) tmp).getPhone())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses the same precedence as loadKeyConfig, with the project "sos" section over the
	 * device-type one. A missing "has" turns SOS off; a missing "limit" keeps the previous
	 * sosLimit, which starts at 0.
	 */
	public void loadSosConfig(){
		try {
			JSONObject jsonConfig=null;
			try {
				jsonConfig=contactConfig.getJSONObject("sos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject jsonConfigSecond=null;
			if(projectContactConfig!=null){
				try {
					jsonConfigSecond=(JSONObject)projectContactConfig.get("sos");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(jsonConfigSecond!=null){
				try {
					int has=jsonConfigSecond.getInt("has");
					sosEnabled=(has==1)?true:false;
				} catch (JSONException e) {
					e.printStackTrace();
					sosEnabled=false;
				}
				try {
					sosLimit=jsonConfigSecond.getInt("limit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(jsonConfig!=null){
				try {
					int has=jsonConfig.getInt("has");
					sosEnabled=(has==1)?true:false;
				} catch (JSONException e) {
					e.printStackTrace();
					sosEnabled=false;
				}
				try {
					sosLimit=jsonConfig.getInt("limit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Gallery results need data; camera results don't, because the image is already in the
			// file given to the camera.
			if (requestCode == 1000 && data != null) {
				handleGalleryResult(data);
			} else if(requestCode == 1001) {
				handleCameraResult(data);
			} else if (requestCode == 2000 && data != null && data.getExtras() != null) {
				// The crop Activity returns the bitmap in the "data" extra because return-data was
				// requested.
				headBitmap = (Bitmap)data.getExtras().get("data");
				if(headBitmap != null) {
                    // Saved as photo.png; the returned path is what uploadContact sends.
                    photoPath = AppUtils.saveBitmap(headBitmap, "photo.png");
					headIcon.setImageBitmap(headBitmap);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.msg_back:
				confirmQuit();
				break;
			case R.id.choose_bgView:
			case R.id.choose_back:
				hideChooseView();
				break;
			case R.id.save:
				saveContact();
				break;
			case R.id.contact_details_head_icon:
				showChooseView();
				break;
			case R.id.camera:
				hideChooseView();
				takePhoto();
				break;
			case R.id.photo:
				hideChooseView();
				pickPhoto();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.addcontact_layout);
			Bundle bundle = getIntent().getExtras();
			// "userid" selects the device from the user context, and that device's type and
			// project drive the config lookups below.
			int userId=bundle.getInt("userid");
			contacts = (List<Object>)(getIntent().getExtras().getSerializable("contacts"));
			device=ToroApplication.userContext.getDeviceById(userId);
			
			sosView=findViewById(R.id.sosView);
			sosSwitch=findViewById(R.id.sosCheckView);
			sosSwitch.setChecked(false);
			
			// Order matters, because loadSosConfig reads the configs that loadKeyConfig sets.
			loadKeyConfig();
			loadSosConfig();
			sosSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean isChecked) {
					// turning SOS on is refused once the SOS contact limit is reached
					if(isChecked){
						// sosCount comes from the launching Intent. For example, with sosLimit 3
						// and sosCount 3 the switch flips back at once; if no limit was loaded,
						// sosLimit stays 0 and every attempt to switch on is reverted.
						int sosCount =getIntent().getExtras().getInt("sosCount");
						if(sosCount>= sosLimit){
							Toast.makeText(AddContactActivity.this, getString(R.string.sos_count_limit), Toast.LENGTH_SHORT).show();
							sosSwitch.setChecked(!isChecked);
							return;
						}
					}
				}
			});
			
			// Runs last; it hides the key view and shows the SOS row.
			bindViews();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
