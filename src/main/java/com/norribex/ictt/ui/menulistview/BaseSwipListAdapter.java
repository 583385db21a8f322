/*
 * Gives swipe list adapters a per-row switch; every position allows swiping.
 */
package com.norribex.ictt.ui.menulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
