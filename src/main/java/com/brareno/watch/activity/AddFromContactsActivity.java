/*
 * Lets the user pick phone numbers from the device contacts and returns them as ContactBean
 * objects under the "members" result extra. A CursorAdapter runs a filtered ContactsContract Data
 * query on a background thread. Its changeCursor stores each new cursor in the activity's shared
 * cursor field, so row clicks read the same rows the list shows. Row clicks and checkbox clicks
 * both toggle Data row ids in selectedIds, capped by the "max" extra. On done, submitSelection
 * re-queries those ids, normalises names and numbers, and returns them unless more than five rows
 * come back.
 */
package com.brareno.watch.activity;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.commons.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 联系人管理
 */
public class AddFromContactsActivity extends ListActivity implements TextWatcher, OnClickListener {
	
	/**
	 * Cursor currently shown by the adapter; changeCursor replaces and closes it, and
	 * onListItemClick positions it to read a row id.
	 */
	private Cursor cursor;
	/**
	 * Data._ID values of the checked rows, shared by the row-click and checkbox-click paths; each
	 * id is added at most once.
	 */
	private LinkedList<Long> selectedIds; 

	/**
	 * Column order matters: code reads index 0 as the row id, 1 as the display name and 2 as the
	 * number.
	 */
	static final String[] PROJECTION = new String[] { Data._ID, Phone.DISPLAY_NAME, Phone.NUMBER, };
	private ContactCursorAdapter adapter;
	
	/**
	 * Overwritten in onCreate by the "max" extra; limits how many rows can be checked.
	 */
	int maxCount = 20;
	ArrayList<ContactBean> members = new ArrayList<ContactBean>();
	
