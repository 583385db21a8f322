/*
 * Binds ProjectData to rows that show a name, a start-to-end time range and a size, plus a mark
 * icon. A range where either end is zero is replaced by the no_entries string. Tapping the mark
 * passes that row's ProjectData to the callback set through setOnMarkCallBack, which has to be set
 * before any tap. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.norribex.ictt.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.database.ProjectData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ProjectData> listdata = new ArrayList<ProjectData>();

	/**
	 * The date uses a two-digit year, e.g. 03-05-24 14:02:11.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"MM-dd-yy HH:mm:ss");

	// 标记接口
	private onMarkDataCallBack markCallBack;

	public ProjectAdapter(Context mContext, List<ProjectData> listdata) {
		this.mContext = mContext;
		this.listdata = listdata;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The given list is kept by reference and the rows are redrawn.
	 */
	public void updateData(List<ProjectData> listdata) {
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
		return listdata.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.project_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.pro_name = (TextView) convertView.findViewById(R.id.pro_name);
			viewHolder.pro_time = (TextView) convertView.findViewById(R.id.pro_time);
			viewHolder.pro_num = (TextView) convertView.findViewById(R.id.pro_num);
			viewHolder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ProjectData pro = listdata.get(position);

		String time = "";
		// Either value at zero counts as no data, e.g. a set start with an end of 0 still shows
		// the placeholder.
		if (pro.getStart() == 0 || pro.getEnd() == 0) {
			time = mContext.getResources().getString(R.string.no_entries);

		} else {
			time = formatter.format(pro.getStart()) + " - "
					+ formatter.format(pro.getEnd());
		}
		viewHolder.pro_name.setText(pro.getName());
		viewHolder.pro_time.setText(time);
		// Joining with an empty string passes text; an int would be taken as a resource id.
		viewHolder.pro_num.setText(pro.getSize() + "");
		// A new listener is set on every bind, so a recycled row reports the project it shows now,
		// held in the final pro.
		viewHolder.mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Called without a null check, so a tap before setOnMarkCallBack throws.
				markCallBack.onMarkClick(pro);
			}
		});

		return convertView;
	}

	/**
	 * 设置标记回调
	 */
	public void setOnMarkCallBack(onMarkDataCallBack callBack) {
		// One callback serves every row; a later call replaces it.
		markCallBack = callBack;
	}

	public final class ViewHolder {
		public TextView pro_name;
		public TextView pro_time;
		public TextView pro_num;
		public ImageView mark;
	}

	/**
	 * Receives the ProjectData of the row whose mark was tapped.
	 */
	public interface onMarkDataCallBack {
		public void onMarkClick(ProjectData data);
	}
}
