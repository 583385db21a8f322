/*
 * Base activity that puts a custom action bar layout in place, sends taps on its home, title and
 * right areas to overridable hooks, and stays registered with the default EventBus from onCreate
 * to onDestroy. Subclasses change the bar through the setters, which look up their views by id. On
 * API levels above Honeycomb the custom view is installed in onCreate, so the setters should be
 * called after super.onCreate. MeterboxEvent posts reach onEventMainThread on the main thread, and
 * hideBottomUIMenu hides the navigation bar using the strongest mode the device supports.
 */
package com.norribex.ictt.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.setting.MeterboxEvent;
import com.norribex.ictt.ui.view.MyImageSpan;

import de.greenrobot.event.EventBus;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseBarActivity extends Activity {
	/**
	 * super.getClass() still returns the runtime class, so the tag is the subclass's simple name,
	 * not BaseBarActivity.
	 */
	protected final String tag = super.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Strictly greater than Honeycomb, so API 11 itself skips the custom bar and the click
		// wiring.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			actionBar.setCustomView(R.layout.main_actionbarlayout);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			findViewById(R.id.actionbar_home).setOnClickListener(new actionBarClick());
			findViewById(R.id.actionbar_Title).setOnClickListener(new actionBarClick());
			findViewById(R.id.actionbar_right).setOnClickListener(new actionBarClick());
		}
		// Paired with unregister in onDestroy so the bus drops its reference to the finished
		// activity. Registration needs an onEvent method on the class, which onEventMainThread
		// supplies.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Empty default; subclasses override it to react to MeterboxEvent on the UI thread.
	 */
	public void onEventMainThread(MeterboxEvent event) {
	}

	/**
	 * One listener type serves all three areas and dispatches by view id to the matching hook;
	 * other ids are ignored.
	 */
	class actionBarClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actionbar_home:
				ActionbarLeftClick(v);
				break;
			case R.id.actionbar_Title:
				ActionbarMiddleClick(v);
				break;
			case R.id.actionbar_right:
				ActionbarRightClick(v);
				break;
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	protected void hideBottomUIMenu() {
		// On API 12 to 18 there is no immersive mode; the navigation bar is hidden until the next
		// touch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// for new api versions.
			View decorView = getWindow().getDecorView();
			// The sticky flag lets a swipe show the bars for a short time before they hide again,
			// unlike the lower-API branch, which the next touch undoes. On API 11 and below
			// neither branch runs.
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/* ===============click===start=========================================== */
	protected void ActionbarLeftClick(View v) {
	}

	protected void ActionbarMiddleClick(View v) {
	}

	protected void ActionbarRightClick(View v) {

	}

	/*=============click===end=================*/
	/*=============actionbar set==start===========================*/
	public void setShowActionBarLeft(boolean show) {
		// A logo id of 0 leaves the current drawable unchanged and only switches visibility.
		setShowActionBarLeft(show, 0);
	}

	public void setShowActionBarLeft(boolean show, int logoID) {
		ImageView image = (ImageView) findViewById(R.id.actionbar_home_image);
		if (logoID > 0)
			image.setImageResource(logoID);

		// GONE rather than INVISIBLE, so the hidden image also frees its space in the bar.
		if (show)
			image.setVisibility(View.VISIBLE);
		else
			image.setVisibility(View.GONE);
	}

	public void setShowActionBarRight(boolean show) {
		setShowActionBarRight(show, 0);
	}

	public void setShowActionBarRight(boolean show, int logoID) {
		ImageView image = (ImageView) findViewById(R.id.actionbar_right_image);
		if (logoID > 0)
			image.setImageResource(logoID);

		if (show)
			image.setVisibility(View.VISIBLE);
		else
			image.setVisibility(View.GONE);
	}

	public void setActionBarRighttext(String text) {
		TextView textview = (TextView) findViewById(R.id.actionbar_right_text);
		textview.setText(text);
	}

	public void setActionBarRighttext(int textId) {
		TextView textview = (TextView) findViewById(R.id.actionbar_right_text);
		textview.setText(textId);
	}

	public void setActionBarRighttext(int textId, int color) {
		TextView textview = (TextView) findViewById(R.id.actionbar_right_text);
		// color is a color resource id resolved through getResources(), not an ARGB value.
		textview.setTextColor(getResources().getColor(color));
		textview.setText(textId);
	}

	public void setActionBarRighttext(String text, int color) {
		TextView textview = (TextView) findViewById(R.id.actionbar_right_text);
		textview.setTextColor(getResources().getColor(color));
		textview.setText(text);
	}

	public void setActionBarLefttext(String text) {
		TextView textview = (TextView) findViewById(R.id.actionbar_home_text);
		textview.setText(text);
	}

	public void setActionBarLefttext(int textId) {
		TextView textview = (TextView) findViewById(R.id.actionbar_home_text);
		textview.setText(textId);
	}

	public void setActionBarLefttext(int textId, int color) {
		TextView textview = (TextView) findViewById(R.id.actionbar_home_text);
		textview.setTextColor(getResources().getColor(color));
		textview.setText(textId);
	}

	public void setActionBarLefttext(String text, int color) {
		TextView textview = (TextView) findViewById(R.id.actionbar_home_text);
		textview.setTextColor(getResources().getColor(color));
		textview.setText(text);
	}

	protected void setActionBarTitle(String text) {
		TextView textview = (TextView) findViewById(R.id.actionbar_Title);
		textview.setText(text);
	}

	protected void setActionBarTitle(int titleID, int rightImageID) {
		// A titleID of 0 yields an empty title, so only the image, if any, is shown.
		String title = "";
		if (titleID > 0)
			title = getString(titleID);
		setActionBarTitle(title, rightImageID);
	}

	protected void setActionBarTitle(String title, int rightImageID) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(title);
		if (rightImageID > 0) {
			MyImageSpan imageSpan1 = new MyImageSpan(this, rightImageID);
			SpannableString spannableString1 = new SpannableString(" ");
			// The span covers the single space (index 0 to 1), which is drawn as the drawable. For
			// example, title "Meter" becomes "Meter " with the image at index 5, after the text.
			spannableString1.setSpan(imageSpan1, spannableString1.length() - 1, spannableString1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(spannableString1);
		}

		TextView textview = (TextView) findViewById(R.id.actionbar_Title);
		textview.setText(spannableStringBuilder);
	}

	@SuppressLint("NewApi")
	protected void setActionBarTitle(int textId) {
		TextView textview = (TextView) findViewById(R.id.actionbar_Title);
		textview.setText(textId);
		// Clears any rounded background a previous call to the boolean overload may have set.
		// setBackground needs API 16, hence the lint suppression.
		textview.setBackground(null);
	}

	@SuppressLint("NewApi")
	protected void setActionBarTitle(int textId, boolean background) {
		TextView textview = (TextView) findViewById(R.id.actionbar_Title);
		textview.setText(textId);
		if (background)
			textview.setBackgroundResource(R.drawable.center_text_shape);
		else
			textview.setBackground(null);

	}

	/*===========.actionbar set.end=================*/

	protected int dp2px(int dp) {
		// The cast truncates. At density 1.5, 10 dp gives 15 px, but 3 dp gives 4.5, which becomes
		// 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
