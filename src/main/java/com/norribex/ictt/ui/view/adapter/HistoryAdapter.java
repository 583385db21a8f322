/*
 * Binds a list of GroupData records to rows that show each record's start and end times. Both
 * values are read as milliseconds since the epoch and formatted as month-day-year with time, in
 * the device's time zone. Row views are reused through a ViewHolder kept in the view's tag.
 * updateData swaps in a new list and asks the list view to redraw.
 */
package com.norribex.ictt.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.database.GroupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list; passing null makes getCount throw.
	 */
	private List<GroupData> listdata = new ArrayList<GroupData>();
	/**
	 * One formatter serves every row; SimpleDateFormat is not thread-safe, so it should only be
	 * used from the thread that calls getView.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"MM-dd-yyyy HH:mm:ss");

	public HistoryAdapter(Context mContext, List<GroupData> listdata) {
		this.mContext = mContext;
		this.listdata = listdata;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the caller's list without copying it, so later changes to it need another call or a
	 * notify to be shown.
	 */
	public void updateData(List<GroupData> listdata) {
		this.listdata = listdata;
		notifyDataSetChanged();
	}
	
	private void setDataList(List<GroupData> listdata){
		this.listdata = listdata;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the record's own id, not from its position.
		return listdata.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to recycle; otherwise its holder comes
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.his_starttime = (TextView) convertView
					.findViewById(R.id.his_starttime);
			viewHolder.his_endtime = (TextView) convertView
					.findViewById(R.id.his_endtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GroupData gro = listdata.get(position);
		String start = formatter.format(new Date(gro.getStart()));
		String end = formatter.format(new Date(gro.getEnd()));
		viewHolder.his_starttime.setText(start);
		viewHolder.his_endtime.setText(end);
		return convertView;
	}

	public final class ViewHolder {
		public TextView his_starttime;
		public TextView his_endtime;
	}
}