	/**
	 * Returns true when no character is a letter or digit, including for an empty string; for
	 * example "+- " gives true and "a-1" gives false.
	 */
	private boolean hasNoLetterOrDigit(String str) {
	    boolean flag = true;
	    try {
	        char[] chars = str.toCharArray();
	        for (int i = 0; i < chars.length; i++) {
	            if (Character.isLetterOrDigit(chars[i])) {
	                flag = false;
	                break;
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return flag;
	}

	
	/**
	 * Installs the cursor adapter with no cursor yet; rows appear once the first filter run
	 * reaches changeCursor.
	 */
	private void initList() {
		try {
			final ListView list = getListView();
			adapter = new ContactCursorAdapter(this);
			this.setListAdapter(adapter);
			list.setSaveEnabled(false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private String getSearchText() {
		return null;
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getListView().getWindowToken(), 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when nothing is selected (the activity just finishes) or when the lookup
	 * yields more than five numbers; otherwise it sets RESULT_OK with the beans and finishes.
	 */
	private boolean submitSelection() {
		try {
			if (selectedIds.size() == 0) {
				finish();
				return false;
			}

			// Builds an OR list of row ids, e.g. ids 3 and 7 give "(_id = 3 OR _id = 7) AND
			// (mimetype = ?)", restricted to phone rows.
			String selection = "";
			int num = 0;
			for(int i = 0; i < selectedIds.size(); i++) {
				Long id = selectedIds.get(i);
				if (id != null) {
					long val = id.longValue();
					if (num == 0) {
						selection += "(" + Data._ID + " = " + val;
					} else {
						selection += " OR " + Data._ID + " = " + val;
					}
					num++;
				}
			}
			selection += ")";
			selection += " AND (" + Data.MIMETYPE + " = ? )";

			final ContentResolver cr = getContentResolver();
			final Cursor phone = cr.query(Data.CONTENT_URI, PROJECTION, selection, new String[] { Phone.CONTENT_ITEM_TYPE },
					Contacts.SORT_KEY_PRIMARY);
			while (phone.moveToNext()) {
				String name = phone.getString(1);
				if (TextUtils.isEmpty(name))
					name = getString(R.string.unknown);
				// Hyphens and commas become spaces, so "Smith-Jones, Ann" becomes "Smith Jones
				// Ann".
				name = name.replaceAll("-", " ").replaceAll(",", " ");

				String number = phone.getString(2);
				// Keeps only '+' and digits, so "+1 (555) 123-4567" becomes "+15551234567".
				number = number.replaceAll("[^+0-9]", "");
				number = number.trim();
				
				ContactBean bean = new ContactBean();
				bean.setName(name);
				bean.setMobile(number);
				members.add(bean);
			}
			phone.close();
			// The cap here counts returned phone rows, not the "max" extra; on rejection the
			// collected list is reset so a later attempt starts empty.
			if(members.size() > 5){
				
				members = new ArrayList<ContactBean>();
				
				Toast.makeText(this, getString(R.string.add_from_contexts_limit), Toast.LENGTH_SHORT).show();
				return false;
			}
			
			Intent intent = new Intent();
			intent.putExtra("members", members);
			setResult(RESULT_OK, intent);
			finish();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void afterTextChanged(Editable s) {
		try {
			adapter.getFilter().filter(getSearchText());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	public void onTextChanged(CharSequence sequence, int start, int before,
			int count) {
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.btn_done: {
					submitSelection();
					break;
				}
				case R.id.btn_discard:
					finish();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtils.addActivity(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
			setContentView(R.layout.add_from_contacts);
	
			Bundle bundle = getIntent().getExtras();
			// The caller must supply the "max" extra; its value replaces the default of 20.
			maxCount = bundle.getInt("max");
			
			findViewById(R.id.btn_done).setOnClickListener(this);
			findViewById(R.id.btn_discard).setOnClickListener(this);
			// Must exist before the adapter binds any row, because binding reads it to set
			// checkbox state.
			selectedIds = new LinkedList<Long>();
			initList();
	
			// An empty constraint makes queryContacts return every phone row, which loads the
			// initial list.
			adapter.getFilter().filter("");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			AppUtils.removeActivity(this);
			// Closes whichever cursor changeCursor last stored.
			if (cursor != null)
				cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View selectedView, final int position,
			final long id) {
		try {
			hideKeyboard();
			CheckBox checkBox = selectedView.findViewById(R.id.mark_item_checkbox);
			// Relies on the shared cursor being the one the adapter shows, so the clicked position
			// maps to the same row.
			cursor.moveToPosition(position);
			Long contactId = cursor.getLong(0);
			if(checkBox.isChecked()){
				checkBox.setChecked(false);
				if(selectedIds.contains(contactId)){
					selectedIds.remove(contactId);
				}
			}else{
				checkBox.setChecked(true);
				// Checks the box first and unchecks it again when the limit is already reached, so
				// the box never shows more checks than selectedIds holds.
				if(maxCount <= selectedIds.size()){
					Toast.makeText(this, R.string.white_list_max_item, Toast.LENGTH_SHORT).show();
					checkBox.setChecked(false);
				}else if(!selectedIds.contains(contactId)){
					selectedIds.add(contactId);
				}
			}
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Adapter whose query, binding and cursor swap all feed the enclosing activity's cursor and
	 * selectedIds.
	 */
	private final class ContactCursorAdapter extends CursorAdapter {
		private LayoutInflater inflater;

		public ContactCursorAdapter(final Context context) {
			// Starts with no cursor and no auto-requery; data arrives only through filter runs.
			super(context, null, false);
			inflater = LayoutInflater.from(context);
		}

		Cursor queryContacts(final String constraint) {
			final ContentResolver cr = getContentResolver();
			
			Cursor cursor;
			
			// Empty or punctuation-only input lists every phone row sorted by the primary sort
			// key.
			if(TextUtils.isEmpty(constraint) || hasNoLetterOrDigit(constraint)){
				cursor = cr.query(Data.CONTENT_URI, PROJECTION, Data.MIMETYPE + " = ? ", new String[] { Phone.CONTENT_ITEM_TYPE },
						Contacts.SORT_KEY_PRIMARY);
			}else{
				String rawContactId = null;
				String contactId = null;
	
				// Otherwise the contacts filter URI finds matching contact ids, which are then
				// used to fetch their phone rows from Data.
				Cursor contacts = cr.query(Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(constraint)), new String[] { Contacts._ID, }, null, null, Contacts._ID);
				if (contacts.getCount() > 0) {
					int num = 0;
					while (contacts.moveToNext()) {
						contactId = contacts.getString(0);
						// Joins the ids into a clause, e.g. ids 4 and 9 give "(contact_id = 4 OR
						// contact_id = 9) AND (mimetype = ?)".
						if (num == 0) {
							rawContactId = "(" + Data.CONTACT_ID + " = " + contactId;
						} else {
							rawContactId += " OR " + Data.CONTACT_ID + " = " + contactId;
						}
						num += 1;
					}
					contacts.close();
	
					String selection = rawContactId;
					selection += ")";
					selection += " AND (" + Data.MIMETYPE + " = ? )";
					cursor = cr.query(Data.CONTENT_URI, PROJECTION, selection, new String[] { Phone.CONTENT_ITEM_TYPE }, Contacts.SORT_KEY_PRIMARY);
				} else {
					contacts.close();
					// With no matching contact, a Data query keyed on CONTACT_ID with an empty
					// argument is still run, so a cursor rather than null reaches changeCursor.
					cursor = cr.query(Data.CONTENT_URI, PROJECTION, Data.CONTACT_ID + " = ?", new String[] { "" }, Contacts.SORT_KEY_PRIMARY);
				}
			}
			return cursor;
		}

		/**
		 * Left empty, so provider changes trigger no reload; the list changes only through the
		 * filter.
		 */
		@Override
		protected void onContentChanged() {
		}

		@Override
		public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
			// Called by the adapter's filter off the main thread; the returned cursor is delivered
			// to changeCursor.
			return queryContacts(constraint.toString());
		}

		public void bindContactView(View view, Cursor cursor) {
			try {
				String name = cursor.getString(1);
				if (TextUtils.isEmpty(name))
					name = getString(R.string.unknown);
				TextView tv = view.findViewById(R.id.select_receiver_name);
				tv.setText(name.replaceAll("-", " ").replaceAll(",", " "));

				String number = cursor.getString(2);
				tv = view.findViewById(R.id.select_receiver_number);
				number = number.replaceAll("[^+0-9]", "");
				tv.setText(number.trim());
				
				final Long contactId = cursor.getLong(0);
				final CheckBox checkBox = view.findViewById(R.id.mark_item_checkbox);
				// Views are recycled, so the checkbox state is reset from selectedIds on every
				// bind rather than kept in the view.
				if(selectedIds.contains(contactId)){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
				// Re-attached on each bind so the listener captures the id of the row currently in
				// this view.
				checkBox.setOnClickListener(new OnClickListener() {
					public void onClick(final View view) {
						hideKeyboard();
						// By the time onClick runs the box has already toggled, so isChecked means
						// it was just checked.
						if(checkBox.isChecked()){
							if(maxCount <= selectedIds.size()){
								Toast.makeText(AddFromContactsActivity.this, R.string.white_list_max_item, Toast.LENGTH_SHORT).show();
								checkBox.setChecked(false);
							}else if(!selectedIds.contains(contactId)){
								selectedIds.add(contactId);
							}
						}else if(selectedIds.contains(contactId)){
							selectedIds.remove(contactId);
						}
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			bindContactView(view, cursor);
		}

		public void changeCursor(Cursor cursor) {
			try {
				// Closes the previous cursor before keeping the new one, so the activity never
				// holds a stale cursor.
				if (AddFromContactsActivity.this.cursor != null)
					AddFromContactsActivity.this.cursor.close();
				AddFromContactsActivity.this.cursor = cursor;
				// An empty result hides the list and shows the emptyText view instead.
				if (AddFromContactsActivity.this.cursor.getCount() == 0) {
					((TextView) AddFromContactsActivity.this.findViewById(R.id.emptyText))
							.setVisibility(View.VISIBLE);
					AddFromContactsActivity.this.getListView().setVisibility(View.GONE);
				} else {
					((TextView) AddFromContactsActivity.this.findViewById(R.id.emptyText))
							.setVisibility(View.GONE);
					AddFromContactsActivity.this.getListView().setVisibility(View.VISIBLE);
				}
				super.changeCursor(cursor);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return super.getCount();
		}
		
		@Override
		public Object getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.add_from_contacts_list_item, null);
			bindContactView(view, cursor);
			return view;
		}
	}
	
}
