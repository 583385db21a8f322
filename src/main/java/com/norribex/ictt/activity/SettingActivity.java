/*
 * A settings screen that shows the app version, two segmented choice groups, and a help link that
 * opens a bundled PDF. openHelp copies the raw help resource into the app's files folder when it
 * is not there yet. It then starts an ACTION_VIEW intent with a file Uri and the type
 * application/pdf, and any failure to start it is swallowed. Choosing a language only changes two
 * labels on this screen.
 */
package com.norribex.ictt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.ui.view.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SettingActivity extends BaseBarActivity implements RadioGroup.OnCheckedChangeListener{

	private SegmentedGroup lanRadio,unitRadio;
	private TextView langu,help,version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initBar();
		initView();
	}
	private void initView() {
		lanRadio = (SegmentedGroup)findViewById(R.id.lan_bt);
		unitRadio = (SegmentedGroup)findViewById(R.id.unit_bt);
		lanRadio.setOnCheckedChangeListener(this);
		unitRadio.setOnCheckedChangeListener(this);
		
		langu = (TextView)findViewById(R.id.language);
		help = (TextView)findViewById(R.id.help);
		version = (TextView)findViewById(R.id.version);
		version.setText(this.getVersion());
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelp();
			}
		});
	}
	protected void openHelp() {
		String helpName = getResources().getString(R.string.help_ictt_pdf);
		File dir = getFilesDir();
		// The help file lives at the files folder plus "/" plus the name from help_ictt_pdf, and
		// it is copied only when missing.
		File file = new File(dir.getPath()+"/"+helpName);
		if(!file.exists()){
			getFileFromAssetFile(this,helpName);
		}
		ProcessHelp(helpName);
	}
	
	private void ProcessHelp(String helpName) {
		File dir = getFilesDir();
		String path =  dir.getPath()+"/"+helpName;
		try {
			Intent intent = getPdfFileIntent(this,path);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Checks for the file again and copies it if needed. Because the Uri points at the file path,
	 * the viewer must be able to read that file. NEW_TASK starts the viewer in its own task.
	 */
	public Intent getPdfFileIntent(Context context, String path) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(path);
		if (!file.exists()){
			// The copy takes the bare file name; it is written to the same files folder.
			getFileFromAssetFile(context,file.getName());
		} 
		Uri uri = Uri.fromFile(file);
		String type = "application/pdf";
		i.setDataAndType(uri, type);
		return i;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. The source is always R.raw.ictt_help,
	 * whatever fileName is given. The file mode lets other apps read it, as an outside PDF viewer
	 * opened with a file Uri needs. On any exception both streams are closed and a partial file is
	 * deleted, so the next openHelp copies it afresh.
	 */
	public void getFileFromAssetFile(Context context,String fileName) {
		byte[] buf = new byte[1024];
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			fos = context.openFileOutput(fileName,Context.MODE_WORLD_READABLE);
			is = getResources().openRawResource(R.raw.ictt_help);
			while (true) {
				int temp = is.read(buf, 0, buf.length);
				if (-1 == temp) {
					break;
				}
				fos.write(buf, 0, temp);
			}
			is.close();
			fos.close();
			Thread.sleep(100);
		} catch (Exception e) {
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (Exception e1) {
			}
			File dir = context.getFilesDir();
			File file = new File(dir.getPath()+"/"+fileName);
			if(file.exists()){
				file.delete();
			}
		}
	}
	private void initBar() {
		setActionBarLefttext(R.string.back);
		setActionBarTitle(R.string.setting);
		setShowActionBarLeft(true, R.drawable.left_back);
		setShowActionBarRight(false);
	}
	@Override
	protected void ActionbarLeftClick(View v) { 
		super.ActionbarLeftClick(v);
		onBackPressed();
	}
	
	/**
	 * Returns the version label followed by versionName. If the package lookup fails, it returns
	 * the can_not_find_version_name text instead.
	 */
	public String getVersion() {
		String versions = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return versions = getString(R.string.version) +version;
		} catch (Exception e) {
			e.printStackTrace();
			versions = getString(R.string.can_not_find_version_name);
		}
		return versions;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two labels change. The app locale is left as it is, and unitRadio's ids match
		// none of these cases.
		switch (checkedId) {
		case R.id.english:
			langu.setText("Language");
			help.setText("Help");
			break;
		case R.id.german:
			langu.setText("Sprache");
			help.setText("Hilfe");
			break;
		case R.id.french:
			langu.setText("Langue");
			help.setText("Aide");
			break;
		case R.id.dutch:
			langu.setText("Taal");
			help.setText("Hulp");
			break;
		}
	}
}
