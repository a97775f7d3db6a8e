package com.brareno.watch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.service.LocationReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Main menu: hosts the four tab fragments (map, messages, members, settings) above the tab bar.
 */
public class MainMenusActivity extends FragmentActivity implements View.OnClickListener {

	/** Index of the shown tab; 2 is the member list. */
	public static int currentTab = 0;
	/** Unread message counts by device id; 0 holds the system messages. */
	public static Map<Integer, Integer> unreadCounts = new HashMap<Integer, Integer>();
	/** Unread activity feed counts by device id. */
	public static Map<Integer, Integer> unreadCommunicationCounts = new HashMap<Integer, Integer>();
	public static int unreadCommunicationTotal = 0;

	public ProgressBar loadingBar;

	private final int[] tabIds = {R.id.tab_map, R.id.tab_msgs, R.id.tab_members, R.id.tab_settings};
	private Fragment[] tabs = new Fragment[tabIds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.addActivity(this);
		setContentView(R.layout.main_menus);
		loadingBar = findViewById(R.id.loadingBar);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
		}
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationReporter.getInstance(this).startLocating();
	}

	@Override
	protected void onDestroy() {
		AppUtils.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				showTab(i);
			}
		}
	}

	/**
	 * Tabs stay added once created (their receivers keep the lists fresh); the others are hidden.
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (tabs[index] == null) {
			tabs[index] = createTab(index);
			transaction.add(R.id.tab_content, tabs[index], "tab" + index);
		}
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null && i != index) {
				transaction.hide(tabs[i]);
			}
		}
		currentTab = index;
		transaction.show(tabs[index]).commit();
	}

	private Fragment createTab(int index) {
		switch (index) {
			case 0:
				return new MapsActivity();
			case 1:
				return new SysMsgsActivity();
			case 2:
				return new AddressListActivity();
			default:
				return new SettingsActivity();
		}
	}
}
