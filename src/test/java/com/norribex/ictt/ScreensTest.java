/*
 * Checks that each screen and dialog inflates with the views its code looks up, and that every
 * visible image has something to draw. It then checks the settings screen: its version text, the
 * help PDF copied out of the raw resources and opened with ACTION_VIEW, and language buttons that
 * relabel the screen. Screens are opened directly with intents that carry the extras they read,
 * against an empty store.
 */
package com.norribex.ictt;

import static com.norribex.ictt.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.activity.DataLoggerActivity;
import com.norribex.ictt.activity.HelpActivity;
import com.norribex.ictt.activity.HistoryDetailActivity;
import com.norribex.ictt.activity.HistoryListActivity;
import com.norribex.ictt.activity.MainActivity;
import com.norribex.ictt.activity.MeterActivity;
import com.norribex.ictt.activity.ProjectInfoActivity;
import com.norribex.ictt.activity.SettingActivity;
import com.norribex.ictt.ui.view.LoadDialog;
import com.norribex.ictt.ui.view.LoggerDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Each id is found, and every image view that shows has a placeholder to draw. */
	private static void assertViews(View root, int... ids) {
		for (int id : ids) {
			// The resource entry name is the failure message, so a missing view is named by its
			// id.
			assertNotNull(root.getResources().getResourceEntryName(id), root.findViewById(id));
		}
		assertImagesShow(root);
	}

	private static void assertImagesShow(View view) {
		// An invisible view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ImageView) {
			// A positive intrinsic width shows that an image is set; an ImageView with no drawable
			// fails here instead of passing unseen.
			assertTrue(((ImageView) view).getDrawable().getIntrinsicWidth() > 0);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				assertImagesShow(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static <T extends Activity> View open(Class<T> type, Intent intent) {
		// setup runs the activity through create, start and resume before its window is read.
		return Robolectric.buildActivity(type, intent).setup().get().getWindow().getDecorView();
	}

	@Test
	public void everyScreenOpensWithItsViewsFound() throws Exception {
		MainActivity main = startMain();
		assertViews(main.getWindow().getDecorView(), R.id.actionbar_home, R.id.actionbar_home_image,
				R.id.actionbar_home_text, R.id.actionbar_Title, R.id.actionbar_right, R.id.actionbar_right_image,
				R.id.actionbar_right_text, R.id.projcetListView, R.id.datalogger, R.id.blue_iv);
		assertEquals(R.drawable.setting, imageOf(main.findViewById(R.id.actionbar_home_image)));
		assertEquals(R.drawable.new_project, imageOf(main.findViewById(R.id.actionbar_right_image)));
		assertEquals(main.getString(R.string.meter_ictt), text(main.getWindow().getDecorView(), R.id.actionbar_Title));
		// The blue image opens the device picker dialog checked next.
		main.findViewById(R.id.blue_iv).performClick();
		assertViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.Bluetooth_dialogTitle,
				R.id.tv_point, R.id.dialog_image_search, R.id.dialog_listview);

		// The ids point at rows that do not exist in the reset store, so these screens must open
		// with nothing to show.
		Intent project = new Intent().putExtra("projectid", 1L).putExtra("groupid", 1L);
		assertViews(open(MeterActivity.class, project), R.id.meter_listview, R.id.history, R.id.export);
		assertViews(open(HistoryListActivity.class, project), R.id.history_listview);
		assertViews(open(HistoryDetailActivity.class, project), R.id.meterdetail_listview, R.id.fe_value,
				R.id.nfe_value);
		assertViews(open(ProjectInfoActivity.class, new Intent().putExtra("proName", "P")), R.id.pro_et, R.id.pro_num);
		assertViews(open(SettingActivity.class, new Intent()), R.id.language, R.id.lan_bt, R.id.english,
				R.id.german, R.id.french, R.id.dutch, R.id.unit_bt, R.id.inch, R.id.metric, R.id.help, R.id.version);
		assertViews(open(HelpActivity.class, new Intent()));
		assertViews(open(DataLoggerActivity.class, new Intent().putExtra("AddStr", "12345678")), R.id.logger_listview,
				R.id.logger_export, R.id.logger_fe, R.id.logger_nfe);
		// Dialog views are checked only for a LoggerDialog that was shown; if none was shown, this
		// loop checks nothing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LoggerDialog) {
				assertViews(dialog.getWindow().getDecorView(), R.id.logger_dialog_title, R.id.logger_from,
						R.id.logger_to, R.id.logger_ok);
			}
		}
		// LoadDialog is built and shown directly, because no screen here opens it.
		LoadDialog load = new LoadDialog(main);
		load.show();
		assertViews(load.getWindow().getDecorView(), R.id.tips_loading_msg);
	}

	@Test
	public void settingsShowTheVersionAndHelpOpensThePdf() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.actionbar_home).performClick();
		SettingActivity settings = next(main, SettingActivity.class).get();
		assertEquals("Version 1.0", text(settings.getWindow().getDecorView(), R.id.version));

		settings.findViewById(R.id.help).performClick();
		// The PDF's file name comes from a string resource, and the file sits in the app's files
		// directory.
		File help = new File(settings.getFilesDir(), settings.getString(R.string.help_ictt_pdf));
		try (InputStream raw = settings.getResources().openRawResource(R.raw.ictt_help)) {
			// The copy must match the raw resource byte for byte.
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(help.toPath()));
		}
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(help), view.getData());
	}

	@Test
	public void choosingALanguageRelabelsLanguageAndHelp() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// English comes last, so the screen ends the test in English again.
		int[] buttons = { R.id.german, R.id.french, R.id.dutch, R.id.english };
		String[][] labels = { { "Sprache", "Hilfe" }, { "Langue", "Aide" }, { "Taal", "Hulp" }, { "Language", "Help" } };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) settings.findViewById(buttons[i])).performClick();
			assertEquals(labels[i][0], text(settings.getWindow().getDecorView(), R.id.language));
			assertEquals(labels[i][1], text(settings.getWindow().getDecorView(), R.id.help));
		}
	}

	@Test
	public void helpBarLeftSideGoesBack() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The bar's left side finishes the help screen.
		help.findViewById(R.id.actionbar_home).performClick();
		assertTrue(help.isFinishing());
	}
}
