package com.norribex.ictt;

import static com.norribex.ictt.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.activity.DataLoggerActivity;
import com.norribex.ictt.activity.MainActivity;
import com.norribex.ictt.host.FakeMeter;
import com.norribex.ictt.ui.view.LoadDialog;
import com.norribex.ictt.ui.view.LoggerDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataLoggerTest {

	private FakeMeter meter;
	private DataLoggerActivity logger;
	private LoggerDialog range;

	/** Connects the meter, and Data logger asks it for its address, which opens the logger screen. */
	private void openLogger() throws Exception {
		MainActivity main = startMain();
		meter = bleMeter();
		connectBle(main, meter);
		main.findViewById(R.id.datalogger).performClick();
		settle();
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertEquals("12345678", intent.getStringExtra("AddStr"));
		logger = next(main, DataLoggerActivity.class).get();
		range = (LoggerDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoggerDialog)
				.findFirst().get();
		assertTrue(range.isShowing());
	}

	/** Types the range (empty keeps the default), taps OK and waits for the last group's title. */
	private void transfer(String from, String to, final String lastTitle) {
		((EditText) range.findViewById(R.id.logger_from)).setText(from);
		((EditText) range.findViewById(R.id.logger_to)).setText(to);
		range.findViewById(R.id.logger_ok).performClick();
		waitFor(() -> popupTitles().endsWith(lastTitle));
	}

	private String title() {
		return text(logger.getWindow().getDecorView(), R.id.actionbar_Title);
	}

	/** Opens the title's popup and lists its entries. */
	private String popupTitles() {
		logger.findViewById(R.id.actionbar_Title).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		if (popup == null) {
			return "";
		}
		ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_listview);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.append(titles.length() > 0 ? "," : "").append(list.getAdapter().getItem(i));
		}
		popup.dismiss();
		return titles.toString();
	}

	private void choose(int position) {
		logger.findViewById(R.id.actionbar_Title).performClick();
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		settle();
	}

	private String row(int position, int id) {
		ListView list = (ListView) logger.findViewById(R.id.logger_listview);
		return text(list.getAdapter().getView(position, null, list), id);
	}

	@Test
	public void transferShowsEachGroupAndASecondTransferItsOwn() throws Exception {
		openLogger();
		meter.logReading(1, 10.5f, false);
		meter.logReading(1, 20.0f, true);
		meter.logReading(2, 30.0f, false);
		transfer("1", "3", "Group3");

		assertEquals("Group1(2),Group2(1),Group3", popupTitles());
		assertEquals("Group1(2)", title());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadDialog && d.isShowing()));
		assertEquals("1", row(0, R.id.logger_num));
		assertEquals("10.5", row(0, R.id.logger_value));
		assertEquals("NFE", row(1, R.id.logger_type));
		assertEquals("FE: Max:10.50 Min:10.50 AVG:10.50 SDV:0.00",
				text(logger.getWindow().getDecorView(), R.id.logger_fe));
		assertEquals("NFE: Max:20.00 Min:20.00 AVG:20.00 SDV:0.00",
				text(logger.getWindow().getDecorView(), R.id.logger_nfe));

		choose(1);
		assertEquals("Group2(1)", title());
		assertEquals("30.0", row(0, R.id.logger_value));
		choose(2);
		assertEquals("Group3", title());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(logger.getString(R.string.loger_nodata), shadowOf(alert).getMessage().toString());

		meter.logReading(1, 11.0f, false);
		meter.logReading(2, 12.0f, false);
		range.show();
		transfer("1", "2", "Group2(2)");
		assertEquals("Group1(3),Group2(2)", popupTitles());
		assertEquals("11.0", row(2, R.id.logger_value));

		// titles carry the meter's group numbers when the range starts above 1
		meter.logReading(4, 40.0f, false);
		range.show();
		transfer("2", "4", "Group4(1)");
		assertEquals("Group2(2),Group3,Group4(1)", popupTitles());
		assertEquals("Group2(2)", title());
		assertEquals("12.0", row(1, R.id.logger_value));
		choose(2);
		assertEquals("Group4(1)", title());
		assertEquals("40.0", row(0, R.id.logger_value));

		// after a transfer, export sends the group shown first, not the one chosen before
		range.show();
		transfer("1", "2", "Group2(2)");
		logger.findViewById(R.id.logger_export).performClick();
		waitFor(() -> shadowOf(logger).peekNextStartedActivity() != null);
		assertTrue(loggerCsv().endsWith("\"3\",\"11.0\",\"FE\""));
	}

	private static String loggerCsv() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Ictt/loggerData.csv");
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).substring(1);
	}

	@Test
	public void emptyRangeFieldsAskForGroupsOneToFifty() throws Exception {
		openLogger();
		meter.logReading(50, 5.0f, false);
		transfer("", "", "Group50(1)");
		assertEquals(50, popupTitles().split(",").length);
	}

	@Test
	public void exportWritesTheShownGroupAndSharesIt() throws Exception {
		openLogger();
		meter.logReading(1, 10.5f, false);
		meter.logReading(1, 20.0f, true);
		transfer("1", "2", "Group2");
		logger.findViewById(R.id.logger_export).performClick();
		waitFor(() -> shadowOf(logger).peekNextStartedActivity() != null);

		Intent share = shadowOf(logger).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("text/csv", share.getType());
		File file = new File(Environment.getExternalStorageDirectory(), "Ictt/loggerData.csv");
		ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(file), streams.get(0));
		assertEquals("\"No.\",\"Value\",\"Type\"\n\"1\",\"10.5\",\"FE\"\n\"2\",\"20.0\",\"NFE\"", loggerCsv());
	}
}
