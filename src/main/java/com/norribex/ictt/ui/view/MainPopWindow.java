/*
 * Shows a list of strings in a popup that drops below an anchor view, sized to a fraction of the
 * screen width and centered on that view. MainPopAdapter draws each row and keeps the check mark
 * on one chosen position. A row click moves the mark, closes the popup, and then reports the
 * position to the registered listener. Showing it while it is already open closes it instead, so
 * one call toggles it.
 */
package com.norribex.ictt.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.ui.view.adapter.MainPopAdapter;

import java.util.ArrayList;

public class MainPopWindow extends PopupWindow {

	private View contentView;
	private ListView listView;
	private Context mContext;
	private MainPopAdapter adapter;
	private ArrayList<String> arrayList = new ArrayList<String>();
	protected OnIntemSelectListner mOnIntemSelectListner;

	/**
	 * 弹出的PopuWindow view
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            列表项目
	 */
	public MainPopWindow(Context context, ArrayList<String> list) {
		super(context);
		mContext = context;
		// The caller's list is stored and given to the adapter as is, not copied.
		arrayList = list;
		initView();
	}

	public MainPopWindow(Context context, String[] list) {
		super(context);
		mContext = context;
		// Builds a new list from the array in the same order; a null array throws in the for-each
		// loop.
		arrayList = transList(list);
		initView();
	}

	/**
	 * 设置默认的选择
	 * 
	 * @param number
	 */
	public void setDefault(int number) {
		// Only changes which position gets the mark when rows are next bound; rows already on
		// screen are not redrawn here.
		adapter.setLastPosition(number);
	}

	private void initView() {

		adapter = new MainPopAdapter(mContext, arrayList);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.grow_pop_layout, null);
		listView = (ListView) contentView.findViewById(R.id.pop_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				// The mark moves before the listener runs, so the adapter already holds the new
				// position when returnItem is called.
				showCheck(view, position);
				MainPopWindow.this.dismiss();

				// With no listener set, a click still moves the mark and closes the popup.
				if (mOnIntemSelectListner != null) {
					mOnIntemSelectListner.returnItem(position);

				}
			}
		});

		// 设置弹出窗体的View
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		// The context must be an Activity or the cast above throws; the width is the display width
		// divided by 2.15 and truncated, e.g. 1080 px gives 502.
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth((int) (width / 2.15f));

		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		update();

		// A transparent background drawable is set so outside touches and back presses can dismiss
		// the popup.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	private ArrayList<String> transList(String[] lis) {
		ArrayList<String> array = new ArrayList<String>();
		for (String item : lis) {
			array.add(item);
		}

		return array;
	}

	/**
	 * 获取选择项目的情况
	 * 
	 * @return
	 */
	private int getSelectItem() {
		return adapter.getIndex();
	}

	private void invalidate() {
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * 更新所选项目的勾选标记
	 * 
	 * @param view
	 * @param position
	 */
	private void showCheck(View view, int position) {
		adapter.changeImageVisable(view, position);

	}

	/**
	 * 以默认偏移显示Popupwindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {

		showPopupWindow(parent, 40);
	}

	/**
	 * 带偏移显示Popupwindow
	 * 
	 * @param parent
	 * @param yOffset
	 */
	public void showPopupWindow(View parent, int yOffset) {
		if (!this.isShowing()) {
			// The x offset centers the popup under the anchor, e.g. an anchor 400 wide and a popup
			// 502 wide give 200 - 251 = -51.
			this.showAsDropDown(parent, parent.getWidth() / 2
					- this.getWidth() / 2, yOffset);
		} else {
			this.dismiss();
		}
	}

	/**
	 * The position passed back is the clicked row's index in the list given at construction.
	 */
	public interface OnIntemSelectListner {
		void returnItem(int position);

	}

	/**
	 * Holds one listener; a later call replaces it, and null stops the callbacks.
	 */
	public void setOnIntemSelectListner(OnIntemSelectListner listner) {
		this.mOnIntemSelectListner = listner;
	}
}
