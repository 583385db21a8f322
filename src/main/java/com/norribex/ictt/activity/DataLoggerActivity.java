/*
 * Shows readings logged by a meter, one group at a time, after fetching them over Bluetooth. When
 * the intent carries "AddStr", a dialog collects a from/to range, and confirming it asks the
 * shared BlueLibClass singleton to send those logger groups while a non-cancelable load dialog
 * shows. Each arriving logger object is stored by ReadLoggerAsync under the next loggerList key.
 * When the group numbered to_num arrives, group titles are built and posted on EventBus, the first
 * group is shown with its statistics, and the load dialog closes. The Bluetooth callback is
 * installed in onResume and cleared in onPause.
 */
package com.norribex.ictt.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.blue.BlueLibClass;
import com.norribex.ictt.blue.BluetoothStateClass;
import com.norribex.ictt.blue.DeviceTypeClass;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;
import com.norribex.ictt.blue.obj.DataObjMode;
import com.norribex.ictt.blue.obj.ICTTLogObj;
import com.norribex.ictt.blue.obj.LoggerGroupEvent;
import com.norribex.ictt.database.LoggerData;
import com.norribex.ictt.setting.AsyncUtil;
import com.norribex.ictt.setting.AvgUtil;
import com.norribex.ictt.ui.menulistview.SwipeMenuListView;
import com.norribex.ictt.ui.view.LoadDialog;
import com.norribex.ictt.ui.view.LoggerDialog;
import com.norribex.ictt.ui.view.MainPopWindow;
import com.norribex.ictt.ui.view.adapter.LoggerAdapter;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataLoggerActivity extends BaseBarActivity implements
		View.OnClickListener {

	private ImageView export;
	private TextView fe, nfe;
	private Handler mHandler;
	/**
	 * Titles for the popup menu; this one placeholder is replaced when a transfer finishes, and
	 * its length bounds the positions the popup can return.
	 */
	private String[] strlist = {"Group1"};
	private boolean isDebug = false;
	/** 蓝牙类 */
	private BlueLibClass blueLibClass;

	private String addStr;

	private MainPopWindow popwindow;
	private SwipeMenuListView mListView;
	private LoggerAdapter adapter;
	/** DATA */
	private List<LoggerData> groupListdata = new ArrayList<LoggerData>();

	/**
	 * Keys start at 1 for the first requested group; every lookup adds 1 to the zero-based popup
	 * position.
	 */
	private HashMap<Integer, List<LoggerData>> loggerList = new HashMap<Integer, List<LoggerData>>();
	private LoadDialog load;
	/** 默认loggerFrom */
	private int from_num = 1;
	/** 默认loggertO */
	private int to_num = 50;
	/**
	 * Zero-based index of the selected popup title; the title lookup and export both read
	 * loggerList at position + 1.
	 */
	private int position = 0;

	private AsyncUtil asyncUtil;

	/** Key of the next received logger group */
	private int loggerTag = 1;
	private LoggerDialog logger;

	private void showLog(String text) {
		if (isDebug) {
			Log.e(tag, text);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logger_layout);
		// Without an "AddStr" extra, logger stays null, initView registers no range callbacks, and
		// no logger request can be sent from this screen.
		if (getIntent() != null && getIntent().getStringExtra("AddStr") != null) {
			addStr = getIntent().getStringExtra("AddStr");
			logger = new LoggerDialog(this);
			if (logger.isShowing()) {
				logger.dismiss();
			}
			logger.show();
		}

		initAsync();
		initBlue();
		initView();
		initPopWindow();
		initBar();
	}
	
	private void initAsync() {
		asyncUtil = AsyncUtil.getInstance();
		asyncUtil.initAsync(this);
	}

	private void initBar() {
		setActionBarLefttext(R.string.back);
		setShowActionBarLeft(true, R.drawable.left_back);
		// The right icon starts as disconnected; onResume swaps it to match the connection.
		setShowActionBarRight(true, R.drawable.blue_dis);
	}

	private void initView() {
		load = new LoadDialog(DataLoggerActivity.this);
		mListView = (SwipeMenuListView) findViewById(R.id.logger_listview);
		adapter = new LoggerAdapter(DataLoggerActivity.this, groupListdata);
		mListView.setAdapter(adapter);
		mHandler = new Handler();
		export = (ImageView) findViewById(R.id.logger_export);
		fe = (TextView) findViewById(R.id.logger_fe);
		nfe = (TextView) findViewById(R.id.logger_nfe);
		export.setOnClickListener(DataLoggerActivity.this);

		if (logger != null) {

			logger.setFromToCallBack(new LoggerDialog.OnFromToCallBack() {

				// Empty or null text keeps the previous value, so the defaults 1 and 50 stand
				// until the user types a number.
				@Override
				public void onReturnTo(String text) {
					if (text != null && !text.equals(""))
						to_num = Integer.parseInt(text);
				}

				@Override
				public void onReturnFrom(String text) {
					if (text != null && !text.equals(""))
						from_num = Integer.parseInt(text);

				}
			});

			logger.setOnLoggerCallback(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (logger != null && logger.isShowing()) {
						logger.dismiss();
					}
					// A request goes out only when to exceeds from; for example, from 5 to 5 or
					// from 10 to 3 just closes the dialog. The load dialog then stays up until the
					// end object or the last group arrives.
					if (to_num - from_num > 0) {
						load.setCancelable(false);
						load.show();
						blueLibClass.sendLoggerDatasOrder(addStr, from_num,
								to_num);
					}

				}
			});
		}
	}

	private void initPopWindow() {
		// Runs again on each LoggerGroupEvent, building a new popup from the current strlist and
		// resetting the title to its first entry.
		popwindow = new MainPopWindow(DataLoggerActivity.this, strlist);
		setActionBarTitle(strlist[0]);
		popwindow.setOnIntemSelectListner(new MainPopWindow.OnIntemSelectListner() {

			@Override
			public void returnItem(int position) {
				DataLoggerActivity.this.position = position;
				setActionBarTitle(strlist[position]);
				// A group with no stored readings empties the list, puts the FE and NFE lines back
				// to their placeholder text, and shows a no-data alert.
				if (loggerList.get(position + 1) != null
						&& loggerList.get(position + 1).size() > 0) {
					adapter.updateData(loggerList.get(position + 1));
					setBottomValue(loggerList.get(position + 1));
				} else {
					adapter.updateData(new ArrayList<LoggerData>());
					fe.setText(R.string.fe_);
					nfe.setText(R.string.nfe_);
					new AlertDialog.Builder(DataLoggerActivity.this)
							.setTitle(R.string.loger_title)
							.setMessage(R.string.loger_nodata)
							.setPositiveButton(R.string.loger_ok, null).show();
				}
			}
		});
	}

	/**
	 * Rebuilds the popup once onPostExecute posts the new group titles, so the menu lists the
	 * groups just received.
	 */
	public void onEventMainThread(LoggerGroupEvent msg) {
		if (msg != null) {
			initPopWindow();
		}
	}

	/** 设置下面文本 */
	private void setBottomValue(List<LoggerData> listdata) {

		// Each line gives max, min, average and the AvgUtil.getLoggerFC value labelled SDV, with
		// two decimals; for example, 3.14159 prints as "3.14".
		DecimalFormat df = new DecimalFormat("0.00");
		String feStr = "FE: Max:"
				+ df.format(AvgUtil.getLoggerMax(listdata, "FE")) + " Min:"
				+ df.format(AvgUtil.getLoggerMin(listdata, "FE")) + " AVG:"
				+ df.format(AvgUtil.getLoggerAvg(listdata, "FE")) + " SDV:"
				+ df.format(AvgUtil.getLoggerFC(listdata, "FE"));
		String nfeStr = "NFE: Max:"
				+ df.format(AvgUtil.getLoggerMax(listdata, "NFE")) + " Min:"
				+ df.format(AvgUtil.getLoggerMin(listdata, "NFE")) + " AVG:"
				+ df.format(AvgUtil.getLoggerAvg(listdata, "NFE")) + " SDV:"
				+ df.format(AvgUtil.getLoggerFC(listdata, "NFE"));
		fe.setText(feStr);
		nfe.setText(nfeStr);
	}

	private void initBlue() {
		blueLibClass = BlueLibClass.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (blueLibClass.isConnected()) {
			setShowActionBarRight(true, R.drawable.blue_con);
		} else {
			setShowActionBarRight(true, R.drawable.blue_dis);
		}

		blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {

			@Override
			public void onServiceInit(boolean isInit) {
				if (isInit) {
					blueLibClass.searchBlueDevice();
				}
			}

			@Override
			public void onInitState(boolean isInit) {

			}

			@Override
			public void onDeviceType(DeviceTypeClass deviceType) {
				showLog("====" + deviceType);
			}

			@Override
			public void onDataObject(BaseIcttDataObj dataObject) {
				// Each logger object gets its own ReadLoggerAsync; the end object only closes the
				// load dialog.
				switch (dataObject.getDataObjMode()) {
				case ICTTDataLoggerObjMode:
					ICTTLogObj logObj = (ICTTLogObj) dataObject;
					new ReadLoggerAsync(logObj).execute();
					break;
				case ICTTDataLoggerEndObjMode:
					if (load.isShowing()) {
						load.dismiss();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onDevices(BluetoothDevice device,
					DeviceTypeClass deviceType) {
			}

			@Override
			public void onConnectState(BluetoothStateClass state, String message) {
				switch (state) {
				case connectSuccess:
				case connectService:
					setShowActionBarRight(true, R.drawable.blue_con);
					break;
				// When a search ends without a connection, a new search starts, so scanning goes
				// on until a device connects.
				case searchOver:
					if (!blueLibClass.isConnected()) {
						blueLibClass.searchBlueDevice();
					}
					break;
				case connectDisconnect:
					// On disconnect, a new search starts, the icon shows disconnected, and the
					// screen is left.
					blueLibClass.searchBlueDevice();
					setShowActionBarRight(true, R.drawable.blue_dis);
					onBackPressed();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared library lets go of this screen here; onResume hands it a callback again.
		blueLibClass.setBluetoothCallback(null);
	}

	/**
	 * Stores one received group in loggerList and, once the last requested group has arrived,
	 * builds the titles and shows the first group.
	 */
	class ReadLoggerAsync extends
			AsyncTask<Void, Void, HashMap<Integer, List<LoggerData>>> {

		private ICTTLogObj loggerObj;

		public ReadLoggerAsync(ICTTLogObj loggerObj) {
			super();
			this.loggerObj = loggerObj;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HashMap<Integer, List<LoggerData>> doInBackground(
				Void... params) {
			// Keys follow arrival order, not the meter's group number; for example, a request from
			// 3 to 5 stores the first group to arrive at key 1.
			groupListdata = loggerObj.getDataBeans();
			loggerList.put(loggerTag, groupListdata);
			loggerTag++;
			return loggerList;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected void onPostExecute(HashMap<Integer, List<LoggerData>> result) {
			super.onPostExecute(result);
			// The transfer counts as finished only when the arriving group number equals to_num;
			// earlier groups are just stored.
			if (loggerObj.getGroupNum() == to_num) {
				showLog("===============全部接收完了");
				// The next transfer's first group goes under key 1 again.
				loggerTag = 1;
				// One title per requested group, named by the meter's group number; e.g. from 2 to
				// 4 gives 3 titles, and "Group3(12)" means group 3 has 12 readings.
				strlist = new String[to_num - from_num + 1];
				for (int i = 0; i < to_num - from_num + 1; i++) {
					if (result.get(i + 1) != null && result.get(i + 1).size() > 0) {
						strlist[i] = "Group" + (from_num + i) + "("
								+ result.get(i + 1).size() + ")";
					} else
						strlist[i] = "Group" + (from_num + i);
				}
				// Delivered to onEventMainThread, which rebuilds the popup with these titles.
				EventBus.getDefault().post(new LoggerGroupEvent(strlist));
				// The first requested group is shown first, matching the reset popup position,
				// and export sends it.
				position = 0;
				if (result != null && result.get(1) != null
						&& result.get(1).size() > 0) {
					adapter.updateData(result.get(1));
					setBottomValue(result.get(1));
				} else {
					new AlertDialog.Builder(DataLoggerActivity.this)
							.setTitle(R.string.loger_title)
							.setMessage(R.string.loger_nodata)
							.setPositiveButton(R.string.loger_ok, null).show();
				}
				// Closes the load dialog whether or not the first group had readings.
				load.dismiss();
			}

		}

	}

	@Override
	protected void ActionbarLeftClick(View v) {
		super.ActionbarLeftClick(v);
		onBackPressed();
	}

	@Override
	protected void ActionbarRightClick(View v) {
		super.ActionbarRightClick(v);
	}

	@Override
	protected void ActionbarMiddleClick(View v) {
		super.ActionbarMiddleClick(v);
		// The group menu opens only when there is at least one title.
		if (popwindow != null && strlist.length > 0) {
			popwindow.showPopupWindow(v);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logger_export:
			// Export needs stored readings for the selected group; otherwise the tap does nothing.
			if (position == -1 || loggerList.size() <= 0
					|| loggerList.get(position + 1) == null
					|| loggerList.get(position + 1).size() <= 0)
				return;
			asyncUtil.importDataLogger(loggerList.get(position + 1));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
