/*
 * Home screen that lists projects from IcttDataBase in a swipeable list and tracks a Bluetooth
 * meter connection through BlueLibClass and a BluetoothView picker dialog. onResume registers
 * callbacks on both the dialog and the library; both funnel into meterState for connection changes
 * and meterData for incoming data. Connection state drives the header text, the Bluetooth icon and
 * whether the datalogger button is visible. Tapping datalogger asks the meter for its address
 * string, and that reply opens DataLoggerActivity. Projects are added from the right bar button,
 * deleted by swiping, or opened in MeterActivity by tapping.
 */
package com.norribex.ictt.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.blue.BlueLibClass;
import com.norribex.ictt.blue.BluetoothStateClass;
import com.norribex.ictt.blue.BluetoothView;
import com.norribex.ictt.blue.DeviceTypeClass;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;
import com.norribex.ictt.blue.obj.DataObjMode;
import com.norribex.ictt.blue.obj.ICTTAddressObj;
import com.norribex.ictt.blue.obj.UpdateProjectEvent;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.database.ProjectData;
import com.norribex.ictt.ui.menulistview.SwipeMenu;
import com.norribex.ictt.ui.menulistview.SwipeMenuCreator;
import com.norribex.ictt.ui.menulistview.SwipeMenuItem;
import com.norribex.ictt.ui.menulistview.SwipeMenuListView;
import com.norribex.ictt.ui.view.adapter.ProjectAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseBarActivity implements View.OnClickListener {

	private TextView blueInfo,datalogger;
	private BluetoothView bluetoothView;
	private BlueLibClass blueLibClass;
	private Handler mHandler;
	private List<ProjectData> listdata = new ArrayList<ProjectData>();
	private SwipeMenuListView mListView;
	private ProjectAdapter adapter;
	private IcttDataBase icttDb;
	private int size =0;
	private Intent intent;
	private ImageView blue_iv;	
	/**
	 * When false, showLog prints nothing; the direct Log.e calls elsewhere are not gated by it.
	 */
	private boolean isDebug = false;

	private void showLog(String str){
		if(isDebug){
			Log.e(tag, str);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Order matters: icttDb and adapter must exist before readDB's result arrives, and
		// bluetoothView from initBlue must exist before onResume sets its callback.
		initDB();
		initView();
		initBlue();
		readDB();
		initBar();
	}

	/**
	 * Last address string received from the meter; it is stored even when empty, but only a
	 * non-empty one launches DataLoggerActivity.
	 */
	private String addStr;

	@Override
	protected void onResume() {
		super.onResume();

		// Setting both callbacks on every resume rather than once in onCreate points them back at
		// this instance each time the screen returns to the foreground.
		bluetoothView.setBluetoothCallback(new BluetoothView.OnBlueViewCallBack() {

			@Override
			public void onDataObject(BaseIcttDataObj obj) {
				Log.e(tag, "===222===");
				meterData(obj);
			}

			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,
					String address) {
				meterState(bleConnectState);
			}		
		});
		// Brings the header text, icon and datalogger visibility in line with the current
		// connection before any state event arrives.
		if (blueLibClass != null) {
			if(!blueLibClass.isConnected()){
				blueInfo.setText(R.string.disconnected);
				datalogger.setVisibility(View.INVISIBLE);
				blue_iv.setImageResource(R.drawable.blue_dis);
			}else{
				blue_iv.setImageResource(R.drawable.blue_con);
				datalogger.setVisibility(View.VISIBLE);
				blueInfo.setText(R.string.connect);
			}
			blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {
				@Override
				public void onServiceInit(boolean isInit) {
				}

				@Override
				public void onInitState(boolean isInit) {
				}

				@Override
				public void onDevices(BluetoothDevice device, DeviceTypeClass type) {
				}

				@Override
				public void onDeviceType(DeviceTypeClass type) {
					showLog("===="+type+"");
				}

				@Override
				public void onDataObject(BaseIcttDataObj obj) {
					Log.e(tag, "===111===");
					meterData(obj);
				}

				@Override
				public void onConnectState(BluetoothStateClass bleConnectState,
						String address) {
					meterState(bleConnectState);
				}
			});
		}
	}

	/**
	 * Only address objects are handled; any other mode falls through the switch with no action.
	 */
	private void meterData(BaseIcttDataObj obj) {
		showLog("===="+obj+"");
		showLog("===="+obj.getDataObjMode()+"");
		switch (obj.getDataObjMode()) {
			case ICTTAddressObjMode:
				ICTTAddressObj addressObj = (ICTTAddressObj) obj;
				addStr = addressObj.getAddStr();
				intent = new Intent(MainActivity.this, DataLoggerActivity.class);
				// The intent is always built, but started only when the address string is non-null
				// and non-empty.
				if (addStr != null && !addStr.equals("")) {
					intent.putExtra("AddStr", addStr);
					startActivity(intent);
				}
		}
	}

	private void meterState(BluetoothStateClass bleConnectState) {
		// connectSuccess and connectService share one branch that closes the picker and shows the
		// connected UI; connectDisconnect reopens the picker so the user can choose a device
		// again.
		switch (bleConnectState) {
			case connecting:
				blueInfo.setText(R.string.connecting);
				break;
			case connectSuccess:
			case connectService:
				bluetoothView.dismiss();
				datalogger.setVisibility(View.VISIBLE);
				blueInfo.setText(R.string.connect);
				blue_iv.setImageResource(R.drawable.blue_con);
				break;
			case connectDisconnect:
				blueInfo.setText(R.string.disconnected);
				datalogger.setVisibility(View.INVISIBLE);
				bluetoothView.show();
				blue_iv.setImageResource(R.drawable.blue_dis);
				break;
			case searchOver:
				// search again while no device is connected
				if(!blueLibClass.isConnected()){
					blueLibClass.searchBlueDevice();
				}
				break;
		}
	}

	private void initBlue() {
		blueLibClass = BlueLibClass.getInstance();
		blueLibClass.initBlueLib(getApplicationContext());
		// The null check keeps a single picker dialog if initBlue runs again.
		if (bluetoothView == null) {
			bluetoothView = new BluetoothView(this,
					R.style.Dialog_style);
		}
	}

	private void initView() {
		// Built in code rather than found in the layout because it becomes the list header in
		// initSwipeListView.
		blueInfo = new TextView(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are raw pixels, unlike the dp-converted width of the swipe button.
		param.setMargins(0, 10, 0, 10);
		blueInfo.setLayoutParams(param);
		blueInfo.setGravity(Gravity.CENTER);

		datalogger = (TextView) findViewById(R.id.datalogger);
		datalogger.setOnClickListener(this);
		datalogger.setVisibility(View.INVISIBLE);
		blueInfo.setText(R.string.disconnected);

		blue_iv = (ImageView) findViewById(R.id.blue_iv);
		blue_iv.setOnClickListener(this);

		initSwipeListView();
	}

	private void initSwipeListView() {
		mListView = (SwipeMenuListView) findViewById(R.id.projcetListView);
		adapter = new ProjectAdapter(this, listdata);
		mListView.setAdapter(adapter);
		// blueInfo takes list position 0, so project rows start at position 1.
		mListView.addHeaderView(blueInfo);
		mHandler = new Handler();
		// The adapter's mark callback opens ProjectInfoActivity with the project's id, size and
		// name.
		adapter.setOnMarkCallBack(new ProjectAdapter.onMarkDataCallBack() {

			@Override
			public void onMarkClick(ProjectData obj) {
				intent = new Intent(MainActivity.this, ProjectInfoActivity.class);
				intent.putExtra("proId", obj.getId());
				intent.putExtra("proSize", obj.getSize());
				intent.putExtra("proName", obj.getName());
				startActivity(intent);
			}
		});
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
						ProjectData bean = listdata.get(position);
						// The creator adds a single menu item, so index 0 is the delete button.
						switch (index) {
						case 0:
							// delete
							listdata.remove(position);
							adapter.notifyDataSetChanged();
							// Removal from the list and redraw happen before the database delete.
							icttDb.deleteProject(bean);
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
				if(listdata!=null && listdata.size()>0){
					if(position>0){
						// Subtract one for the header: position 1 opens listdata[0].
						ProjectData pro = listdata.get(position-1);
						intent = new Intent(MainActivity.this, MeterActivity.class);
						intent.putExtra("projectid", pro.getId());
						// Intent.setType stores this string as the intent's MIME type.
						intent.setType("Actual");
						startActivity(intent);
					}
				}
			}

		});
	}

	private void initDB() {
		icttDb = IcttDataBase.getInstance();
	}

	private void readDB() {
		new ReadDBAsync().execute();
	}

	/**
	 * Reloads the project list whenever an UpdateProjectEvent is delivered to this method on the
	 * main thread.
	 */
	public void onEventMainThread(UpdateProjectEvent event) {
		readDB();
	}

	class ReadDBAsync extends AsyncTask<Void, Void, List<ProjectData>> {
		@Override
		protected List<ProjectData> doInBackground(Void... params) {
			return icttDb.getProjectList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ProjectData> result) {
			// A null or empty result leaves the current list unchanged.
			if (result != null && result.size() > 0) {
				listdata = result;
				// Keeps the counter used for default project names in step with the loaded row
				// count.
				size = result.size();
				adapter.updateData(listdata);
			}
			super.onPostExecute(result);
		}

	}

	private void initBar() {
		setActionBarTitle(R.string.meter_ictt);
		setShowActionBarLeft(true, R.drawable.setting);
		setShowActionBarRight(true, R.drawable.new_project);
	}

	@Override
	protected void ActionbarLeftClick(View view) {
		super.ActionbarLeftClick(view);
		intent = new Intent(MainActivity.this, SettingActivity.class);
		startActivity(intent);
	}

	@Override
	protected void ActionbarRightClick(View view) {
		super.ActionbarRightClick(view);
		ProjectData project = new ProjectData();
		// The counter names the new project: with 3 projects loaded, size becomes 4 and the
		// project is named "Project4".
		size = size+1;
		project.setName("Project"+size);
		// Saved to the database before being added to the list and shown.
		icttDb.saveOrUpdateProject(project);
		listdata.add(project);
		adapter.updateData(listdata);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.blue_iv:
				if (bluetoothView != null && blueLibClass != null) {
					// The picker opens only while no device is connected.
					if(!blueLibClass.isConnected()){
						bluetoothView.show();
					}
				}
				break;
			case R.id.datalogger:
				if (blueLibClass != null) {
					// The reply comes back as an ICTTAddressObj through onDataObject into
					// meterData.
					blueLibClass.sendAddStrOrder();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The device picker's window goes with this screen.
		bluetoothView.dismiss();
		if(blueLibClass!=null){
			// The library is torn down after the picker is dismissed.
			blueLibClass.destroy();
		}
	}

}
