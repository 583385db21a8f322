package com.norribex.ictt.ui.view;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * The image that follows a title in the action bar.
 */
public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}
}
