package com.norribex.ictt.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;

import java.util.ArrayList;

/**
 * Adapter for MainPopWindow that keeps a single check mark on the last chosen position.
 */
public class MainPopAdapter extends BaseAdapter {

	private ArrayList<String> arrayList;
	private LayoutInflater inflater;
	private String tag = "GrowPopAdapter";
	/**
	 * Stays -1 until the list asks for an item id; after that it holds the last position asked
	 * for, not necessarily the chosen one.
	 */
	private int index = -1;
	/**
	 * Starts at 0, so the first row is checked until another position is set or clicked.
	 */
	private int mLastPosition = 0;
	private View mLastView;

	public MainPopAdapter() {
		super();

	}

	public MainPopAdapter(Context context, ArrayList<String> list) {
		inflater = LayoutInflater.from(context);
		arrayList = list;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 设置默认项目
	 * 
	 * @param number
	 */
	public void setLastPosition(int number) {
		mLastPosition = number;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so a popup built without items shows no rows.
		return arrayList != null ? arrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		index = position;
		return position;
	}

	private View getLastView() {
		return mLastView;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.grow_pop_item, null);
			viewHolder.check = (ImageView) contentView
					.findViewById(R.id.pop_check_iv);
			viewHolder.content = (TextView) contentView
					.findViewById(R.id.pop_tx);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		viewHolder.content.setText(arrayList.get(position));

		// The check mark comes only from mLastPosition, so recycled rows always get the right mark
		// back. The checked row's view is kept, so the next click can clear its mark.
		if (position == mLastPosition) {
			mLastView = contentView;
			viewHolder.check.setVisibility(View.VISIBLE);
		} else {
			viewHolder.check.setVisibility(View.INVISIBLE);
		}

		return contentView;
	}

	/**
	 * Changes only the clicked view and the last clicked view directly, without rebinding the
	 * list.
	 */
	public void changeImageVisable(View view, int position) {
		// The earlier check is cleared only when a different row is chosen; mLastView is the
		// checked row's view, from the last click or from getView.
		if (mLastView != null && mLastPosition != position) {
			ViewHolder viewHolder = (ViewHolder) mLastView.getTag();

			switch (viewHolder.check.getVisibility()) {

			case View.VISIBLE:
				viewHolder.check.setVisibility(View.INVISIBLE);
				break;
			}
		}

		mLastPosition = position;
		mLastView = view;

		ViewHolder holder = (ViewHolder) view.getTag();

		// The clicked row is checked, and stays checked when it already was.
		holder.check.setVisibility(View.VISIBLE);

	}

	private void changeImageVisable(int position) {

		if (position != this.mLastPosition) {
			this.mLastPosition = position;
		} else {

			this.mLastPosition = position;
		}
		this.notifyDataSetChanged();
	}

	protected final class ViewHolder {
		public TextView content;
		public ImageView check;
	}
}
