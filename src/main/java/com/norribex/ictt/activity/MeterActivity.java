/*
 * Shows meter readings as they arrive from a Bluetooth device and keeps them in a swipe-deletable
 * list. It saves them as one group of a project when the screen pauses. onCreate reads the project
 * id, loads that project, makes a fresh GroupData, takes the shared BlueLibClass and builds the
 * device dialog. onResume gives callbacks to both the dialog and the library, and both send
 * readings to meterData and connection changes to meterState. onPause detaches the library
 * callback and, when rows exist, starts a background task. The task saves a copy of the rows,
 * updates the group's and the project's counts and time spans, then posts an UpdateProjectEvent.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.blue.BlueLibClass;
import com.norribex.ictt.blue.BluetoothStateClass;
import com.norribex.ictt.blue.BluetoothView;
import com.norribex.ictt.blue.DeviceTypeClass;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;
import com.norribex.ictt.blue.obj.ICTTObj;
import com.norribex.ictt.blue.obj.UpdateProjectEvent;
import com.norribex.ictt.database.GroupData;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.database.MeterComparator;
import com.norribex.ictt.database.MeterData;
import com.norribex.ictt.database.ProjectData;
import com.norribex.ictt.setting.AsyncUtil;
import com.norribex.ictt.ui.menulistview.SwipeMenu;
import com.norribex.ictt.ui.menulistview.SwipeMenuCreator;
import com.norribex.ictt.ui.menulistview.SwipeMenuItem;
import com.norribex.ictt.ui.menulistview.SwipeMenuListView;
import com.norribex.ictt.ui.view.adapter.MeterAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MeterActivity extends BaseBarActivity implements View.OnClickListener{

	/**
	 * Backs the adapter directly: MeterAdapter gets this same list, so an add or remove followed
	 * by notifyDataSetChanged changes the screen. Readings add rows and swipe-deletes remove them,
	 * and nothing here clears it.
	 */
	private List<MeterData> listdata  = new ArrayList<MeterData>();
	private BlueLibClass blueLibClass;
	private SwipeMenuListView mListView;
	private MeterAdapter adapter;
	private Intent intent;

	private Handler mHandler;
	private View headView;
	/**
	 * Stays 0 when the intent has no "projectid" extra or carries 0.
	 */
	private long projectId = 0;

	private AsyncUtil asyncUtil;
	private IcttDataBase icttDb;
	/**
	 * One group per activity instance. Every reading and every save in saveMeterDatas reuses this
	 * same object.
	 */
	private GroupData groupData;
	private ProjectData projectData;
	private ImageView history, export;
	private int size = 0;
	private BluetoothView bluetoothView;

	/**
	 * Logs at error level, and only while isDebug is true, which is its starting value.
	 */
	private void showLog(String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}

	private boolean isDebug = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_layout);
		// getLongExtra defaults to 0, so a missing extra and an explicit 0 both leave projectId at
		// 0.
		if (null != getIntent() && 0 != getIntent().getLongExtra("projectid", 0)) {
			projectId = getIntent().getLongExtra("projectid", 0);
		}
		// Order matters: initDB loads the project by projectId, so the intent must be read first.
		// initView hands listdata to the adapter, and onResume needs the bluetoothView that
		// initBlue creates.
		initDB();
		initBlue();
		initView();

		initBar();
	}

	protected void onResume() {
		super.onResume();
		// The dialog gets its callback again on every resume. Both it and the library callback
		// below end in the same meterData and meterState.
		bluetoothView.setBluetoothCallback(new BluetoothView.OnBlueViewCallBack() {
			@Override
			public void onDataObject(BaseIcttDataObj obj) {
				Log.e(tag, "===222===");
				meterData(obj);
			}
			@Override
			public void onConnectState(BluetoothStateClass bleConnectState, String address) {
				meterState(bleConnectState);
			}
		});

		// Sets the action bar icon from the connection state at resume time: blue_dis while
		// disconnected, blue_con once connected. Later changes arrive through meterState.
		if(null!=blueLibClass &&!blueLibClass.isConnected()){
			setShowActionBarRight(true, R.drawable.blue_dis);
		}
		if(blueLibClass.isConnected()){
			setShowActionBarRight(true, R.drawable.blue_con);

		}

		// Of the library's events, only readings, connection states and a logged device type are
		// acted on; the other hooks are left empty.
		blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {
			@Override
			public void onServiceInit(boolean isInit) {}

			@Override
			public void onInitState(boolean isOpenBlue) {}

			@Override
			public void onDeviceType(DeviceTypeClass type) {
				showLog("===="+type);
			}

			@Override
			public void onDevices(BluetoothDevice device, DeviceTypeClass type) {}

			@Override
			public void onDataObject(BaseIcttDataObj obj) {
				Log.e(tag, "===111===");
				meterData(obj);
			}

			@Override
			public void onConnectState(BluetoothStateClass bleConnectState, String address) {
				meterState(bleConnectState);
			}
		});

	}

	protected void meterData(BaseIcttDataObj dataObj) {
		// Only ICTTObjMode readings become list rows; address and logger packets are ignored.
		switch (dataObj.getDataObjMode()) {
		case ICTTObjMode:
			ICTTObj obj = (ICTTObj) dataObj;
			MeterData mer =  new MeterData();

			// The group is saved before every reading so that groupData.getId() can be stamped on
			// the row. The same group object is saved again each time.
			icttDb.saveOrUpdateGroup(groupData);

			mer.setProId(projectId);
			mer.setGroId(groupData.getId());

			// The row's time is the phone's clock in epoch milliseconds when the packet is
			// handled, not a time sent by the meter.
			mer.setTime(new Date().getTime());
			mer.setType(obj.getType());
			// String concatenation turns the result into text, which is how the value is stored.
			mer.setValue(obj.getResult()+"");
			mer.setGroup(groupData);
			mer.setProject(projectData);
			// Because the adapter holds this same list, the new row appears right after this
			// notify.
			listdata.add(mer);
			adapter.notifyDataSetChanged();

			break;
		case ICTTAddressObjMode:
			break;
		case ICTTDataLoggerObjMode:
			break;

		default:
			break;
		}

	}
	/**
	 * A disconnect shows the device dialog with the disconnected icon. A service found or a
	 * successful connect hides it and shows the connected icon. searchOver starts a new scan while
	 * still unconnected, so scanning repeats until a connection is made. Other states are ignored.
	 */
	protected void meterState(BluetoothStateClass bleConnectState) {
		switch (bleConnectState) {
		case connectDisconnect:
			bluetoothView.show();
			setShowActionBarRight(true, R.drawable.blue_dis);
			break;
		case connectService:
			bluetoothView.dismiss();
			setShowActionBarRight(true, R.drawable.blue_con);
			break;
		case connectSuccess:
			bluetoothView.dismiss();
			setShowActionBarRight(true, R.drawable.blue_con);
			break;
		case searchOver:
			if( !blueLibClass.isConnected()){
				blueLibClass.searchBlueDevice();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * bluetoothView is created only when absent, so a second call keeps the existing dialog.
	 */
	private void initBlue() {
		blueLibClass = BlueLibClass.getInstance();
		if(null==bluetoothView){
			bluetoothView = new BluetoothView(this, R.style.Dialog_style);
		}
	}

	protected void onPause() {
		super.onPause();
		// The shared library lets go of this screen here; onResume hands it a callback again.
		blueLibClass.setBluetoothCallback(null);
		// Each pause with rows starts a new task. Since listdata is never cleared, rows already
		// handed over by an earlier pause are passed again.
		if(null !=listdata && listdata.size() >0){
			UpdataDataAsync async = new UpdataDataAsync();
			async.execute();
		}
	}
	/**
	 * doInBackground runs the save on a worker thread. onPostExecute then runs on the UI thread,
	 * so the event is posted only after the saves have finished.
	 */
	class UpdataDataAsync extends AsyncTask<Void, Void, Void>{
		// A copy taken on the UI thread when the task is made, so the worker never reads the list
		// that new readings and deletes change.
		private List<MeterData> datas = new ArrayList<MeterData>(listdata);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			EventBus.getDefault().post(new UpdateProjectEvent("updateFiles"));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			saveMeterDatas(datas);
			return null;
		}
	}
	
	
	/**
	 * Runs on the AsyncTask worker thread, on the task's own copy of listdata, while the UI thread
	 * keeps adding rows to listdata. Callers must ensure the copy is non-empty, because get(0)
	 * throws on an empty list. onPause checks this before starting the task.
	 */
	private void saveMeterDatas(List<MeterData> listdata) {
		
		// The same comparator orders both the group's rows and the project's rows below.
		MeterComparator comparator = new MeterComparator();
		// Sorts the copy, not the shown list. After sorting, the first and last elements give the
		// group's start and end times.
		Collections.sort(listdata, comparator);
		
		//保存group
		icttDb.saveMeters(listdata);

		// The group takes the sorted rows, the project id and the row count before it is saved
		// again.
		groupData.setDatas(listdata);
		groupData.setProId(projectId);
		groupData.setSize(listdata.size());

		groupData.setStart(listdata.get(0).getTime());
		groupData.setEnd(listdata.get(listdata.size()-1).getTime());
		icttDb.saveOrUpdateGroup(groupData);


		//保存project

		groupData.setProject(projectData);
		

		// Project totals are recomputed from every stored reading of the project, not just this
		// session. Readings from earlier groups therefore count toward its size, and they can
		// widen its start and end.
		List<MeterData> proDatas = icttDb.getMeterDatasByProject(projectId);
		projectData.setSize(proDatas.size());
		
		Collections.sort(proDatas, comparator);
		projectData.setStart(proDatas.get(0).getTime());
		projectData.setEnd(proDatas.get(proDatas.size() -1).getTime());

		icttDb.saveOrUpdateProject(projectData);
	}
	/**
	 * AsyncUtil is a shared instance bound to this activity here. projectData is whatever
	 * getProject returns for the id read in onCreate, and the new group is linked to it.
	 */
	private void initDB() {
		asyncUtil = AsyncUtil.getInstance();
		asyncUtil.initAsync(this);
		icttDb = IcttDataBase.getInstance();
		groupData = new GroupData();
		projectData = icttDb.getProject(projectId);
		groupData.setProject(projectData);
	}
	private void initView() {
		// The header is inflated without a parent and added before setAdapter, because older
		// Android versions reject addHeaderView after an adapter is set.
		headView = LayoutInflater.from(MeterActivity.this).inflate(R.layout.meter_head_layout, null);
		history = (ImageView) findViewById(R.id.history);
		export = (ImageView) findViewById(R.id.export);
		history.setOnClickListener(this);
		export.setOnClickListener(this);

		mListView = (SwipeMenuListView) findViewById(R.id.meter_listview);
		mListView.addHeaderView(headView);
		adapter = new MeterAdapter(this, listdata);
		mListView.setAdapter(adapter);

		mHandler = new Handler();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// The single swipe action is a red delete button 90 dp wide. It is the only menu
				// item, so its index is 0.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);

			}
		};
		mListView.setMenuCreator(creator);

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				MeterData bean = listdata.get(position);
				switch (index) {
				// Deletes the row from both the shown list and the database, so the next save in
				// onPause no longer includes it.
				case 0:
					listdata.remove(position);
					adapter.notifyDataSetChanged();
					icttDb.deleteMeter(bean);
					break;

				}
				return false;
			}
		});

		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(null!=listdata && listdata.size() -1 >=position){
				}
			}
		});

	}

	/**
	 * The right icon starts as disconnected; onResume changes it to the real state.
	 */
	private void initBar() {
		setActionBarLefttext(R.string.back);
		setShowActionBarLeft(true, R.drawable.left_back);
		setShowActionBarRight(true, R.drawable.blue_dis);
	}
	@Override
	protected void ActionbarLeftClick(View v) { 
		super.ActionbarLeftClick(v);
		onBackPressed();
	}
	protected void ActionbarRightClick(View v) {
		super.ActionbarRightClick(v);
		// The right icon opens the device dialog only while no device is connected.
		if(null!=bluetoothView && null !=blueLibClass && !blueLibClass.isConnected()){
			bluetoothView.show();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// History opens with the same project id, so it lists the same project.
		case R.id.history:
			intent = new Intent(this, HistoryListActivity.class);
			intent.putExtra("projectid", projectId);
			startActivity(intent);
			break;

		case R.id.export:
			// Export hands the current on-screen rows to AsyncUtil, and only when there is at
			// least one.
			if(null !=listdata &&listdata.size() >0){
				asyncUtil.importMeterData(listdata);
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
