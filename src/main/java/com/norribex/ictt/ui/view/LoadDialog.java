package com.norribex.ictt.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.norribex.ictt.activitiesble.R;

/**
 * Shows the loading message while a transfer runs.
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tips_loading);
	}
}
