/*
 * Lets the user pick a country, or a time zone when the intent asks for it, from the
 * comma-separated lines of the countries.txt asset. The list is sorted and shown by field 1 when
 * the stored language code is "zh", and by field 0 otherwise. Time-zone mode adds the UTC offset
 * from field 2. A tap returns the chosen name, field 3 as "value" and field 4 as "mcc" with
 * RESULT_OK.
 */
package com.brareno.watch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.commons.StorageUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CountriesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ImageView backButton = null;
	TextView titleView = null;
	ListView listView = null;
	CountryAdapter adapter = null;
	ArrayList<String> countries = new ArrayList<String>();
	String language = "";
	private int displayMode = 0; //0=国家，1=时区
	
    /**
     * Reads the asset as UTF-8, one entry per line. Any failure returns the lines read so far, or
     * an empty list when the file cannot be opened.
     */
    public static ArrayList<String> loadCountries(Context context){//加载国家信息
        ArrayList<String> countries = new ArrayList<String>();
        try {
            AssetManager am/*资产管理器*/ = context.getAssets();
            /**
             * 读取assets中的文件：
             * 首先，使用AssetManager的open方法， 得到InputStream，然后逐行读取
             */
            InputStream is = am.open("countries.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            // The first line is a header and is skipped.
            reader.readLine();
            String line = null;
            while ((line = reader.readLine()) != null) {
                countries.add(line);
            }
            reader.close();
            is.close();
            return countries;
        } catch (Exception e) {
        }
        return countries;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.countries);
			
			language = StorageUtils.getLanguageCode();
			if (null != getIntent().getExtras()) {
				// Defaults to 0, the country list; 1 switches the title and shows the offset
				// column.
				displayMode = getIntent().getExtras().getInt("crOrTimeZone", 0);
			}
			
			countries = loadCountries(this);
			CountryComparator countryComparator = new CountryComparator();
			// Sorted in place before the adapter is set, so list positions and countries indexes
			// match in onItemClick and getView.
			Collections.sort(countries, countryComparator);
			
			backButton = findViewById(R.id.msg_back);
			titleView = findViewById(R.id.title);
			
			listView = findViewById(R.id.countriesListView);
			backButton.setOnClickListener(this);
			titleView.setText(displayMode == 0 ? R.string.countris : R.string.timezone);
			
			listView.setAdapter(adapter = new CountryAdapter());
			listView.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			String country = countries.get(position);
			Intent result = new Intent();
			String[] values = country.split(",");
			if ("zh".equals(language)) {
				result.putExtra("name", values[1]);
			} else {
				result.putExtra("name", values[0]);
			}
			
			// A line with fewer than five fields throws here; the catch then leaves the screen
			// open with no result set.
			result.putExtra("value", values[3]);
			result.putExtra("mcc", values[4]);
			setResult(RESULT_OK, result);
			finish();
		} catch (Exception e) {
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
	
	/**
	 * Compares whole asset lines by their display name. Zh uses a China-locale Collator on field 1
	 * with the result reduced to -1, 0 or 1. Other languages use String.compareTo on field 0,
	 * which orders by UTF-16 code, so every capital letter sorts before every lowercase one.
	 */
	class CountryComparator implements Comparator<Object> {
		Collator collator = Collator.getInstance(Locale.CHINA);

		public int compareCountries(String name1, String name2) {
			if ("zh".equals(language)) {
				if (collator.compare(name1.split(",")[1], name2.split(",")[1]) > 0) {
					return 1;
				} else if (collator.compare(name1.split(",")[1], name2.split(",")[1]) < 0) {
					return -1;
				} else {
					return 0;
				}
			} else {
				return name1.split(",")[0].compareTo(name2.split(",")[0]);
			}
		}
		
		@Override
		public int compare(Object name1, Object name2) {
			return compareCountries((String)name1, (String)name2);
		}
	}
	
	class CountryAdapter extends BaseAdapter {
		public String getCountryAt(int position) {
			return countries.get(position);
		}
		
		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Object getItem(int position) {
			return getCountryAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView nameText = null;
			TextView zoneText = null;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			try {
				ViewHolder holder = null;
				// A recycled row is reused only if it carries a ViewHolder tag; otherwise a new
				// row is inflated.
				if (null == v || null == v.getTag()) {
					holder = new ViewHolder();
					v = LayoutInflater.from(CountriesActivity.this).inflate(R.layout.countries_list_item, parent, false);
					holder.nameText = v.findViewById(R.id.countriesName);
					holder.zoneText = v.findViewById(R.id.timeZone);
					v.setTag(holder);
				} else {
					holder = (ViewHolder)v.getTag();
				}
				
				String country = countries.get(position);
				String[] values = country.split(",");
				if ("zh".equals(language)) {
					holder.nameText.setText(values[1]);
				} else {
					holder.nameText.setText(values[0]);
				}
				
				if (displayMode == 1) {
					// A plus sign is added unless the offset already starts with "-". Example: "8"
					// gives "UTC+8" and "-5" gives "UTC-5". In mode 0 the zone text is left as the
					// layout has it.
					holder.zoneText.setText("UTC" + (values[2].startsWith("-") ?  values[2] : "+" + values[2]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return v;
		}
	}
}
