package com.norribex.ictt.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.database.LoggerData;
import com.norribex.ictt.database.MeterData;
import com.norribex.ictt.ui.view.LoadDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 后台异步执行
 */

public class AsyncUtil {

	private Context mContext;
	private static AsyncUtil async = null;
	private LoadDialog loadingDialog;

	/**
	 * These are the values that OnTempSyncListener.returnAsyncState takes.
	 */
	public enum AsyncState {
		Pre, Post, Background,
	}

	public interface OnTempSyncListener {
		void returnAsyncState(AsyncState state);
	}

	public interface OnReadDBListener {
	}

	private OnTempSyncListener onTempSyncCallBack;

	private OnReadDBListener onReadDBCallBack;

	private AsyncUtil() {
	}

	public static synchronized AsyncUtil getInstance() {
		if (async == null) {
			synchronized (AsyncUtil.class) {
				if (async == null) {
					async = new AsyncUtil();
				}
			}
		}
		return async;
	}

	/**
	 * startActivity is later called on this context without FLAG_ACTIVITY_NEW_TASK, so the context
	 * passed here should be an Activity. The dialog is also created from it.
	 */
	public void initAsync(Context context) {
		mContext = context;
		loadingDialog = new LoadDialog(context);
	}

	public void importMeterData(List<MeterData> listdata) {
		new MeterCsvTask(listdata).execute();
	}

	private class MeterCsvTask extends AsyncTask<Void, Void, File> {
		List<MeterData> list;

		public MeterCsvTask(List<MeterData> listdata) {
			this.list = listdata;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected File doInBackground(Void... params) {
			// Runs on a worker thread and returns null when writing the file failed.
			return MeterCSVinput(list);
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// This path has to match the directory and name that MeterCSVinput passes to
			// createCSVFile, or the share points at a different file. Nothing is shared when
			// writing it failed.
			if (result == null) {
				return;
			}
			String historyPath = "/Ictt/historyData.csv";
			ArrayList<Uri> fileUri = new ArrayList<>();
			historyPath = Environment.getExternalStorageDirectory()
					+ historyPath;
			fileUri.add(Uri.parse("file://" + historyPath));
			// A single file still travels as a one-element list under EXTRA_STREAM, since the
			// action is ACTION_SEND_MULTIPLE.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/csv");
			if (!"".equals(historyPath)) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUri);
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * Each map's keys "1".."4" match the header map's keys, and CSVutils reads every cell by key.
	 * So the column order is set by the header map's insertion order.
	 */
	private File MeterCSVinput(List<MeterData> items) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
		CSVutils csvUtils = new CSVutils(mContext);
		String language = Locale.getDefault().getLanguage();
		List<Map<String, Object>> exportData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> row1 = new LinkedHashMap<String, Object>();
			MeterData item = items.get(i);
			// The row number is the 1-based position in the list, not a stored field. The third
			// item gets 3.
			row1.put("1", i + 1);
			// Only the time of day is written, so a reading at 14:03:27 shows as "14:03:27"
			// whatever its date. Readings from different days can therefore look alike.
			row1.put("2", format1.format(new Date(item.getTime())));
			row1.put("3", item.getValue());
			row1.put("4", item.getType());
			exportData.add(row1);
		}
		LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
		row.put("1", mContext.getResources().getString(R.string.csv_no));
		row.put("2", mContext.getResources().getString(R.string.csv_time));
		row.put("3", mContext.getResources().getString(R.string.csv_value));
		row.put("4", mContext.getResources().getString(R.string.csv_type));
		// Writes to <external storage>/Ictt/historyData.csv, replacing the previous export.
		return csvUtils.createCSVFile(exportData, row, Environment.getExternalStorageDirectory() + "/Ictt/", "historyData");
	}

	public void setOnReadDBCallBack(OnReadDBListener onReadDBCallBack) {
		this.onReadDBCallBack = onReadDBCallBack;
	}

	public void setOnTempSyncCallBack(OnTempSyncListener onTempSyncCallBack) {
		this.onTempSyncCallBack = onTempSyncCallBack;
	}

	public void importDataLogger(List<LoggerData> listdata) {
		new DataLoggerCsvTask(listdata).execute();
	}

	private class DataLoggerCsvTask extends AsyncTask<Void, Void, File> {
		List<LoggerData> list;

		public DataLoggerCsvTask(List<LoggerData> listdata) {
			this.list = listdata;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected File doInBackground(Void... params) {
			return DataLoggerCSVinput(list);
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			String historyPath = "/Ictt/loggerData.csv";
			ArrayList<Uri> fileUri = new ArrayList<>();
			historyPath = Environment.getExternalStorageDirectory()
					+ historyPath;
			fileUri.add(Uri.parse("file://" + historyPath));
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/csv");
			if (!"".equals(historyPath)) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUri);
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * Builds logger rows the same way, but with three columns. The first column is each item's own
	 * number, not its list position.
	 */
	private File DataLoggerCSVinput(List<LoggerData> items) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
		CSVutils csvUtils = new CSVutils(mContext);
		String language = Locale.getDefault().getLanguage();
		List<Map<String, Object>> exportData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> row1 = new LinkedHashMap<String, Object>();
			LoggerData item = items.get(i);
			row1.put("1", item.getNum());
			row1.put("2", item.getValue());
			row1.put("3", item.getType());
			exportData.add(row1);
		}
		LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
		row.put("1", mContext.getResources().getString(R.string.csv_no));
		row.put("2", mContext.getResources().getString(R.string.csv_value));
		row.put("3", mContext.getResources().getString(R.string.csv_type));
		return csvUtils.createCSVFile(exportData, row, Environment.getExternalStorageDirectory() + "/Ictt/", "loggerData");
	}

}
