package com.brareno.watch.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.HealthBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.HealthHisResponse;
import com.pridanor.together.commons.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Heart rate history of the watch given by the "userid" extra, as the service keeps it.
 */
public class Historicalheartrate extends BaseActivity {

	private int userId;
	private HealthHisResponse historyResponse;
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_history);
		findViewById(R.id.msg_back).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.lv_history)).setAdapter(adapter);
		userId = getIntent().getIntExtra("userid", 0);
		loadHistory();
	}

	private void loadHistory() {
		showProgress(getString(R.string.req_usermsg));
		new Thread() {
			@Override
			public void run() {
				try {
					historyResponse = ApiRequests.getHealthHistory(userId, System.currentTimeMillis());
				} catch (ApiException e) {
					e.printStackTrace();
				} finally {
					messageHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Lists each reading as its time and rate, or shows why the history could not be read.
	 */
	@Override
	protected boolean processMessage(Message msg) {
		if (historyResponse == null || !historyResponse.isSuccess()) {
			Toast.makeText(this, historyResponse == null ? getString(R.string.refresh_failed)
					: historyResponse.getMessage(this), Toast.LENGTH_SHORT).show();
		} else {
			for (HealthBean bean : historyResponse.getHealthList()) {
				rows.add(TimeFormatter.formatDate("yyyy-MM-dd HH:mm", bean.getT()) + "  " + bean.getRate());
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}
}
