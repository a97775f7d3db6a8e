/*
 * Lets the user compose a check-in from a text note, an optional picture and a place, then submits
 * it and returns the result to the caller. On creation a background lookup of nearby places
 * starts; its response is kept in a field that processMessage reads to name the first place and
 * set the location parameter sent later. Pictures come from the camera, through a rotate overlay
 * for full-size shots, or from the gallery, and every route leaves the chosen image in
 * photoBitmap. Submission runs on a worker thread that stores the server reply in a field and
 * signals submitHandler, which reports failure or hands the check-in back through setResult.
 */
package com.brareno.watch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.PoiBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.CheckInAddResponse;
import com.pridanor.together.api.response.PoiGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.utils.DeviceFactory;

import java.io.File;
import java.util.List;

/**
 * Also receives clicks from the two overlays added to the window decor, so onClick dispatches on
 * ids from the main layout and from both overlay layouts.
 */
public class MarkPhotoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton = null;
    private ProgressDialog progressDialog;
    private EditText markEditText = null;
    private Button sendButton = null;
    private TextView addressView = null;
    private ImageView picView = null;
    /**
     * Location sent with a check-in; this placeholder is restored when the place picker reports
     * flag 1, and is otherwise replaced by a formatted longitude and latitude taken from a place.
     */
    private String locationParam = "0,0,0,0,0";
    private double latitude = 0;
    private double longitude = 0;
    private ImageView deletePicView = null;
    private ViewGroup rootView = null;
    /**
     * Path of the file written just before upload, or null when the check-in carries no picture;
     * it is set on the submit thread.
     */
    String markPhotoPath = null;

    /**
     * Written on the lookup thread and read by processMessage; stays null when the request threw.
     */
    private PoiGetResponse poiResponse = null;
    private List<PoiBean> poiList = null;
    private ImageView rotateImageView = null;
    private View rotateOverlay = null;
    /**
     * Result of the latest turn in the rotate overlay; stays null until left or right is pressed,
     * and in that case confirming keeps the unrotated photoBitmap.
     */
    private Bitmap rotatedBitmap = null;
    private Matrix rotateMatrix = new Matrix();
    /**
     * Cumulative angle in degrees, reset to zero for each new camera photo; two left presses give
     * -180.
     */
    private float rotationAngle = 0;

    private View chooseOverlay = null;
    private View chooseBottomView = null;
    private CheckInAddResponse checkInResponse;
    /**
     * Created without a looper argument, so it handles messages on the thread that builds the
     * activity, which lets the submit thread hand checkInResponse over for UI work here.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // The dialog from showProgress is not cancelable, so this dismissal is what
                // releases the screen.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Null means addCheckIn threw before assigning a reply.
                if (checkInResponse == null) {
                    Toast.makeText(MarkPhotoActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                } else if (!checkInResponse.isSuccess()) {
                    Toast.makeText(MarkPhotoActivity.this, checkInResponse.getMessage(MarkPhotoActivity.this),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 设定成功跳转到上级页面
                    try {
                        String mark = markEditText.getText().toString().trim();
                        // Only the first returned check-in is read for its time and photo.
                        long time = checkInResponse.getCheckIns().get(0).getTime();
                        String photo = checkInResponse.getCheckIns().get(0).getPhoto();
                        String photoPath = null;
                        if (photo != null && !"".equals(photo)) {
                            // 文件名
                            String fileName = photo.substring(photo.lastIndexOf("/"));
                            // The bitmap already held here is saved under the server's file name,
                            // so the caller receives a local copy named like the uploaded photo.
                            photoPath = AppUtils.saveBitmap(photoBitmap, fileName);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("time", time);
                        intent.putExtra("photo", photo);
                        intent.putExtra("mark", mark);
                        // Every successful result carries the fixed type 1; photoPath stays null
                        // when the server returned no photo.
                        intent.putExtra("type", 1);
                        intent.putExtra("photoPath", photoPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Place name placed in the notes; set from the first lookup result or from the picker, and
     * null when the picker clears the place.
     */
    private String poiName = null;
    /**
     * The one picture that is shown and uploaded; every image source writes it, while delete, back
     * on the rotate overlay and onDestroy clear it.
     */
    private Bitmap photoBitmap = null;
    /**
     * Target height in pixels for the sample size in decodeSampledBitmap; the width plays no part.
     */
    int maxSize = 480;

    private void setupRotateOverlay() {
        try {
            // Runs only once, since rootView is set on the first pass; the overlay is added hidden
            // to the decor view so that, when shown, it covers the whole window.
            if (rootView == null) {
                rootView = (ViewGroup) getWindow().getDecorView();
                LayoutInflater inflater = LayoutInflater.from(this);
                rotateOverlay = (View) inflater.inflate(R.layout.rorateimg_view, null);
                rotateOverlay.setVisibility(View.GONE);
                rootView.addView(rotateOverlay);
                rotateImageView = rotateOverlay.findViewById(R.id.rorateImg);
                View bgView = rotateOverlay.findViewById(R.id.bg);
                // The background gets a listener so it takes taps; its id falls to the default
                // branch in onClick, so those taps do nothing.
                bgView.setOnClickListener(this);
                ImageView left = rotateOverlay.findViewById(R.id.left);
                ImageView right = rotateOverlay.findViewById(R.id.right);
                ImageView usingView = rotateOverlay.findViewById(R.id.using);
                left.setOnClickListener(this);
                right.setOnClickListener(this);
                usingView.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the picked image, preferring a file path from the media store data column and falling
     * back to decoding straight from the uri; both routes decode to fit 480 by 800.
     */
    private void loadGalleryImage(Intent data) {
        try {
            Uri uri = data.getData();
            if (uri != null) {
                // Providers other than the media store can give no row or no path; the image
                // is then read from the uri itself.
                String photoPath = null;
                // The query may return no row or no such column; any exception here just leaves
                // photoPath null so the uri route is used.
                try {
                    Cursor cursor = managedQuery(uri, new String[] {
                        MediaStore.Images.Media.DATA
                    }, null, null, null);
                    int imageCameraIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst() && imageCameraIndex >= 0) {
                        photoPath = cursor.getString(imageCameraIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                photoBitmap = photoPath != null ? AppUtils.decodeSampledBitmap(this, photoPath, 480, 800)
                        : AppUtils.decodeSampledBitmap(this, uri, 480, 800);
                // 保存所选图片
                AppUtils.saveBitmap(photoBitmap, "photo.jpg");
                // 显示所选图片缩略图
                if (photoBitmap != null) {
                    // With a known path the thumbnail is loaded separately through BitmapLoader,
                    // while photoBitmap keeps the sampled decode that will be uploaded.
                    picView.setImageBitmap(photoPath != null ? BitmapLoader.loadBitmap(photoPath, false) : photoBitmap);
                    deletePicView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出常规的等待对话框
     * 
     * @param msg
     */
    protected void showProgress(String msg) {
        try {
            // Each call builds a fresh dialog and replaces the field, so submitHandler dismisses
            // only the latest one.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            backButton = findViewById(R.id.back);
            backButton.setOnClickListener(this);
            markEditText = findViewById(R.id.mark_content);
            sendButton = findViewById(R.id.sendButton);
            sendButton.setOnClickListener(this);
            addressView = findViewById(R.id.address);
            addressView.setText(R.string.myloc);
            addressView.setOnClickListener(this);
            picView = findViewById(R.id.pic);
            picView.setOnClickListener(this);
            deletePicView = findViewById(R.id.deletePic);
            deletePicView.setOnClickListener(this);

            findViewById(R.id.address).setOnClickListener(this);
            // The lookup starts as soon as the views exist, so the address text shows the
            // placeholder until processMessage replaces it.
            fetchLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the camera reply in two forms: a small bitmap in the data extra is shown at once,
     * while a full image written to a file goes through the rotate overlay first.
     */
    private void handleCameraResult(Intent data) {
        try {
            if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                photoBitmap = (Bitmap) data.getExtras().get("data");
                // 三星手机上旋转相机返回的图片
                if (Build.BRAND.toLowerCase().indexOf("samsung") != -1) {
                    // The brand test is a lower-cased substring match; on matching devices the
                    // image is turned 90 degrees before display.
                    photoBitmap = AppUtils.rotateBitmap(photoBitmap, 90);
                }
                picView.setImageBitmap(photoBitmap);
                deletePicView.setVisibility(View.VISIBLE);
            } else {
                // 拍照保存的文件路径
                String path = AppUtils.photoPath;
                File temp = new File(path);
                // Nothing is shown when the file is missing or zero bytes long.
                if (!temp.exists() || !(temp.length() > 0) || path == null || "".equals(path)) {
                    return;
                }
                photoBitmap = decodeSampledBitmap(path);
                // 三星手机上旋转相机返回的图片
                if (Build.BRAND.toLowerCase().indexOf("samsung") != -1) {
                    photoBitmap = AppUtils.rotateBitmap(photoBitmap, 90);
                }
                // 显示摄像头获取的图片
                rotationAngle = 0;
                // Clearing the earlier result keeps a rotation from a previous photo from being
                // applied when this one is confirmed.
                rotatedBitmap = null;
                rotateOverlay.setVisibility(View.VISIBLE);
                rotateImageView.setImageBitmap(photoBitmap);

                // 删除缓存照片
                File file = new File(path);
                // The capture file is removed once decoded, and photoPath is cleared so the same
                // file is not read again.
                if (file.exists()) {
                    file.delete();
                }
                // 图片路径置null
                AppUtils.photoPath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes at a reduced size chosen from the image height: a first pass reads only the bounds,
     * then height over maxSize is rounded to nearest. A 1200-pixel height gives 2 with remainder
     * 240, which reaches half of 480 and rounds up to 3; an 800-pixel height gives 1 and rounds up
     * to 2.
     */
    private Bitmap decodeSampledBitmap(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodedBitmap = BitmapFactory.decodeFile(path, options);
            int be = (int) (options.outHeight / (float) maxSize);
            int remainder = (int) (options.outHeight % (float) maxSize);
            if (remainder / (float) maxSize >= 0.5) {
                be++;
            }
            // Heights under 240 round to zero, which becomes 1 so the full image is decoded; a
            // 300-pixel height already rounds up to 1.
            options.inSampleSize = be > 0 ? be : 1;
            options.inJustDecodeBounds = false;
            // The result is also kept in decodedBitmap so onDestroy can recycle it.
            decodedBitmap = BitmapFactory.decodeFile(path, options);
            return decodedBitmap;
    }

    /**
     * 根据当前位置获得poi点
     */
    private void fetchLocation() {
        try {
            // getPoi is called on a worker thread, and its reply reaches the UI only through the
            // shared poiResponse field.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // 获得当前位置
                    Device device = ToroApplication.userContext.getProfile();
                    // The query uses the profile's stored longitude and latitude, passed in that
                    // order.
                    String location = DeviceFactory.formatLocation(device.getLon(), device.getLat());

                    try {
                        // 获得poi点
                        poiResponse = ApiRequests.getPoi(device, location);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } finally {
                        // Sent in finally so a message goes out even when the request throws and
                        // poiResponse stays null.
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning left subtracts 90 degrees; three lefts give -270, the same position as one right.
     */
    private void rotateLeft() {
        rotationAngle = rotationAngle - 90;
        applyRotation();
    }

    private void applyRotation() {
        try {
            // setRotate replaces any earlier transform, so the matrix holds only the total angle.
            rotateMatrix.setRotate(rotationAngle);
            // The source is always photoBitmap, never the last rotatedBitmap, so repeated turns do
            // not stack resampling; the true flag enables filtering.
            rotatedBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(),
                    rotateMatrix, true);
            rotateImageView.setImageBitmap(rotatedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rotateRight() {
        try {
            rotationAngle = rotationAngle + 90;
            applyRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits a rotation only if one was made, then closes the overlay and shows the result as the
     * thumbnail.
     */
    private void confirmRotatedImage() {
        try {
            if (rotatedBitmap != null) {
                photoBitmap = rotatedBitmap;
            }
            rotateOverlay.setVisibility(View.GONE);
            picView.setImageBitmap(photoBitmap);
            deletePicView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            // The keyboard is hidden through the focused view's window token, so nothing happens
            // when no view has focus.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms leaving when the user has input. The negative button carries the OK label and
     * finishes, while the positive button carries the cancel label and only closes the dialog.
     */
    private void showQuitDialog() {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.quit_edit_log);
            b.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            b.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChooseMenu() {
        try {
            // The menu is built on first use and attached to the decor view; later calls only show
            // it again and replay the slide-in on its bottom panel.
            if (chooseOverlay == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                chooseOverlay = (View) inflater.inflate(R.layout.header_choose_view, null);
                chooseBottomView = chooseOverlay.findViewById(R.id.chooseheader_bottom_view);
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.addView(chooseOverlay);

                View bgView = chooseOverlay.findViewById(R.id.choose_bgView);
                // The background and back view both route to onClick, where only choose_back hides
                // the menu and background taps do nothing.
                bgView.setOnClickListener(this);
                View backs = chooseOverlay.findViewById(R.id.choose_back);
                backs.setOnClickListener(this);
                View camera = chooseOverlay.findViewById(R.id.camera);
                camera.setOnClickListener(this);
                View photo = chooseOverlay.findViewById(R.id.photo);
                photo.setOnClickListener(this);

            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_bottom_to_top);
            chooseOverlay.setVisibility(View.VISIBLE);
            chooseBottomView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏选择菜单
     */
    private void hideChooseMenu() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
            // The overlay is hidden only when the slide-out ends, so the panel is seen leaving;
            // hiding it at once would cut the animation short.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    chooseOverlay.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            chooseBottomView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开图库选择图片
     */
    private void openGallery() {
        try {
            // GET_CONTENT with the openable category asks any image provider for a picture that
            // can be opened as a stream; the reply arrives in onActivityResult under code 2000.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交图片
     */
    private void submitMark() {
        try {
            // 获取标记的内容
            final String content = markEditText.getText().toString().trim();
            // Rejects a submission only when place name, text and picture are all absent; any one
            // of them is enough.
            if (poiName == null && ("".equals(content) || content == null) && photoBitmap == null) {
                Toast.makeText(this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
            } else {
                showProgress(getString(R.string.edit_commit_waiting));
                // 提交标记数据
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The newline goes in only when both place and text are non-empty: place
                        // Park and text hi give #Park#, a newline, then hi; no place gives just
                        // hi; an empty text gives just #Park#.
                        String notes = (poiName == null ? "" : ("#" + poiName + "#"))
                                + ((poiName == null || "".equals(poiName)) || "".equals(content)
                                        || content == null ? "" : "\n") + content;
                        // Without a picture the check-in goes out with a null file; with one, the
                        // bitmap is first written to mark.png and that file is uploaded. Either
                        // way submitHandler is signalled in finally.
                        if (photoBitmap == null) {
                            markPhotoPath = null;
                            try {
                                checkInResponse = ApiRequests.addCheckIn(ToroApplication.userContext.getProfile(),
                                        locationParam, notes, null);
                            } catch (ApiException e) {
                                e.printStackTrace();
                            } finally {
                                submitHandler.sendEmptyMessage(0);
                            }
                        } else {
                            markPhotoPath = AppUtils.saveBitmap(photoBitmap, "mark.png");
                            try {
                                checkInResponse = ApiRequests.addCheckIn(ToroApplication.userContext.getProfile(),
                                        locationParam, notes, new File(markPhotoPath));
                            } catch (ApiException e) {
                                e.printStackTrace();
                            } finally {
                                submitHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相机，拍照获取图片
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Asks the camera to write a full image to camera.jpg; the reply is handled under code
            // 1001 by handleCameraResult.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils.getPhotoFile("camera.jpg"))));
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the place lookup result. A failed or missing response shows the failure text, an
     * empty list leaves the text as it was, and otherwise the first place sets the name, the shown
     * address and locationParam. It returns true in every case.
     */
    @Override
    protected boolean processMessage(Message msg) {
        try {
            if (poiResponse == null || !poiResponse.isSuccess()) {
                addressView.setText(R.string.get_address_failed);
            } else {
                // poiList stays null until a successful response arrives, which the address click
                // checks before opening the picker.
                poiList = poiResponse.getPois();
                if (poiList == null || poiList.size() <= 0) {
                } else {
                    PoiBean poi = poiList.get(0);
                    addressView.setText(poi.getName());
                    poiName = poi.getName();
                    // 要发送给服务器的参数
                    locationParam = DeviceFactory.formatLocation(poi.getOlon(), poi.getOlat());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Dispatches results by request code: 1001 camera, 1000 place picker, 2000 gallery. resultCode
     * is not checked, so each handler decides from the data alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 相机拍照获取图片
            if (requestCode == 1001) {
                handleCameraResult(data);
            }
            // 地点选取的返回
            else if (requestCode == 1000) {
                if (data != null && data.getExtras() != null) {
                    // Flag 0 carries a chosen place with coordinates, flag 1 clears the place and
                    // restores the placeholder location, and any other value changes nothing.
                    int flag = data.getExtras().getInt("flag");
                    if (flag == 0) {
                        poiName = data.getExtras().getString("address"); // 标记位置信息
                        latitude = data.getExtras().getDouble("lat"); // 坐标
                        longitude = data.getExtras().getDouble("lon"); // 坐标
                        // 要发送给服务器的参数
                        locationParam = DeviceFactory.formatLocation(longitude, latitude);
                        addressView.setText(poiName);
                    } else if (flag == 1) {
                        poiName = null;
                        locationParam = "0,0,0,0,0";
                        addressView.setText(R.string.myloc); // 标记位置信息
                    }
                }
            }
            // 从图库中选取图片
            else if (requestCode == 2000) {
                loadGalleryImage(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.choose_back:
                    hideChooseMenu();
                    break;
                case R.id.camera:
                    hideChooseMenu();
                    openCamera();
                    break;
                case R.id.photo:
                    hideChooseMenu();
                    openGallery();
                    break;
                // 标记图片发表
                case R.id.sendButton:
                    if (!AppUtils.isDuplicateCall()) {
                        submitMark();
                    }
                    break;
                // 返回
                case R.id.back:
                    // Leaves at once when there is no picture and no text; a chosen place alone
                    // does not bring up the dialog.
                    if (photoBitmap == null && "".equals(markEditText.getText().toString().trim())) {
                        finish();
                    } else {
                        showQuitDialog();
                    }
                    break;
                // 地点
                case R.id.address:
                    if (poiList == null) {
                        Toast.makeText(this, R.string.no_poi, Toast.LENGTH_SHORT).show();
                    } else {
                        // The list is handed over through a static field on the picker activity
                        // rather than through the intent; its reply comes back under code 1000.
                        MarkActivity.poiBeans = poiList.toArray(new PoiBean[] {});
                        Intent intent = new Intent(this, MarkActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                    break;
                // 插入图片
                case R.id.pic:
                    hideKeyboard();
                    showChooseMenu();
                    break;

                // 向左旋转
                case R.id.left:
                    rotateLeft();
                    break;
                // 向右旋转
                case R.id.right:
                    rotateRight();
                    break;
                // 使用当前图片
                case R.id.using:
                    confirmRotatedImage();
                    break;
                // 删除图片
                case R.id.deletePic:
                    // The thumbnail is always cleared, but the bitmap is recycled and the delete
                    // icon hidden only when a live bitmap is present.
                    picView.setImageBitmap(null);
                    if (photoBitmap != null && !photoBitmap.isRecycled()) {
                        photoBitmap.recycle();
                        photoBitmap = null;
                        deletePicView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.markphoto_activity);
            initViews();
            // The rotate overlay is set up here, before any camera reply, because
            // handleCameraResult shows it and onKeyDown reads its visibility without a null check.
            setupRotateOverlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Both the current photo and the last sampled decode are recycled; when they are the
            // same object the isRecycled check skips the second call.
            if (photoBitmap != null && !photoBitmap.isRecycled()) {
                photoBitmap.recycle();
                photoBitmap = null;
            }
            if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
                decodedBitmap.recycle();
                decodedBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass call sits outside the try, so it runs even if recycling throws.
        super.onDestroy();
    }

    /**
     * @name onKeyDown
     * @descrpition 按回退按钮时隐藏遮罩层
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes whichever overlay is open, the picker menu before the rotate overlay;
        // returning false without the superclass call skips the default handling for that press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (chooseOverlay != null && chooseOverlay.getVisibility() == View.VISIBLE) {
                    hideChooseMenu();
                    return false;
                } else if (rotateOverlay.getVisibility() == View.VISIBLE) {
                    rotateOverlay.setVisibility(View.GONE);
                    // Closing the rotate overlay with back drops the camera photo entirely instead
                    // of keeping the unrotated one.
                    photoBitmap = null;
                    picView.setImageBitmap(null);
                    deletePicView.setVisibility(View.GONE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    public void onLowMemory() {
        // Only delegates to the superclass, as onPause and onResume below also do.
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Holds the last bitmap from decodeSampledBitmap, including the bounds-only pass, which yields
     * null.
     */
    Bitmap decodedBitmap;
}
