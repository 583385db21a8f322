/*
 * Binds MeterData entries to rows showing a time of day, a value and a type. Each row view caches
 * its three TextViews in a ViewHolder kept in its tag, so recycled rows skip the lookups. The list
 * given at construction or through updateData is used directly, and updateData redraws. The date
 * part of each timestamp is dropped, so entries from different days look alike.
 */
package com.norribex.ictt.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.database.MeterData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MeterAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<MeterData> listdata = new ArrayList<MeterData>();

	/**
	 * Hours, minutes and seconds only, in the device's time zone.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	public MeterAdapter(Context mContext, List<MeterData> listdata) {
		this.mContext = mContext;
		this.listdata = listdata;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void setDataList(List<MeterData> listdata) {
		this.listdata = listdata;
	}

	/**
	 * Keeps the given list without copying it and asks the list view to rebind.
	 */
	public void updateData(List<MeterData> listdata) {
		this.listdata = listdata;
		notifyDataSetChanged();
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
		// The row id is the entry's id, not its position.
		return listdata.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.meter_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.gro_time = (TextView) convertView.findViewById(R.id.gro_time);
			viewHolder.gro_value = (TextView) convertView.findViewById(R.id.gro_value);
			viewHolder.gro_type = (TextView) convertView.findViewById(R.id.gro_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MeterData meter = listdata.get(position);
		// format(Object) accepts a Date or a Number of milliseconds; any other type throws
		// IllegalArgumentException.
		String time = formatter.format(meter.getTime());
		viewHolder.gro_time.setText(time);
		viewHolder.gro_value.setText(meter.getValue());
		viewHolder.gro_type.setText(meter.getType());
		return convertView;
	}

	public final class ViewHolder {
		public TextView gro_time;
		public TextView gro_value;
		public TextView gro_type;
	}
}
