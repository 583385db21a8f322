/*
 * Binds LoggerData entries to rows showing a number, a value and a type. Row views are recycled,
 * and their TextViews are cached in a ViewHolder stored as the view's tag. updateData replaces the
 * list reference and triggers a redraw. Binding skips a null entry or any TextView the layout
 * lacks, rather than throwing.
 */
package com.norribex.ictt.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.database.LoggerData;

import java.util.ArrayList;
import java.util.List;

public class LoggerAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor's list; a null list makes getCount and getView throw.
	 */
	private List<LoggerData> listdata = new ArrayList<LoggerData>();
	
	public LoggerAdapter(Context mContext, List<LoggerData> listdata) {
		this.mContext = mContext;
		this.listdata = listdata;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The given list is kept as is; later changes to it appear only after another call or a
	 * notify.
	 */
	public void updateData(List<LoggerData> listdata) {
		this.listdata = listdata;
		notifyDataSetChanged();
	}
	
	private void setDataList(List<LoggerData> listdata){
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
		// The entry's number doubles as the row id, so two entries with the same number share an
		// id.
		return listdata.get(position).getNum();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.logger_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.log_num = (TextView) convertView
					.findViewById(R.id.logger_num);
			viewHolder.log_value = (TextView) convertView
					.findViewById(R.id.logger_value);
			viewHolder.log_type = (TextView) convertView
					.findViewById(R.id.logger_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LoggerData log = listdata.get(position);
		
		// A null entry leaves the row as it was, keeping any text from its last use.
		if(log != null && viewHolder != null){
			
			// The number is joined with an empty string so setText gets text; an int would be read
			// as a resource id.
			if(null != viewHolder.log_num)
				viewHolder.log_num.setText(log.getNum()+"");
			if(null != viewHolder.log_value)
				viewHolder.log_value.setText(log.getValue());
			if(null != viewHolder.log_type)
				viewHolder.log_type.setText(log.getType());
		}
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView log_num;
		public TextView log_value;
		public TextView log_type;
	}
}
