/*
 * Lists language names from AdvancedSettingActivity.languageNameIds and returns the tapped row's
 * index to the caller as the position extra with RESULT_OK, then closes. The adapter resolves each
 * string resource id to its text, so list order and the returned index both follow that array.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class LanguagesAty extends BaseActivity {
    private ListView languageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.languages);
            findViewById(R.id.msg_back).setOnClickListener(this);
            languageList = findViewById(R.id.langList);
            languageList.setAdapter(new LanguageAdapter());
            languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The result carries only the row index, not the language name.
                    Intent intent = new Intent();
                    intent.putExtra("position", i);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per entry in the shared id array.
            return AdvancedSettingActivity.languageNameIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Resolves the string resource for the row on each call.
            return getString(AdvancedSettingActivity.languageNameIds[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given; if inflation throws, null is returned.
            if (convertView == null) {
                try {
                    convertView = LayoutInflater.from(LanguagesAty.this).inflate(R.layout.countries_list_item, parent, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return convertView;
                }
            }
            try {
                ((TextView) convertView.findViewById(R.id.countriesName)).setText(getItem(position).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
