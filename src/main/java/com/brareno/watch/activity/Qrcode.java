/*
 * Shows a QR code card for a device. The serial number and name come from the launching intent.
 * The serial is appended to a fixed URL prefix and rendered as a 350-pixel QR bitmap, which
 * becomes the image's background, and the label is formatted with the device name.
 */
package com.brareno.watch.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanor.together.utils.scan.QrCodeGenerator;

/**
 * 二维码名片
 * 
 */
public class Qrcode extends BaseActivity {

	private ImageView qrImage;
	private TextView qrLabel;

	/**
	 * Must run before showQrCode, which writes into the two views bound here.
	 */
	private void initViews() {
		this.qrImage = ((ImageView) findViewById(R.id.iv_qrcode));
        this.qrLabel = ((TextView) findViewById(R.id.tv_qrcode));
		findViewById(R.id.msg_back).setOnClickListener(this);
	}
	
	private void showQrCode() {
		try {

			String sn = getIntent().getStringExtra("sn");//设备的SN码
			String name = getIntent().getStringExtra("name");//设备名称
			System.out.println("================sdddd="+sn);
			Bitmap bitmap = QrCodeGenerator.createQrCode("http://w.watch-app.example/w/"+sn, 350);
			BitmapDrawable chatPhotoDrawable = new BitmapDrawable(bitmap);
			qrImage.setBackground(chatPhotoDrawable);

			this.qrLabel.setText(getString(R.string.equipment_qr_code, new Object[] { name }));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.qrcode);
			initViews();
            showQrCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
