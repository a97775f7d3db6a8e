/*
 * Shows the device action buttons as a radial pop-up menu. init must run first: it finds six
 * buttons in the container, gives them one click listener, and sets the centre point and radius.
 * openMenu reads the fence flag from the device configuration, has buildMenuItems choose buttons
 * into visibleItems, and gets a step from computeAngleStep. It then bounces each button out from a
 * base point and fixes its margins when the animation ends. closeMenu hides the buttons again, and
 * menuOpened is only a flag that callers keep.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.LogUtil;
import com.brareno.watch.activity.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuViewGroup {

	private View containerView;
	
	private float angleOffset = 0;  //the angle offset of the first item,the middle of the screen down direction as the 0 angle 
	private float radius = 0;
	private float centerX = 0;
	private float centerY = 0;
	private int screenWidth;
	private int screenHeight;
	
	private View locationButton;
	private View refreshButton;
	private View phoneButton;
	private View monitorButton;
	private View footButton;
	private View fenceButton;
	private ArrayList<View> visibleItems = new ArrayList<View>();
	
	private boolean menuOpened = false;
	private View.OnClickListener clickListener;
	
	/**
	 * Splits 180 degrees, less angleOffset on each side, evenly among the items: 3 gives 120/3 =
	 * 40, 4 gives 160/4 = 40 and 5 gives 170/5 = 34. Two items take a fixed pair that puts them at
	 * -18 and 198 degrees in openMenu. Other counts keep the previous angleOffset.
	 */
	public float computeAngleStep(int itemNumber) {   // calculate the angle of the item
		float angle = 0;
		float angleRange = 0;
		
		switch(itemNumber) {
		case 2:
			angleOffset = 360;
			return -216;
		case 3:
			angleOffset = 30;
			break;
		case 4:
			angleOffset = 10;
			break;
		case 5:
			angleOffset = 5;
			break;
		}
		
		angleRange = 180 - angleOffset*2;
		angle = angleRange/itemNumber;
		
		return angle;
	}
	
	/**
	 * Looks up the configuration for the device type, and within it the block for the project id.
	 * A project-level "fence" wins over the type-level one. Returns 0 if the type entry is missing
	 * or no "has" value can be read, and each failure is only printed.
	 */
	public int getFenceState(Device device) {     //gets the electronic fence status
		int deviceType = device.getDeviceType();
		int projectId = device.getProjectId();
		
		int fenceState = 0;
		
		JSONObject profile = null;
		JSONObject projectProfile = null;
		JSONObject projectFence = null;
		JSONObject typeFence = null;

		try {
			profile = (JSONObject)ToroApplication.getDeviceConfigs()
					.get(String.valueOf(deviceType));
		} catch (JSONException e1) {
			e1.printStackTrace();
			return fenceState;
		}
		
		try {
			projectProfile = (JSONObject) profile.get(String.valueOf(projectId));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			typeFence = profile.getJSONObject("fence");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (projectProfile != null) {
			try {
				projectFence = (JSONObject) projectProfile.get("fence");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (projectFence != null) {
			try {
				fenceState = projectFence.getInt("has");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (typeFence != null) {
			try {
				fenceState = typeFence.getInt("has");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
				
		return fenceState;
	}
	
	/**
	 * Hides the previous buttons, then fills visibleItems in display order, adding the fence
	 * button only when fenceState is non-zero. This yields 2 to 5 buttons, the counts
	 * computeAngleStep handles. It yields none for an unlisted type whose deviceId equals the
	 * signed-in profile's device id.
	 */
	public int buildMenuItems(Device device, int deviceType, int deviceId, int fenceState) {
		
		for(int i = 0; i < visibleItems.size(); i++) {
			visibleItems.get(i).setVisibility(View.GONE);
		}
		
		visibleItems.clear();
		
		if (deviceType == 0) {
			if (fenceState != 0) {
				visibleItems.add(fenceButton);
			}
			visibleItems.add(footButton);
			visibleItems.add(refreshButton);
		} else if (deviceType == 9
				||deviceType == 3
				||deviceType == 8
				||deviceType == 12
				||deviceType == 7
				||deviceType == 16) {
			visibleItems.add(monitorButton);
			if (fenceState != 0) {
				visibleItems.add(fenceButton);
			}
			visibleItems.add(footButton);
			visibleItems.add(locationButton);
			visibleItems.add(phoneButton);
		} else if (deviceId != ToroApplication.userContext.getProfile()
				.getDeviceId()) {
			visibleItems.add(monitorButton);
			if (fenceState != 0) {
				visibleItems.add(fenceButton);
			}
			visibleItems.add(footButton);
			visibleItems.add(refreshButton);
			visibleItems.add(phoneButton);
		}
		
		return visibleItems.size();
	}
	
	/**
	 * Starts at the view's own x and half its height above its own y, then moves by absolute dx,
	 * dy over 600 ms. The layout position itself does not change.
	 */
	public Animation createMoveAnimation(float dx, float dy) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, dx,
				Animation.RELATIVE_TO_SELF, -0.5f, Animation.ABSOLUTE, dy);
		animation.setInterpolator(new BounceInterpolator());
		animation.setDuration(600);
		return animation;
	}
	
	/**
	 * Caches the six buttons that buildMenuItems picks from, plus the centre and radius that
	 * openMenu uses. The centre sits 20 px above the screen middle.
	 */
	public void init(Context context, View containerView, View.OnClickListener listener) {
		this.containerView = containerView;
		this.clickListener = listener;
		
		screenWidth = AppUtils.getScreenWidth(context);
		screenHeight = AppUtils.getScreenHeight(context);
		radius = AppUtils.scalePixel(context, 100);
		centerX = screenWidth/2;
		centerY = screenHeight/2 - 20;
		
		phoneButton = this.containerView.findViewById(R.id.menu_phone);
		fenceButton = this.containerView.findViewById(R.id.menu_fence);
		locationButton = this.containerView.findViewById(R.id.menu_location);
		footButton = this.containerView.findViewById(R.id.menu_foot);
		refreshButton = this.containerView.findViewById(R.id.menu_refresh);
		monitorButton = this.containerView.findViewById(R.id.menu_monitor);
		
		phoneButton.setOnClickListener(this.clickListener);
		fenceButton.setOnClickListener(this.clickListener);
		locationButton.setOnClickListener(this.clickListener);
		footButton.setOnClickListener(this.clickListener);
		refreshButton.setOnClickListener(this.clickListener);
		monitorButton.setOnClickListener(this.clickListener);
	}
	
	public void openMenu(Device device, int deviceType, int deviceId) {
		
		int fenceState = getFenceState(device);
		int itemNumber = buildMenuItems(device, deviceType, deviceId, fenceState);
		float angleStep = computeAngleStep(itemNumber);
		
		float angle = 0;
		// With 4 items the angles come out as 332, 292, 252 and 212 degrees. Because screen y
		// grows downward, their negative sines place all four buttons above the base point.
		for (int i = 0; i < itemNumber; i++) {
			ImageView view = (ImageView) visibleItems.get(i);
			
			angle = 360 - (i*angleStep + angleOffset) - 18;
			
			LogUtil.logInfo("openAnimation", "openAnimation " + angle);
			
			final float dx = (float) (radius*Math.cos(angle * Math.PI / 180));
			final float dy = (float) (radius*Math.sin(angle * Math.PI / 180));
			
			Animation animation = createMoveAnimation(dx, dy);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			final ImageView imageView = view;
			final float baseX = (float) (centerX - view.getDrawable().getIntrinsicWidth()/2);
			// baseX centres the drawable on centerX, and baseY puts its top two drawable heights
			// above centerY.
			final float baseY = (float) (centerY - view.getDrawable().getIntrinsicHeight() * 2);
			
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					imageView.clearAnimation();
					// The animation only moves the drawing, so when it ends the margins are moved
					// to base plus offset. This keeps the button where it visually stopped.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = (int) (baseX + dx);
					layoutParams.topMargin = (int) (baseY + dy);
					
					imageView.setLayoutParams(layoutParams);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
			});
			
			layoutParams.leftMargin = (int) baseX;
			layoutParams.topMargin = (int) baseY;
			
			view.clearAnimation();
			view.setLayoutParams(layoutParams);
			view.setVisibility(View.VISIBLE);
			
			view.startAnimation(animation);
		}
	}
	
	public void setMenuOpened(boolean opened) {
		this.menuOpened = opened;
	}
	
	public boolean isMenuOpened() {
		return menuOpened;
	}
	
	/**
	 * Hides and forgets the buttons of the last build without touching menuOpened.
	 */
	public void closeMenu() {
		for (int i = 0; i < visibleItems.size(); i++) {
			View view = visibleItems.get(i);
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
		visibleItems.clear();
	}
}
