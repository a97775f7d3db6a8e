/*
 * Lets the user view and replace a device's background picture. On start it reads the device id
 * from the launching intent and fetches the current background on a worker thread. Tapping the
 * picture opens an overlay offering camera or gallery. Either source goes through the system crop
 * activity to a 240x240 square bitmap, which is shown at once and saved to a file. Leaving through
 * the back button or back key uploads that file only if a crop has been saved. Each worker thread
 * stores its response in a field and posts a message, and the handler reads that field on the main
 * thread.
 */
package com.brareno.watch.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.AdvancedControlV3Response;
import com.pridanor.together.api.response.CustombgResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.ImageLoader;

import java.io.File;

/**
 * 自定义背景
 */
public class CustomBg extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backgroundLayout; 	//背景图片最外层
	private RelativeLayout  clickLayout; 	//点击改变背景图片
	private ImageView backgroundImage; 	//背景图片
	private ImageView backImage;
	private String imageUrl;	//背景图片地址
	private int deviceId;
	/**
	 * Empty until a cropped bitmap is saved; a non-empty value is what marks an upload as pending
	 * when the user leaves.
	 */
	private String photoPath = "";
	private ProgressDialog progressDialog = null;
	
	/**
	 * Message codes that tell the handler which worker thread finished, and so which response
	 * field to read.
	 */
	private final int advancedControlMessage = 1;
	private final int customBgMessage = 2;
	
	/**
	 * Written by worker threads and read by the handler after the matching message arrives; null
	 * means the request threw ApiException or produced no response.
	 */
	private AdvancedControlV3Response advancedControlResponse = null;
	private CustombgResponse customBgResponse = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Runs for both message codes, so the fetch dialog is closed however the request
				// ended.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				case advancedControlMessage:
					if(advancedControlResponse == null) {
						Toast.makeText(CustomBg.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
								.show();
					} else {
						// A successful upload shows nothing; only failures are reported.
						if(!advancedControlResponse.isSuccess()){
							Toast.makeText(CustomBg.this, advancedControlResponse.getMessage(CustomBg.this),
					                   Toast.LENGTH_SHORT).show();

						}
					}
					break;
				case customBgMessage:
					if(customBgResponse == null) {
						Toast.makeText(CustomBg.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
								.show();
					} else {
						if(!customBgResponse.isSuccess()){
							Toast.makeText(CustomBg.this, customBgResponse.getSafeMessage(),
					                   Toast.LENGTH_SHORT).show();

						} else {
							imageUrl = customBgResponse.getUrl();
							// An empty URL keeps the current picture. A null URL still passes this
							// test, and loadImage then shows the default rounded picture.
							if(!"".equals(imageUrl)) {
								loadImage(imageUrl, backgroundImage);
							}
						}
					}
					break;
				}
			
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created lazily by showChooseView and then reused, so later calls only make it visible again.
	 */
	private View headerChooseView = null;	//选择、拍照、重置
	View chooseHeaderBottomView = null;
	/**
	 * 初始化界面
	 */
	private void initViews() {
		
		try {
			backgroundLayout = findViewById(R.id.rl_bg);
			clickLayout = findViewById(R.id.rl_onclick);
			
			backgroundImage = findViewById(R.id.iv_bg);
			backImage = findViewById(R.id.contact_msg_back);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理拍照结果
	 * @param data
	 */
	private void handleCameraResult(Intent data) {
		try {
			// The captured file is located through AppUtils.photoPath, not through data; a null
			// path skips cropping.
			String path = AppUtils.photoPath;
			if(null != path) {
				Uri uri1 = Uri.fromFile(new File(path));
				cropImage(uri1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示进度条
	 * 
	 * @param message
	 */
	private void showProgressDialog(String message) {
		try {
			progressDialog = new ProgressDialog(CustomBg.this);
			progressDialog.setMessage(message);
			// Only touches outside are blocked; the back key can still cancel the dialog.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		try {
			clickLayout.setOnClickListener(this);
			backImage.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理选择图片结果
	 */
	private void handleGalleryResult(Intent data) {
		try {
			// A gallery pick hands back a URI that goes straight to the crop step; a null URI is
			// ignored.
			Uri uri = data.getData();
			if (uri != null) {
				cropImage(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理携带的数据
	 * 
	 */
	private void loadIntentData() {
		try {
			Intent i = this.getIntent();
			// The device id comes from the "did" extra and defaults to 0 when absent. It must be
			// set before fetchCustomBg, which reads it on the worker thread.
			deviceId = i.getIntExtra("did",0);
			fetchCustomBg();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前的自定义背景
	 *
	 */
	private void fetchCustomBg() {
		
		showProgressDialog(getString(R.string.add_member_waiting));
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				try {
					// The returned URL is applied by the handler, because views may only be
					// changed on the main thread.
					customBgResponse = ApiRequests.setCustomBackground(deviceId);
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					// Posting in finally makes the handler run even after ApiException, so the
					// dialog closes and a null response shows the refresh-failed toast.
					Message msg = new Message();
					msg.what = customBgMessage;
					handler.sendMessage(msg);
				}
			}
		}.start();
	
	}
	
	/**
	 * 上传背景图片
	 */
	private void uploadBackground() {
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
			
					try {
						File file = null;       
						try {
							// photoPath is non-empty here because both callers check it first, so
							// this points at the saved crop.
							file = new File(photoPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sends the user id, the device id, an empty JSON object and the image
						// file; the result is reported with message code 1.
						advancedControlResponse = ApiRequests.advancedControlV3(ToroApplication.userContext.getUserId(), deviceId, "{}", file);
					} catch (ApiException e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						msg.what = advancedControlMessage;
						handler.sendMessage(msg);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示选择布局
	 */
	private void showChooseView() {
		try {
			if (headerChooseView == null) {
				// Added to the window's decor view so the overlay lies over the whole screen,
				// content layout included.
				headerChooseView = LayoutInflater.from(this).inflate(R.layout.header_choose_view, null);
				chooseHeaderBottomView = headerChooseView.findViewById(R.id.chooseheader_bottom_view);
				ViewGroup vg = (ViewGroup) getWindow().getDecorView();
				vg.addView(headerChooseView);
				
				headerChooseView.findViewById(R.id.choose_bgView).setOnClickListener(this);
				headerChooseView.findViewById(R.id.choose_back).setOnClickListener(this);
				headerChooseView.findViewById(R.id.camera).setOnClickListener(this);
				headerChooseView.findViewById(R.id.photo).setOnClickListener(this);
				
			}
			
			// Stops any hide animation still running on the panel before the overlay is shown
			// again.
			chooseHeaderBottomView.clearAnimation();
			headerChooseView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏选择布局
	 */
	private void hideChooseView() {
		try {
			// Only the bottom panel slides out. The overlay itself is hidden when the animation
			// ends, so it stays on screen during the slide.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					headerChooseView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			
			});
			
			chooseHeaderBottomView.startAnimation(animation);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开照相机
	 */
	private void openCamera() {
		Intent camera = null;
		try {
			camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra("orientation", 0);
			// Asks the camera to write the full image to a file named <millis>_head.jpg at the
			// location AppUtils.getPhotoFile returns.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils.getPhotoFile(System.currentTimeMillis()+"_head.jpg"))));
			// Request code 1001 routes the result to handleCameraResult.
			startActivityForResult(camera, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从相册选择
	 */
	private void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Checks first for an app that can handle the intent, so startActivityForResult is not
			// called with no matching activity; otherwise a toast explains.
			if(AppUtils.isIntentAvailable(this, intent)) {
				startActivityForResult(intent, 1000);
			} else {
				Toast.makeText(this,
						R.string.no_gallery_app,
						Toast.LENGTH_SHORT).show();
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 裁剪图片
	 * @param uri
	 */
	public void cropImage(Uri uri) {
        try {
            // Uses the crop action with a 1:1 aspect and a 240x240 output. Because return-data is
            // true, the cropped bitmap comes back in the "data" extra, which onActivityResult
            // reads under request code 2000.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 240);
            intent.putExtra("outputY", 240);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 异步加载图片
	 * @param imageUrl
	 * @param imageView
	 */
	public void loadImage(String imageUrl, final  ImageView imageView) {
		try {
			// A null or empty URL shows the default header drawable with corners rounded to radius
			// 8.
			if(imageUrl == null || "".equals(imageUrl)) {
				imageView.setImageBitmap(AppUtils.drawableToRoundBitmap(this.getResources().getDrawable(R.drawable.default_header), 8f));
				return ;
			}
			
			// The listener covers bitmaps delivered later, while a bitmap returned at once below
			// is shown immediately. Both paths reveal backgroundLayout if it is hidden.
			ImageLoader imageLoader = new ImageLoader(CustomBg.this, new ImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoaded(String url, Bitmap bitmap) {
					if(imageView != null && null != bitmap) {
						if (backgroundLayout.getVisibility() == View.GONE) {
							backgroundLayout.setVisibility(View.VISIBLE);
						}
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			
			Bitmap bitmap = imageLoader.loadDeviceIcon(null, 0, imageUrl, true, false, 2, "");
			if(null != bitmap) {
				if(backgroundLayout.getVisibility() == View.GONE) {
					backgroundLayout.setVisibility(View.VISIBLE);
				}
				imageView.setImageBitmap(bitmap);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理选图、拍照和裁剪的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		try {
			// Results are routed by request code. 1000 (gallery) and 1001 (camera) each lead on to
			// cropImage, and 2000 carries the cropped bitmap.
			if(requestCode == 1000 && data != null) {
				handleGalleryResult(data);
			} else if(requestCode == 1001) {
				handleCameraResult(data);
			}else if(requestCode == 2000 && data != null && data.getExtras() != null) {
				Bitmap bitmap = (Bitmap)data.getExtras().get("data");
				if(null != bitmap) {
					// Saving the bitmap sets photoPath, which is what makes leaving the screen
					// upload it.
					photoPath = AppUtils.saveBitmap(bitmap, "photo.png");
					if (backgroundLayout.getVisibility() == View.GONE) {
						backgroundLayout.setVisibility(View.VISIBLE);
					}
					backgroundImage.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.contact_msg_back:
					// The upload thread is started and the screen closes without waiting for its
					// result.
					if(!"".equals(photoPath)) {
						uploadBackground();
					}
					finish();
					break;
				case R.id.rl_onclick:
					showChooseView();
					break;
				case R.id.choose_bgView:
				case R.id.choose_back:
					hideChooseView();
					break;
				case R.id.camera:
					hideChooseView();
					openCamera();
					break;
				case R.id.photo:
					hideChooseView();
					openGallery();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custombg);
		
		try {
			initViews();
			bindListeners();
			loadIntentData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 监听back，上传背景图片
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Same pending-upload check as the back button; the key event is still passed on to
			// the base class.
			if(keyCode == KeyEvent.KEYCODE_BACK && !"".equals(photoPath)) {
				uploadBackground();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
