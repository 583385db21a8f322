/*
 * Shows a project's name in an editable field and its reading count, and renames the project on
 * leaving. onCreate reads proName, proId and proSize from the intent. A TextWatcher keeps
 * proNewName equal to the field's text. When the left action bar button is pressed and the text
 * differs from the starting name, the project is reloaded by id, renamed, saved, and an
 * UpdateProjectEvent is posted.
 */
package com.norribex.ictt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.blue.obj.UpdateProjectEvent;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.database.ProjectData;

import de.greenrobot.event.EventBus;

public class ProjectInfoActivity extends BaseBarActivity {
	private Intent intent;
	private EditText pro_et;
	private String proName,proNewName;
	private TextView pro_num;
	private int proSize;
	private long proId;
	private IcttDataBase icttDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projectinfo_layout);
		// Views are bound first because the intent handling below writes into pro_et and pro_num.
		initView();
		initDB();
		intent = getIntent();
		if (null != intent) {
			if (null != intent.getStringExtra("proName")) {
				proName = intent.getStringExtra("proName");
				proNewName = proName;
				pro_et.setText(proName);
				// Puts the cursor after the last character of the current name.
				pro_et.setSelection(proName.length());
			}
			if (0 != intent.getLongExtra("proId", 0)) {
				proId = intent.getLongExtra("proId", 0);
			}
			// -1 marks a missing extra: a count of 0 is still shown, and a missing one leaves the
			// label as it is.
			if (-1 != intent.getIntExtra("proSize", -1)) {
				proSize = intent.getIntExtra("proSize", -1);
				pro_num.setText(proSize + "");
			}
		}
		initBar();
	}

	private void initDB() {
		icttDb = IcttDataBase.getInstance();
	}

	private void initView() {
		pro_et = (EditText) findViewById(R.id.pro_et);
		pro_num = (TextView) findViewById(R.id.pro_num);
		pro_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				proNewName = s.toString();
			}
		});
	}

	private void initBar() {
		setActionBarLefttext(R.string.back);
		setActionBarTitle(R.string.project_info);
		setShowActionBarLeft(true, R.drawable.left_back);
		setShowActionBarRight(false);
	}

	@Override
	protected void ActionbarLeftClick(View v) {
		super.ActionbarLeftClick(v);
		onBackPressed();
		// The rename still runs after onBackPressed within the same click. Leaving the text
		// unchanged, or typing back the original name, saves nothing.
		if (!proNewName.equals(proName)) {
			ProjectData pro = icttDb.getProject(proId);
			pro.setName(proNewName);
			icttDb.saveOrUpdateProject(pro);
			EventBus.getDefault().post(new UpdateProjectEvent("updateFiles"));
		}

	}

}
