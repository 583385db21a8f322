/*
 * Lists the meter readings saved under one group id, read from IcttDataBase on a background task,
 * with FE and NFE statistics under the list. Swiping a row reveals a delete button that removes
 * the reading from the list and the database and then refreshes the statistics. The right
 * action-bar button exports the current rows through AsyncUtil. Without a non-zero "groupid"
 * extra, nothing is read and the list stays empty.
 */
package com.norribex.ictt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.database.MeterData;
import com.norribex.ictt.setting.AsyncUtil;
import com.norribex.ictt.setting.AvgUtil;
import com.norribex.ictt.ui.menulistview.SwipeMenu;
import com.norribex.ictt.ui.menulistview.SwipeMenuCreator;
import com.norribex.ictt.ui.menulistview.SwipeMenuItem;
import com.norribex.ictt.ui.menulistview.SwipeMenuListView;
import com.norribex.ictt.ui.view.adapter.MeterAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryDetailActivity extends BaseBarActivity implements View.OnClickListener {

	private SwipeMenuListView mListView;
	private IcttDataBase icttDb;
	private MeterAdapter adapter;
	private List<MeterData> listdata = new ArrayList<MeterData>();
	private	Intent intent;
	private Handler mHandler;
	private View headView;
	/**
	 * Zero means no group was given; readDB then starts no query.
	 */
	private long groupId = 0;
	private TextView feValue, nfeValue;
	private AsyncUtil asyncUtil;
    private int size = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historydetail_layout);
		
		// getLongExtra falls back to 0, so a missing extra and an explicit 0 are both treated as
		// no group.
		if(getIntent()!=null && getIntent().getLongExtra("groupid", 0)!=0){
			groupId = getIntent().getLongExtra("groupid", 0);
		}
		
		initDB();
		initView();
		readDB();
		initBar();
	}

	private void initDB() {
		icttDb = IcttDataBase.getInstance();
		asyncUtil = AsyncUtil.getInstance();
		// The AsyncUtil singleton is bound to this activity so the export button can use it.
		asyncUtil.initAsync(this);
	}

	private void readDB() {
		if(groupId != 0){
			new ReadDBAsync().execute();
		}
	}
	/** 设置下面文本 */
	private void setBottomValue(List<MeterData> listdata) {
		// Each line gives max, min, average and the AvgUtil.getMeterFC value labelled SDV, rounded
		// to two decimals.
		DecimalFormat df = new DecimalFormat("0.00");
		String feStr="FE: Max:"+df.format(AvgUtil.getMeterMax(listdata, "FE"))+" Min:"+df.format(AvgUtil.getMeterMin(listdata, "FE"))+" AVG:"+df.format(AvgUtil.getMeterAvg(listdata, "FE"))+" SDV:"+df.format(AvgUtil.getMeterFC(listdata, "FE"));
		String nfeStr="NFE: Max:"+df.format(AvgUtil.getMeterMax(listdata, "NFE"))+" Min:"+df.format(AvgUtil.getMeterMin(listdata, "NFE"))+" AVG:"+df.format(AvgUtil.getMeterAvg(listdata, "NFE"))+" SDV:"+df.format(AvgUtil.getMeterFC(listdata, "NFE"));
		feValue.setText(feStr);
		nfeValue.setText(nfeStr);
	}
	
	private void initView(){
		// The header is inflated without a parent and added to the list before the adapter is set.
		headView = LayoutInflater.from(this).inflate(R.layout.historydetail_head_layout, null);
		feValue = (TextView) findViewById(R.id.fe_value);
		nfeValue = (TextView) findViewById(R.id.nfe_value);
		mListView = (SwipeMenuListView) findViewById(R.id.meterdetail_listview);
		mListView.addHeaderView(headView);
		adapter = new MeterAdapter(HistoryDetailActivity.this, listdata);
		mListView.setAdapter(adapter);
		mHandler = new Handler();
		// Each row gets one red delete item 90dp wide; it is index 0 in the menu click listener
		// below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The position leaves out the header row, so it indexes listdata directly.
				MeterData bean = listdata.get(position);
				switch (index) {
				case 0:// delete
					// Removes from the list before the database; the stats line is worked out
					// again from the rows left.
					listdata.remove(position);
					adapter.notifyDataSetChanged();
					icttDb.deleteMeter(bean);
					setBottomValue(listdata);
					break;
				}
				return false;
			}
		});
		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position != -1 && listdata != null){
					listdata.size();
				}
				
			}
		});
	}
	
	private void initBar() {
		setActionBarLefttext(R.string.history);
		setShowActionBarLeft(true, R.drawable.left_back);
		setShowActionBarRight(true, R.drawable.export);
		
	}

	@Override
	protected void ActionbarLeftClick(View v) {
		super.ActionbarLeftClick(v);
		onBackPressed();
	}
	@Override
	protected void ActionbarRightClick(View v) {
		super.ActionbarRightClick(v);
		// Export runs only when rows are loaded.
		if(listdata!=null&&listdata.size()>0){
			asyncUtil.importMeterData(listdata);
		}

	}

	class ReadDBAsync extends AsyncTask<Void, Void, List<MeterData>>{
		
		@Override
		protected List<MeterData> doInBackground(Void... params) {

			// Runs the group query off the main thread; the result is delivered to onPostExecute.
			return icttDb.getMeterDatasByGroup(groupId);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected void onPostExecute(List<MeterData> result) {
			// A null or empty result leaves the list and statistics as they were. Otherwise
			// listdata is replaced, so later deletes and exports act on the loaded rows.
			if (result != null && result.size() > 0) {
				listdata = result;
				size = result.size();
				adapter.updateData(result);
				adapter.notifyDataSetChanged();
				setBottomValue(result);
			}
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	public void onClick(View v) {

	}
	
}
