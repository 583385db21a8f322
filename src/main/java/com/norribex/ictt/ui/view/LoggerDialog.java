package com.norribex.ictt.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.norribex.ictt.activitiesble.R;

/**
 * Asks for the range of logger groups to read; OK hands the from and to fields' texts to the
 * from/to callback first, then runs the OK listener.
 */
public class LoggerDialog extends Dialog implements View.OnClickListener {

	private EditText from, to;
	private OnFromToCallBack fromToCallBack;
	private View.OnClickListener loggerCallback;

	public LoggerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logger_dialog_layout);
		from = (EditText) findViewById(R.id.logger_from);
		to = (EditText) findViewById(R.id.logger_to);
		findViewById(R.id.logger_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (fromToCallBack != null) {
			fromToCallBack.onReturnFrom(from.getText().toString());
			fromToCallBack.onReturnTo(to.getText().toString());
		}
		if (loggerCallback != null) {
			loggerCallback.onClick(v);
		}
	}

	public void setFromToCallBack(OnFromToCallBack callBack) {
		fromToCallBack = callBack;
	}

	public void setOnLoggerCallback(View.OnClickListener listener) {
		loggerCallback = listener;
	}

	public interface OnFromToCallBack {
		void onReturnFrom(String text);

		void onReturnTo(String text);
	}
}
