/*
 * Shows the groups saved for one project as a swipeable list under a header row, reading them from
 * IcttDataBase on a worker thread. onCreate takes the project id from the launching intent, then
 * builds the list and adapter before starting the read, so the background result is handed to an
 * adapter that already exists. Swiping a row reveals one delete button that removes the group from
 * the in-memory list and then from the database. Tapping a row opens HistoryDetailActivity with
 * that group's id.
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

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.database.GroupData;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.ui.menulistview.SwipeMenu;
import com.norribex.ictt.ui.menulistview.SwipeMenuCreator;
import com.norribex.ictt.ui.menulistview.SwipeMenuItem;
import com.norribex.ictt.ui.menulistview.SwipeMenuListView;
import com.norribex.ictt.ui.view.adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryListActivity extends BaseBarActivity implements
		View.OnClickListener {

	private HistoryAdapter adapter;
	private IcttDataBase icttDb;
	private View headView;
	private Handler mHandler;
	/**
	 * Starts empty so the adapter built in initView has a list before the read finishes; it is
	 * replaced by the read result only when that result has rows.
	 */
	private List<GroupData> listdata = new ArrayList<GroupData>();
	private SwipeMenuListView mListView;
	private int size =0;
	private Intent intent;
	/**
	 * 0 means no project was passed; readDB then skips the query and the list stays empty.
	 */
	private long projectId = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylist_layout);
		if(getIntent()!=null){
			// getLongExtra returns the 0 default when the extra is absent, so a missing or zero id
			// leaves projectId at 0.
			if(getIntent().getLongExtra("projectid", 0l)!=0l){
				projectId = getIntent().getLongExtra("projectid", 0l);
			}
		}
		// Order matters: initDB sets icttDb before the background read uses it, and initView
		// creates adapter before onPostExecute calls updateData.
		initDB();
		initView();
		readDB();
		initBar();
	}

	private void initDB() {
		icttDb = IcttDataBase.getInstance();
	}
	
	private void readDB() {
		if (projectId != 0l) {
			new ReadDBAsync().execute();
		}
	}
	/**
	 * Runs getGroupsByProject on a worker thread and delivers the list to onPostExecute on the UI
	 * thread.
	 */
	class ReadDBAsync extends AsyncTask<Void, Void, List<GroupData>> {

		@Override
		protected List<GroupData> doInBackground(Void... params) {
			return icttDb.getGroupsByProject(projectId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<GroupData> result) {
			// A null or empty result leaves the current list and adapter unchanged.
			if (result != null && result.size() > 0) {
				listdata = result;
				size = result.size();
				adapter.updateData(listdata);
			}
			super.onPostExecute(result);
		}

	}
	
	private void initView() {
		// The header occupies list position 0, so data rows start at position 1.
		headView = LayoutInflater.from(this).inflate(R.layout.history_head_layout, null);
		mListView = (SwipeMenuListView) findViewById(R.id.history_listview);
		mListView.addHeaderView(headView);
		adapter = new HistoryAdapter(this, listdata);
		mListView.setAdapter(adapter);
		mHandler = new Handler();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// listener item click event
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						GroupData bean = listdata.get(position);
						// index is the item's place within the swipe menu; the creator adds a
						// single item, so 0 is the delete button.
						switch (index) {
						case 0:
							// delete
							listdata.remove(position);
							adapter.notifyDataSetChanged();
							// The row is dropped from memory and redrawn first, then the group is
							// deleted from the database.
							icttDb.deleteGroup(bean);
							break;
						}
						return false;
					}
				});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if(position>0){
					if(listdata!=null && listdata.size()>0){
						// Subtract one for the header: tapping position 1 opens listdata[0].
						GroupData obj = listdata.get(position-1);
						intent = new Intent(HistoryListActivity.this, HistoryDetailActivity.class);
						intent.putExtra("groupid", obj.getId());
						startActivity(intent);
					}
				}
			}
			
		});
	}


	private void initBar() {
		setActionBarLefttext(R.string.back);
		setActionBarTitle(R.string.history);
		setShowActionBarLeft(true, R.drawable.left_back);
	}

	@Override
	protected void ActionbarLeftClick(View view) {
		super.ActionbarLeftClick(view);
		// The left bar button acts as back.
		onBackPressed();
	}

	@Override
	protected void ActionbarRightClick(View view) {
		super.ActionbarRightClick(view);
	}

	@Override
	public void onClick(View v) {

	}

}
