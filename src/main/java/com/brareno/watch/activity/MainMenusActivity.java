package com.brareno.watch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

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
		setContentView(R.layout.main_menus);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		if (tabs[index] == null) {
			tabs[index] = createTab(index);
		}
		if (tabs[index] != null) {
			currentTab = index;
			getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, tabs[index]).commit();
		}
	}

	private Fragment createTab(int index) {
		switch (index) {
			case 3:
				return new SettingsActivity();
			default:
				return null;
		}
	}
}
