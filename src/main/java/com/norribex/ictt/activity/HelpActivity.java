/*
 * Shows the static help layout under the shared action bar with a back text and icon; the left
 * button goes back.
 */
package com.norribex.ictt.activity;

import android.os.Bundle;
import android.view.View;

import com.norribex.ictt.activitiesble.R;

public class HelpActivity extends BaseBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		
		initBar();
	}

	private void initBar() {
		setActionBarLefttext(R.string.history);
		setShowActionBarLeft(true, R.drawable.left_back);
		setShowActionBarRight(true, R.drawable.ic_launcher);
		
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
}
