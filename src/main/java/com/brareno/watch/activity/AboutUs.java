/*
 * Shows the about screen. It reveals the about section, sizes the logo to two thirds of its
 * drawable's natural size, fills in the app version and closes when the back button is tapped.
 * onCreate loads the logo drawable before calling initViews, which reads its intrinsic size.
 */
package com.brareno.watch.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;

public class AboutUs extends BaseActivity implements View.OnClickListener{
	
	private ImageView logoView = null;
	
	private Drawable logoDrawable = null;
	
	private TextView versionText = null;
	
	private ImageView backButton = null;
	
	private void initViews() {
		try {
			View inland_about = findViewById(R.id.inland_about);
			inland_about.setVisibility(View.VISIBLE);
			logoView = findViewById(R.id.about_logo_img);
			// Integer math scales both sides to two thirds. For example, a 300x150 drawable gives
			// a 200x100 view, and 100 becomes 66 because the division truncates.
			logoView.setLayoutParams(new LinearLayout.LayoutParams(logoDrawable.getIntrinsicWidth() * 2 / 3, logoDrawable.getIntrinsicHeight() * 2 / 3));
			versionText = findViewById(R.id.appVersionName);
			
			// Debug builds show the bare version name; other builds wrap it in the about_version
			// format string.
			if(ToroApplication.isDebugMode) {
				String versionName = AppUtils.getVersionName(this);
				versionText.setText(versionName);
			} else {
				String versionName = AppUtils.getVersionName(this);
				versionText.setText(getString(R.string.about_version, versionName));
			}
			
			backButton = findViewById(R.id.about_back);
			backButton.setOnClickListener(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
			case R.id.about_back:
				finish();
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.about_us);
			
			Resources res = getResources();
			// Must be loaded before initViews, because the logo's layout size is taken from this
			// drawable.
			logoDrawable = res.getDrawable(R.drawable.about_logo);
			
			initViews();
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
