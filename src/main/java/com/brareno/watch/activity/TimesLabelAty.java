/*
 * Lets the user pick or type a label for one schedule entry and writes it back into a static
 * object held by the calling screen. onCreate loads a fixed list of string resources chosen by the
 * "type" extra, fills the text box from the caller's current label and shows the list; tapping a
 * row copies that row's text into the box. The save button and the back key run the same three
 * checks on the trimmed text before calling setLabel on editingProfile, currentItem or
 * editingAlarm.
 */
package com.brareno.watch.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择本次情景标签
 */
public class TimesLabelAty extends BaseActivity {
	private EditText labelInput;
	private ListView labelList;
	private int[] labelValues;
	private LabelAdapter adapter = new LabelAdapter();
	private int labelType;

	private void loadLabels() {
		try {
			// Extra "type" selects the label set: 0 (the custom profile editor) and 2 (the older
			// time-table editor) give the profile labels, any other value gives the alarm labels.
			// If the extras are missing, labelValues stays null and the list adapter fails on
			// getCount.
			labelType = getIntent().getExtras().getInt("type");
			if (labelType == 0 || labelType == 2) {// 情景模式标签
				labelValues = new int[] { R.string.school, R.string.on_class,
						R.string.after_school, R.string.home, R.string.rest,
						R.string.activity };
			} else {// 闹钟标签
				labelValues = new int[] { R.string.getup,
						R.string.attendclass, R.string.noonbreak,
						R.string.rest };
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输入名称是否合法
	 */
	private boolean isLabelValid() {
		// The negated class rejects ! @ # - $ % ^ & * ( ) { } and the double quote, and the
		// trailing * allows any number of other characters; matches() needs the whole trimmed text
		// to fit, so "Gym 2" passes and "Gym(2)" fails.
		String regEx = "[^!@#\\-$%\\^&*&\\(\\)\\{\\}\"]*";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(labelInput.getText().toString().trim());
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.msg_back:
				// Checks run in order: empty, then longer than 14 trimmed characters, then the
				// character rule; each failure shows a toast and leaves the screen open, so a
				// 15-character label gets label_name_len.
				if (labelInput.getText().toString().trim().length() == 0) {
					Toast.makeText(this, R.string.label_cannt_be_null,
							Toast.LENGTH_SHORT).show();
				} else if (labelInput.getText().toString().trim().length() > 14) {
					Toast.makeText(this, R.string.label_name_len,
							Toast.LENGTH_SHORT).show();
				} else if (!isLabelValid()) {
					Toast.makeText(this, R.string.label_invalid,
							Toast.LENGTH_SHORT).show();
				} else {
					// Uses the same labelType split as loadLabels to pick which caller's object
					// receives the trimmed text.
					if (labelType == 0) {
						TimesModifyAty_new_custom.editingProfile
								.setLabel(labelInput.getText().toString()
										.trim());
					} else if (labelType == 2) {
						TimesModifyAty.currentItem
								.setLabel(labelInput.getText().toString()
										.trim());
					} else {
						AlarmModifyActivity.editingAlarm
								.setLabel(labelInput.getText().toString()
										.trim());
					}
					finish();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.times_label);
			loadLabels();
			// 编辑框
			labelInput = findViewById(R.id.label);
			// Reads the label from a static object owned by the calling screen, so that screen
			// must have set editingProfile, currentItem or editingAlarm before starting this one.
			labelInput
					.setText(labelType == 0 ? TimesModifyAty_new_custom.editingProfile
							.getLabel()
							: labelType == 2 ? TimesModifyAty.currentItem.getLabel()
							: AlarmModifyActivity.editingAlarm.getLabel());
			// 标签列表

			labelList = findViewById(R.id.times_label_list);
			// The adapter reads labelValues directly, so loadLabels must have run before the list
			// is attached.
			labelList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position indexes labelValues in the same order the adapter draws it,
					// and setText with a resource id shows that string.
					labelInput.setText(labelValues[position]);
				}
			});
			findViewById(R.id.msg_back).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a failed check this returns false without calling super, so the back press is
		// consumed and the screen stays; on success the label is stored and super handles the back
		// key normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (labelInput.getText().toString().trim().length() == 0) {
					Toast.makeText(this, R.string.label_cannt_be_null,
							Toast.LENGTH_SHORT).show();
					return false;
				} else if (labelInput.getText().toString().trim().length() > 14) {
					Toast.makeText(this, R.string.label_name_len,
							Toast.LENGTH_SHORT).show();
					return false;
				} else if (!isLabelValid()) {
					Toast.makeText(this, R.string.label_invalid,
							Toast.LENGTH_SHORT).show();
					return false;
				} else {
					if (labelType == 0) {
						TimesModifyAty_new_custom.editingProfile
								.setLabel(labelInput.getText().toString()
										.trim());
					} else if (labelType == 2) {
						TimesModifyAty.currentItem
								.setLabel(labelInput.getText().toString()
										.trim());
					} else {
						AlarmModifyActivity.editingAlarm
								.setLabel(labelInput.getText().toString()
										.trim());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rows reuse the week_list_item layout with its isSelect marker hidden; getItem and getItemId
	 * return placeholders because the click listener works from the position alone.
	 */
	private class LabelAdapter extends BaseAdapter {// 标签适配器
		public int getCount() {
			return labelValues.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TimesLabelAty.this).inflate(
						R.layout.week_list_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.week_value))
					.setText(labelValues[position]);
			convertView.findViewById(R.id.isSelect).setVisibility(View.GONE);
			return convertView;
		}
	}

}
