/*
 * Drives the measuring screens through Robolectric, with a FakeMeter connected over BLE. Live
 * readings show on MeterActivity and are stored as one group when it pauses; the history screens
 * list the groups and a group's readings; swipes delete rows together with the stored data; and
 * export writes a UTF-8 CSV under Ictt on external storage, then shares it. TestApp helpers start
 * the app, wait for background work and touch list rows, while the ProjectsTest helpers seed the
 * store. List positions count a header row, so row 1 is the first item.
 */
package com.norribex.ictt;

import static com.norribex.ictt.ProjectsTest.group;
import static com.norribex.ictt.ProjectsTest.project;
import static com.norribex.ictt.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.activity.HistoryDetailActivity;
import com.norribex.ictt.activity.HistoryListActivity;
import com.norribex.ictt.activity.MainActivity;
import com.norribex.ictt.activity.MeterActivity;
import com.norribex.ictt.database.GroupData;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.database.MeterComparator;
import com.norribex.ictt.database.MeterData;
import com.norribex.ictt.database.ProjectData;
import com.norribex.ictt.host.FakeMeter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {

	private static ActivityController<MeterActivity> openFirstProject(MainActivity main) {
		// Position 1 is the first project, because position 0 is the list's header.
		tapRow((ListView) main.findViewById(R.id.projcetListView), 1);
		return next(main, MeterActivity.class);
	}

	/** The CSV lines that the share intent's stream names, the byte order mark left off. */
	private static List<String> sharedCsv(Activity from, String name) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so callers that wait for it use
		// peekNextStartedActivity first.
		Intent share = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("text/csv", share.getType());
		ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		File file = new File(Environment.getExternalStorageDirectory(), "Ictt/" + name);
		assertEquals(Uri.fromFile(file), streams.get(0));
		String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// substring(1) drops the leading byte order mark character, and the split accepts either
		// CRLF or LF line ends.
		return List.of(csv.substring(1).split("\r?\n"));
	}

	private MainActivity main;

	/** Connects the meter, adds a project, opens it and has the meter send the readings. */
	private ActivityController<MeterActivity> measure(float fe, float nfe) throws Exception {
		main = startMain();
		FakeMeter meter = bleMeter();
		connectBle(main, meter);
		// The bar's right button adds a project, which openFirstProject then opens.
		main.findViewById(R.id.actionbar_right).performClick();
		ActivityController<MeterActivity> controller = openFirstProject(main);
		final ListView list = (ListView) controller.get().findViewById(R.id.meter_listview);
		meter.pushReadings(false, fe);
		meter.pushReadings(true, nfe);
		// Three rows are the header plus one FE and one NFE reading.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return controller;
	}

	@Test
	public void liveReadingsShowAndLeavingStoresThemAsOneGroupOnce() throws Exception {
		ActivityController<MeterActivity> controller = measure(25.3f, 40.1f);
		ListView list = (ListView) controller.get().findViewById(R.id.meter_listview);
		assertEquals("25.3", row(list, 1, R.id.gro_value));
		assertEquals("FE", row(list, 1, R.id.gro_type));
		assertEquals("40.1", row(list, 2, R.id.gro_value));
		assertEquals("NFE", row(list, 2, R.id.gro_type));
		assertTrue(row(list, 1, R.id.gro_time).matches("\\d\\d:\\d\\d:\\d\\d"));

		final IcttDataBase db = IcttDataBase.getInstance();
		final long projectId = db.getProjectList().get(0).getId();
		// Pausing the screen stores its readings; the project's size reaching 2 shows the write
		// has finished.
		controller.pause();
		waitFor(() -> db.getProject(projectId).getSize() == 2);
		// A second resume and pause must not store the same readings again; settle lets any such
		// write run before the groups are counted.
		controller.resume().pause();
		settle();

		List<GroupData> groups = db.getGroupsByProject(projectId);
		assertEquals(1, groups.size());
		List<MeterData> readings = db.getMeterDatasByGroup(groups.get(0).getId());
		assertEquals(2, readings.size());
		assertEquals(2, db.getMeterDatasByProject(projectId).size());
		// The group's start and end are the times of its first and last readings, and the project
		// below takes the same span.
		assertEquals(readings.get(0).getTime(), groups.get(0).getStart());
		assertEquals(readings.get(1).getTime(), groups.get(0).getEnd());
		assertEquals(0, new MeterComparator().compare(readings.get(0), readings.get(0)));
		ProjectData project = db.getProject(projectId);
		assertEquals(readings.get(0).getTime(), project.getStart());
		assertEquals(readings.get(1).getTime(), project.getEnd());
		// the main screen's row shows the project's new count and time span
		ListView projects = (ListView) main.findViewById(R.id.projcetListView);
		// The main list shows a two-digit year, while the history list below uses four digits.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm:ss");
		assertEquals("2", row(projects, 1, R.id.pro_num));
		assertEquals(format.format(project.getStart()) + " - " + format.format(project.getEnd()),
				row(projects, 1, R.id.pro_time));

		// swiping a stored reading off the screen deletes it, and only it
		controller.resume();
		// Row 1 is the stored FE reading; the NFE reading moves up into its place.
		swipeDelete(list, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("40.1", row(list, 1, R.id.gro_value));
		readings = db.getMeterDatasByGroup(groups.get(0).getId());
		assertEquals(1, readings.size());
		assertEquals("40.1", readings.get(0).getValue());
	}

	@Test
	public void historyListsTheGroupsAndOpensAGroupsReadings() throws Exception {
		reset();
		ProjectData project = project("Site", 3, 1000, 3000);
		// The helper sets a group's end to its start plus its reading count minus one, so this
		// two-reading group ends 1 ms after it starts, as the end-time row shows.
		group(project, 1700000000000L, "1.5");
		group(project, 1700000100000L, "2.5", "3.5");
		MeterActivity meterScreen = openFirstProject(launchMain()).get();
		meterScreen.findViewById(R.id.history).performClick();
		HistoryListActivity history = next(meterScreen, HistoryListActivity.class).get();
		ListView groups = (ListView) history.findViewById(R.id.history_listview);

		// The header plus the project's two groups.
		assertEquals(3, groups.getAdapter().getCount());
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		assertEquals(format.format(1700000100000L), row(groups, 2, R.id.his_starttime));
		assertEquals(format.format(1700000100001L), row(groups, 2, R.id.his_endtime));

		tapRow(groups, 2);
		HistoryDetailActivity detail = next(history, HistoryDetailActivity.class).get();
		ListView readings = (ListView) detail.findViewById(R.id.meterdetail_listview);
		assertEquals(3, readings.getAdapter().getCount());
		assertEquals("2.5", row(readings, 1, R.id.gro_value));
		assertEquals("3.5", row(readings, 2, R.id.gro_value));
		// The mean of 2.5 and 3.5 is 3.0 and each deviation is 0.5, so the variance divided by n =
		// 2 is 0.25 and its root is 0.50; dividing by n − 1 would give 0.71.
		assertEquals("FE: Max:3.50 Min:2.50 AVG:3.00 SDV:0.50",
				text(detail.getWindow().getDecorView(), R.id.fe_value));
	}

	@Test
	public void swipeDeletesAStoredReadingAndAGroup() throws Exception {
		reset();
		ProjectData project = project("Site", 3, 1000, 3000);
		GroupData first = group(project, 1000, "1.5");
		GroupData second = group(project, 2000, "2.5", "3.5");
		IcttDataBase db = IcttDataBase.getInstance();
		MeterActivity meterScreen = openFirstProject(launchMain()).get();
		meterScreen.findViewById(R.id.history).performClick();
		HistoryListActivity history = next(meterScreen, HistoryListActivity.class).get();
		ListView groups = (ListView) history.findViewById(R.id.history_listview);
		tapRow(groups, 2);
		ListView readings = (ListView) next(history, HistoryDetailActivity.class).get()
				.findViewById(R.id.meterdetail_listview);

		// Row 1 holds 2.5, so the second group keeps only 3.5.
		swipeDelete(readings, 1);
		assertEquals(2, readings.getAdapter().getCount());
		assertEquals("3.5", row(readings, 1, R.id.gro_value));
		assertEquals(1, db.getMeterDatasByGroup(second.getId()).size());
		assertEquals("3.5", db.getMeterDatasByGroup(second.getId()).get(0).getValue());

		// The history list is still live behind the detail screen; its row 1 is the first group,
		// and deleting it also deletes that group's readings.
		swipeDelete(groups, 1);
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals(second.getId(), db.getGroupsByProject(project.getId()).get(0).getId());
		assertNull(db.getMeterDatasByGroup(first.getId()));
	}

	@Test
	public void meterExportWritesTheReadingsAndSharesTheFile() throws Exception {
		MeterActivity meterScreen = measure(25.3f, 40.1f).get();
		meterScreen.findViewById(R.id.export).performClick();
		// Peeking leaves the share intent queued, so sharedCsv can still take it.
		waitFor(() -> shadowOf(meterScreen).peekNextStartedActivity() != null);

		List<String> lines = sharedCsv(meterScreen, "historyData.csv");
		assertEquals("\"No.\",\"Time\",\"Value\",\"Type\"", lines.get(0));
		assertTrue(lines.get(1).matches("\"1\",\"\\d\\d:\\d\\d:\\d\\d\",\"25.3\",\"FE\""));
		assertTrue(lines.get(2).matches("\"2\",\".*\",\"40.1\",\"NFE\""));
		// The header plus two readings; no trailing blank line counts as a row.
		assertEquals(3, lines.size());
	}

	@Test
	public void historyDetailExportsItsReadingsAndAnEmptyScreenExportsNothing() throws Exception {
		reset();
		ProjectData project = project("Site", 1, 1000, 3000);
		group(project, 1000, "7.5");
		MeterActivity meterScreen = openFirstProject(launchMain()).get();
		// The meter screen is opened here without live readings, so export starts no activity and
		// writes no file.
		meterScreen.findViewById(R.id.export).performClick();
		settle();
		assertNull(shadowOf(meterScreen).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Ictt/historyData.csv").exists());

		meterScreen.findViewById(R.id.history).performClick();
		HistoryListActivity history = next(meterScreen, HistoryListActivity.class).get();
		tapRow((ListView) history.findViewById(R.id.history_listview), 1);
		final HistoryDetailActivity detail = next(history, HistoryDetailActivity.class).get();
		// On the detail screen the bar's right button exports the group's readings.
		detail.findViewById(R.id.actionbar_right).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		List<String> lines = sharedCsv(detail, "historyData.csv");
		assertTrue(lines.get(1).matches("\"1\",\".*\",\"7.5\",\"FE\""));

		// a file where the Ictt folder belongs: the CSV can't be written, and nothing is shared
		File folder = new File(Environment.getExternalStorageDirectory(), "Ictt");
		new File(folder, "historyData.csv").delete();
		folder.delete();
		// A plain file named Ictt now sits where the folder goes, so the CSV cannot be written.
		folder.createNewFile();
		detail.findViewById(R.id.actionbar_right).performClick();
		settle();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
