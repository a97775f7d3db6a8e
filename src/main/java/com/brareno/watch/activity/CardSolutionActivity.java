/*
 * Shows a card's number, balance and transaction records for the user id passed in the launching
 * intent. onCreate inflates the layout and binds the views and adapter, then initData starts
 * loadRecords. loadRecords fetches on a background thread and stores the result in the shared
 * response field, then posts message 0 to messageHandler2. messageHandler2 hides the progress bar
 * and either shows an error toast or hands the number, balance and records to updateCardInfo. The
 * adapter reads the records field directly, so swapping that list and notifying the adapter is
 * what refreshes the rows.
 */
package com.brareno.watch.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.TcBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.TcResponse;
import com.pridanor.together.commons.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一卡通记录页面
 *
 */
public class CardSolutionActivity extends BaseActivity
{

	private TextView carNameText;
	private TextView numberText;
	private TextView balanceText;
	private RelativeLayout noRecordLayout;

	private ListView recordList;
	private TcListAdapter adapter;
	
	private int userId;
	private final int initialPage = 0;
	private TcResponse response;
	/**
	 * Starts empty so getCount returns 0 until the first successful response replaces this list.
	 */
	private List<TcBean> records = new ArrayList<TcBean>();
	private ProgressBar loadingBar;

	private void initViews()
	{
		try
		{
			carNameText = this.findViewById(R.id.tv_carname);
			numberText = this.findViewById(R.id.tv_num);
			balanceText = this.findViewById(R.id.tv_balance);
			noRecordLayout = this.findViewById(R.id.rl_norecord);
			recordList = this.findViewById(R.id.lv_tranrecord);
			adapter = new TcListAdapter();
			recordList.setAdapter(adapter);
			loadingBar = this.findViewById(R.id.pb_loading);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void initData()
	{
		try
		{
			// A missing extras bundle throws NullPointerException, which this catch does not
			// handle; it reaches onCreate's catch instead, so loadRecords is never called.
			userId = getIntent().getExtras().getInt("userid");
			carNameText.setText(getResources().getString(R.string.one_card_solution));
			loadRecords();
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private void initEmpty()
	{
	}

	private void initListeners()
	{
		this.findViewById(R.id.msg_back).setOnClickListener(this);
	}

	/**
	 * Created without an explicit Looper, so it is bound to the thread that builds the activity,
	 * and the view updates below run on the UI thread rather than on the worker.
	 */
	private Handler messageHandler2 = new Handler()
			{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				switch (msg.what)
				{
				case 0:
					loadingBar.setVisibility(View.GONE);
					int state = msg.arg1;
					// Null only if no request has ever stored a response; a later failed reload
					// leaves the earlier response in place, and it is shown again.
					if (response == null)
					{
						Toast.makeText(CardSolutionActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (response.isSuccess())
						{
							updateCardInfo(response.getCardNumber(), response.getBalance(), response.getRecords());
						}
						else
						{
							Toast.makeText(CardSolutionActivity.this, response.getMessage(CardSolutionActivity.this), Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
			};

	private void updateCardInfo(long no, double d, ArrayList<TcBean> tempData)
	{
		// Example: d = 12.5 becomes the text 12.5, which fills the placeholder in
		// tv_balance_value.
		try
		{
			// 卡序列号
			numberText.setText(no + "");
			// 余额
			balanceText.setText(String.format(getString(R.string.tv_balance_value), d + ""));
			// The list is taken by reference; when it is empty, the no-record layout replaces the
			// list view and notifyDataSetChanged is skipped.
			this.records = tempData;
			if (records.size() == 0)
			{
				showEmptyView(true);
			}
			else
			{
				showEmptyView(false);
				adapter.notifyDataSetChanged();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showEmptyView(boolean visibility)
	{
		try
		{
			if (visibility)
			{
				noRecordLayout.setVisibility(View.VISIBLE);
				recordList.setVisibility(View.GONE);
			}
			else
			{
				noRecordLayout.setVisibility(View.GONE);
				recordList.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void loadRecords()
	{
		// Hidden again only by the handler's case 0, which the finally block posts even if getTc
		// throws.
		loadingBar.setVisibility(View.VISIBLE);
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					// Written on the worker thread; the handler reads it only after the message
					// below is delivered.
					response = ApiRequests.getTc(userId, System.currentTimeMillis());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					Message msg = new Message();
					msg.what = 0;
					messageHandler2.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.cardsolution_layout);
			initViews();
			initData();
			initEmpty();
			initListeners();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class TcListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = LayoutInflater.from(CardSolutionActivity.this);

		@Override
		public int getCount()
		{
			return records.size();
		}

		@Override
		public Object getItem(int position)
		{
			return records.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TcItemHolder holder;
			final TcBean bean = records.get(position);
			// Recycled rows carry their TcItemHolder as a tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.tc_list_item, null);
				holder = new TcItemHolder();
				holder.tvTime = convertView.findViewById(R.id.tv_tvitem_time);
				holder.tvLine = convertView.findViewById(R.id.tv_tcitem_line);
				holder.tvCost = convertView.findViewById(R.id.tv_tcitem_cost);
				holder.tvSite = convertView.findViewById(R.id.tv_tcitem_site);
				convertView.setTag(holder);
			}
			else
			{
				holder = (TcItemHolder) convertView.getTag();
			}

			// A time of 0 shows an empty string; any other value is formatted with the yyyy-MM-dd
			// HH:mm pattern.
			holder.tvTime.setText(bean.getT() != 0 ? TimeFormatter.formatDate("yyyy-MM-dd HH:mm", bean.getT()) : "");
			holder.tvLine.setText(bean.getAddr());
			// The amount reuses the balance format string, so an amount of 2.0 fills the same
			// placeholder as the balance.
			holder.tvCost.setText(String.format(getString(R.string.tv_balance_value), bean.getM() + ""));
			holder.tvSite.setText(bean.getSite() + "");
			return convertView;
		}

		class TcItemHolder
		{
			TextView tvTime;
			TextView tvLine;
			TextView tvCost;
			TextView tvSite;
		}
	}
}
