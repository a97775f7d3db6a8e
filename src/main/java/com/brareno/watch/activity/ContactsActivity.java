/*
 * Shows one address-book entry of a device and lets the user call or text its phone. Role 1 also
 * gets delete, the SOS switch and the change-admin action. onCreate reads the intent extras, then
 * works out the contact and SOS limits from the JSON device config, and only then builds the
 * views, because the SOS switch checks sosLimit. Delete and edit calls run on plain threads and
 * post their response to handler, which closes the progress dialog and finishes the screen on
 * success. A cropped photo is saved to photoPath, which commitContact uploads with the entry.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.AddressListBean;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.ChangeAdminResponse;
import com.pridanor.together.api.response.ContactRemoveResponse;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.view.SlideButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Entry shown and edited here, cast from the "item" extra; every view and every server call
	 * reads it, so it must be set before initViews runs.
	 */
	private AddressListBean addressBean = null;
	/**
	 * Only the value 1 shows the delete button, the SOS row and the change-admin action.
	 */
	private int role;
	private TextView nameView = null;
	private TextView numberView = null;
	private TextView number2View = null;
	private TextView titleView = null;
	private ImageView headIcon = null;
	private ImageView adminIcon = null;
	private Device ownDevice = null; //登录手机所在设备
	private Device targetDevice = null; //该通讯录对应的设备
	private int deleteMessageWhat = 0x00;
	/**
	 * handler picks its branch by these two codes; a message with any other code only closes the
	 * progress dialog.
	 */
	private int deleteResultWhat = 0x01;
	private int editResultWhat = 0x02;
	private int mode = 0x00;
	private String lastValue = "";
	private View sosView = null;
	private SlideButton sosSwitch = null; 
	PopupWindow popupWindow = null;
	private List<String> items = new ArrayList<String>();
	private ProgressDialog progressDialog13 = null;
	/**
	 * Filled by loadDeviceConfig and loadSosConfig. A project-level entry takes precedence over
	 * the device-level one, and the numbers stay 0 and sosEnabled false when neither gives a
	 * value.
	 */
	public JSONObject projectJson = null;
	public JSONObject deviceJson = null;
	public int contactLimit = 0;
	public boolean sosEnabled = false;
	public int sosLimit = 0;
	
	/**
	 * Runs on the main thread for results posted by the delete and edit worker threads, so toasts
	 * and finish() are safe to call here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				if (null != progressDialog13 && progressDialog13.isShowing()){
					progressDialog13.dismiss();
				}
				
				// A worker sends a null obj when its request threw, so that case only closes the
				// dialog and shows no toast.
				if (null == msg.obj) {
					return;
				}
				
				if (msg.what == deleteResultWhat) {
					ContactRemoveResponse response = (ContactRemoveResponse) msg.obj;
					if (response.isSuccess()) {
						Toast.makeText(ContactsActivity.this, getString(R.string.delete_contact_sucess), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ContactsActivity.this, getString(R.string.remove_contact_failed), Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == editResultWhat) {
					ContactResponse response = (ContactResponse)msg.obj;
					if (response.isSuccess()) {
						Toast.makeText(ContactsActivity.this, "更改联系人成功!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ContactsActivity.this, getString(R.string.edit_contact_failed), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	private View anchorView = null;
	View contentView = null;
	private String photoPath = "";

    /**
     * Ignores data and crops the file at AppUtils.photoPath, the image source for request code
     * 1001.
     */
    private void onCropFileResult(Intent data) {
        try {
            String filename = AppUtils.photoPath;
            if (null != filename) {
                    Uri uri = Uri.fromFile(new File(filename));
                    if (null != uri) {
                        cropImage(uri);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops the image picked for request code 1000, whose Uri comes in the result data.
     */
    private void onPickedUri(Intent data) {
        try {
            Uri uri = data.getData();
            if (null != uri) {
                    cropImage(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void loadIntentExtras() {
		// getExtras() must not be null; any missing key here throws out of onCreate's try and
		// stops the remaining setup.
		addressBean = (AddressListBean)getIntent().getExtras().get("item");
		role =  getIntent().getExtras().getInt("role");
		
		int did = getIntent().getExtras().getInt("userid");
		// A device id of 0 or less gives no target device. initViews replaces this value with
		// userContext.getDeviceById, but loadDeviceConfig runs before that and uses this lookup.
		targetDevice = did > 0 ? ToroApplication.userContext.getDeviceById(did) : null;
		
	}
	
	private void initViews() {
		try {
			adminIcon = findViewById(R.id.contact_details_admin);
			headIcon = findViewById(R.id.contact_details_head_icon);
			
			headIcon.setOnClickListener(this);
			// The photo is loaded before the text views are found, so a failure in loadHead is
			// caught inside it and does not stop the rest of initViews.
			loadHead(addressBean.getFace(), headIcon);
			
			nameView = findViewById(R.id.name);
			numberView = findViewById(R.id.number);
			number2View = findViewById(R.id.number2);
			titleView = findViewById(R.id.title);
			
			nameView.setText(addressBean.getName());
			numberView.setText(addressBean.getPhone());
			number2View.setText(addressBean.getPhone2());
			titleView.setText(addressBean.getName());
			
			sosView = findViewById(R.id.sosView);
			sosSwitch = findViewById(R.id.sosCheckView);
			// Only an sos value of exactly 1 starts the switch on.
			sosSwitch.setChecked(addressBean.getSos() == 1 ? true : false);
			sosSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean isOn) {
					if (isOn) {
						// sosCount is the number of SOS contacts passed in by the caller. If this
						// entry is already one of them, it is taken off so it is not counted
						// twice. Example: sosLimit 3 and sosCount 3 with this entry flagged gives
						// 2, which is allowed. The same count with this entry unflagged stays 3
						// and is refused. With sosLimit left at 0, any count of 0 or more is
						// refused.
						int sosCount = getIntent().getExtras().getInt("sosCount");
						if (addressBean.getSos() == 1) {
							sosCount--;
						}
						
						if (sosCount >= sosLimit) {
							Toast.makeText(ContactsActivity.this, getString(R.string.sos_count_limit), Toast.LENGTH_SHORT).show();
							//锁开关
							sosSwitch.setChecked(isOn == true ? false : true);
							return;
						}
					}
					
					// Turning off always commits; turning on commits only under the limit. No
					// progress dialog is shown for this call, so the result arrives only as a
					// toast.
					commitContact();
				}
			});
			
			ownDevice = ToroApplication.userContext.getProfile();
			int did = getIntent().getExtras().getInt("userid");
			role =  getIntent().getExtras().getInt("role");
			targetDevice = ToroApplication.userContext.getDeviceById(did);
			
			findViewById(R.id.msg_back).setOnClickListener(this);
			// Role 1 may delete the entry and set its SOS flag; other roles see neither.
			if (role == 1) {
				findViewById(R.id.delete_contact).setVisibility(View.VISIBLE);
				sosView.setVisibility(View.VISIBLE);
				findViewById(R.id.delete_contact).setOnClickListener(this);
			} else {
				findViewById(R.id.delete_contact).setVisibility(View.GONE);
				sosView.setVisibility(View.GONE);
			}
			
			findViewById(R.id.btn_call_phone).setOnClickListener(this);
			findViewById(R.id.btn_send_msg).setOnClickListener(this);
			// The entry with the logged-in user's own id cannot be deleted or grouped, and never
			// gets the change-admin action, even for role 1.
			if(addressBean!= null && addressBean.getDid() == ToroApplication.userContext.getUserId()){//判断手机个人信息
				findViewById(R.id.btn_gourp).setVisibility(View.GONE);
				findViewById(R.id.delete_contact).setVisibility(View.GONE);
			}else if(role==1){
				findViewById(R.id.tv_changeAdmin).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_changeAdmin).setOnClickListener(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The negative button carries the OK label and starts the deletion; the positive one carries
	 * Cancel and only closes the dialog.
	 */
	private void showDeleteDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete_comment);
			builder.setMessage(R.string.delete_contact_msg);
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteContact();
				}
			});
			builder.setPositiveButton(R.string.button_cancel, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the progress dialog on the main thread, then removes the entry on a worker thread and
	 * always posts deleteResultWhat to handler, whose reply closes the dialog.
	 */
	private void deleteContact() {
		try {
			deleteMessageWhat = deleteResultWhat;
			showProgress();
			
			new Thread() {
				public void run() {
						ContactRemoveResponse response = null;
						try {
							// Any exception here, such as a null targetDevice, is caught, and the
							// finally block still posts a null response.
							response = ContactApi.removeContact(ToroApplication.userContext.getUserId(), targetDevice.getDeviceId(), addressBean.getDid(), addressBean.getCid());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							Message msg = new Message();
							msg.what = deleteResultWhat;
							msg.obj = response;
							handler.sendMessage(msg);
						}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgress() {
		try {
			// A new dialog is made on each call; handler dismisses only the one held in
			// progressDialog13 at that time.
			progressDialog13 = new ProgressDialog(this);
			progressDialog13.setMessage(getString(R.string.edit_commit_waiting));
			progressDialog13.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the entry back with the current SOS state and the cropped photo file, then posts
	 * editResultWhat to handler whether the call worked or not.
	 */
	private void commitContact() {
		try {
			new Thread() {
				public void run() {
					ContactResponse response = null;
					try {
						File file = null;
						try {
							file = new File(photoPath);
						} catch (Exception e) {
							e.printStackTrace();
						}

						ContactBean contactBean = new ContactBean();
						// The bean's cid takes the entry's did, and its id takes the entry's cid.
						contactBean.setCid(addressBean.getDid());
						contactBean.setId(addressBean.getCid());
						contactBean.setName(addressBean.getName());
						contactBean.setMobile(addressBean.getPhone());
						// SOS is sent as 1 or 0 from the switch's state at the moment the thread
						// runs.
						contactBean.setSos(sosSwitch.isSwitchOn() == true ? 1 : 0);
						
						response = ContactApi.saveContactWithFile(
								ToroApplication.userContext.getProfile(), 
								targetDevice, 
								contactBean, 
								0l, 
								"contactsMgr", 
								file);
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						msg.what = editResultWhat;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server to hand the admin role on this device to this entry. On success the local
	 * Locator record gets role 2, so later screens see the change. Results go to messageHandler,
	 * not handler.
	 */
	private void changeAdmin(){
		try {
			new Thread(){
				public void run() {
					super.run();
					ChangeAdminResponse response=null;
					try {
						response = ApiRequests.changeAdmin(ToroApplication.userContext.getUserId(), targetDevice.getDeviceId(), addressBean.getDid(),1);
						if(response.isSuccess()){
							 if (targetDevice instanceof Locator) {
								((Locator) targetDevice).setMyRoleToLocator(2);
							}
						}
					}catch (Exception e) {
						if (null != progressDialog13 && progressDialog13.isShowing()){
							progressDialog13.dismiss();
						}
						e.printStackTrace();
					} finally {
						// A response code of 1 also posts what 0x378. Message 2 is posted in every
						// case, even when the request threw.
						if(response!=null&&response.getCode()==1){
							 Message msg = new Message();
							 msg.what=0x378;
							 messageHandler.sendMessage(msg);
						}
						messageHandler.sendEmptyMessage(2);
                    }
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the config for the target device's product id, then the entry for its project id
	 * nested inside it. From these it reads the contact limit and key list, and the project entry
	 * is used when it has a contact block. If targetDevice is null, the first line throws and the
	 * outer catch leaves every field untouched.
	 */
	public void loadDeviceConfig() {
		try {
			int productId = targetDevice.getDeviceType();
			int projectId = targetDevice.getProjectId();
			try {
				// When the product id has no entry, both JSON fields are cleared, so loadSosConfig
				// later finds no config.
				deviceJson = (JSONObject)ToroApplication.getDeviceConfigs().get(String.valueOf(productId));
			} catch (JSONException e) {
				e.printStackTrace();
				deviceJson = null;
				projectJson = null;
				return;
			}
			
			try {
				projectJson = (JSONObject)deviceJson.get(String.valueOf(projectId));
			} catch (JSONException e) {
				e.printStackTrace();
				projectJson = null;
			}
			
			JSONObject deviceContactObj = null;
			try {
				deviceContactObj = deviceJson.getJSONObject("contact");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			JSONObject projectContactObj = null;
			if (null != projectJson) {
				try {
					projectContactObj = (JSONObject)projectJson.get("contact");
				} catch (JSONException e1) {
					e1.printStackTrace();
					projectContactObj = null;
				}
			}
			
			JSONArray jsonArray = null;
			// If "limit" parses but "key" does not, contactLimit is kept and keys stays empty.
			if (null != projectContactObj) {
				try {
					contactLimit = projectContactObj.getInt("limit");
					jsonArray = projectContactObj.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (null != deviceContactObj) {
				try {
					contactLimit = deviceContactObj.getInt("limit");
					jsonArray = deviceContactObj.getJSONArray("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (null != jsonArray && jsonArray.length() > 0) {
				for (int i=0; i<jsonArray.length(); i++) {
					try {
						keys.add(jsonArray.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// The key strings keep their config order after not_bind. Example: a key array of
				// two strings gives three entries, with not_bind at index 0.
				keys.add(0, getString(R.string.not_bind));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the system crop activity for a square 240 by 240 image. Its result comes back as
	 * request code 2000.
	 */
	public void cropImage(Uri uri) {
		try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 240);
            intent.putExtra("outputY", 240);

            // With return-data set, the cropped bitmap comes back in the result extras under
            // "data", which onActivityResult reads.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2000); //设置裁剪参数显示图片至ImageView
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a rounded photo in imageView, or the rounded default header when url is null or empty.
	 */
	public void loadHead(String url, final ImageView imageView) {
		try {
			if (null != url && !"".equals(url)) {
				ImageLoader loader = new ImageLoader(this, new ImageLoader.OnImageLoadListener() {
					@Override
					public void onImageLoaded(String url, Bitmap bitmap) {
						if (null != imageView && null != bitmap) {
							imageView.setImageBitmap(AppUtils.toRoundBitmap(bitmap, 8));
						}
					}
				});
				// A bitmap returned at once is shown straight away; the listener shows a bitmap
				// that is delivered later.
				Bitmap bitmap = loader.loadDeviceIcon(null, 0, url, true, false, 0x02, "");
				if (null != bitmap) {
					imageView.setImageBitmap(AppUtils.toRoundBitmap(bitmap, 8));
				}
			} else {
				imageView.setImageBitmap(AppUtils.drawableToRoundBitmap(getResources().getDrawable(R.drawable.default_header), 8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Options built by loadDeviceConfig. When the config lists any key, not_bind is at index 0.
	 */
	public ArrayList<String> keys = new ArrayList<String>();
	
	public void loadSosConfig() {
		try {
			// If deviceJson is null, this lookup throws a NullPointerException rather than a
			// JSONException. The outer catch then leaves sosEnabled false and sosLimit 0.
			JSONObject deviceSosObj = null;
			try {
				deviceSosObj = deviceJson.getJSONObject("sos");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			JSONObject projectSosObj = null;
			if (null != projectJson) {
				try {
					projectSosObj = (JSONObject)projectJson.get("sos");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			if (null != projectSosObj) {
				try {
					// Only "has" equal to 1 enables SOS. The limit below is read on its own, so it
					// can be set even when "has" is missing.
					sosEnabled = projectSosObj.getInt("has") == 1 ? true : false;
				} catch (JSONException e) {
					e.printStackTrace();
					sosEnabled = false;
				}
				
				try {
					sosLimit = projectSosObj.getInt("limit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (null != deviceSosObj) {
				try {
					sosEnabled = deviceSosObj.getInt("has") == 1 ? true : false;
				} catch (JSONException e) {
					e.printStackTrace();
					sosEnabled = false;
				}
				
				try {
					sosLimit = deviceSosObj.getInt("limit");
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
			// 1000 is a picked image and 1001 a file at AppUtils.photoPath; both go on to
			// cropping. 2000 is the crop result carrying the bitmap.
			if (requestCode == 1000 && null != data) {
				onPickedUri(data);
			} else if (requestCode == 1001) {
				onCropFileResult(data);
			} else if (requestCode == 2000 && null != data && data.getExtras() != null) {
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				if(null != photo) {
					// The saved path is what commitContact uploads next. The preview shows the
					// bitmap unrounded, unlike loadHead.
					photoPath = AppUtils.saveBitmap(photo, "photo.png");
					headIcon.setImageBitmap(photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.msg_back:
				finish();
				break;
			case R.id.btn_send_msg:
				Intent intent = new Intent();  
		        intent.setAction(Intent.ACTION_SENDTO);  
		        // Opens the messaging app addressed to the entry's first phone number; the second
		        // number is never used here.
		        intent.setData(Uri.parse("smsto:" + addressBean.getPhone()));
		        startActivity(intent);
				break;
			case R.id.btn_call_phone:
				AppUtils.dialNumber(this, addressBean.getPhone());
				break;
			case R.id.delete_contact:
				showDeleteDialog();
				break;
			case R.id.tv_changeAdmin:
				changeAdmin();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.contact_layout);
			loadIntentExtras();
			loadDeviceConfig();
			loadSosConfig();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
