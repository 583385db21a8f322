/*
 * Covers the project list on MainActivity and ProjectInfoActivity. It also supplies the project
 * and group helpers that other tests use to seed IcttDataBase without going through the meter.
 * Each test resets the singletons, seeds rows, then launches the main screen so that it lists what
 * is stored. List positions count the header, so row 1 is the first project.
 */
package com.norribex.ictt;

import static com.norribex.ictt.TestApp.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.activity.MainActivity;
import com.norribex.ictt.activity.ProjectInfoActivity;
import com.norribex.ictt.database.GroupData;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.database.MeterData;
import com.norribex.ictt.database.ProjectData;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

	/**
	 * Saves a new project with the given fields; saveOrUpdateProject gives it the id that callers
	 * read right after.
	 */
	static ProjectData project(String name, int size, long start, long end) {
		ProjectData project = new ProjectData();
		project.setName(name);
		project.setSize(size);
		project.setStart(start);
		project.setEnd(end);
		IcttDataBase.getInstance().saveOrUpdateProject(project);
		return project;
	}

	/** A group of the project holding one reading a value, stored as MeterActivity stores them. */
	static GroupData group(ProjectData project, long start, String... values) {
		IcttDataBase db = IcttDataBase.getInstance();
		GroupData group = new GroupData();
		group.setProject(project);
		group.setProId(project.getId());
		group.setStart(start);
		// With start 2000 and two values, the readings get times 2000 and 2001 and the end is
		// 2001, so the group's span matches its readings exactly; with one value, start equals
		// end.
		group.setEnd(start + values.length - 1);
		// The group is saved before its readings so that getId returns the stored id that each
		// reading points to.
		db.saveOrUpdateGroup(group);
		MeterData[] readings = new MeterData[values.length];
		for (int i = 0; i < values.length; i++) {
			readings[i] = new MeterData();
			readings[i].setProId(project.getId());
			readings[i].setGroId(group.getId());
			readings[i].setGroup(group);
			readings[i].setProject(project);
			readings[i].setTime(start + i);
			readings[i].setValue(values[i]);
			readings[i].setType("FE");
		}
		// Every reading gets type FE, and the whole array is stored in one call.
		db.saveMeters(Arrays.asList(readings));
		return group;
	}

	@Test
	public void startListsStoredProjects() throws Exception {
		reset();
		project("Empty", 0, 0, 0);
		project("Site", 3, 1700000000000L, 1700000600000L);
		ListView list = (ListView) launchMain().findViewById(R.id.projcetListView);

		// The header plus two projects.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Empty", row(list, 1, R.id.pro_name));
		// A project with no readings shows "No entries" in place of a time span.
		assertEquals("No entries", row(list, 1, R.id.pro_time));
		assertEquals("0", row(list, 1, R.id.pro_num));
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm:ss");
		assertEquals(format.format(1700000000000L) + " - " + format.format(1700000600000L),
				row(list, 2, R.id.pro_time));
		assertEquals("3", row(list, 2, R.id.pro_num));
	}

	@Test
	public void newProjectIsStoredAndListedAfterARestart() throws Exception {
		reset();
		project("Project1", 0, 0, 0);
		MainActivity main = launchMain();
		// The bar's right button adds a project; with Project1 already stored, the new one is
		// expected to be named Project2.
		main.findViewById(R.id.actionbar_right).performClick();

		ListView list = (ListView) main.findViewById(R.id.projcetListView);
		assertEquals("Project2", row(list, 2, R.id.pro_name));
		assertEquals("Project2", IcttDataBase.getInstance().getProjectList().get(1).getName());
		// A fresh launch reads the list back from the store, showing that the new project was
		// saved and not only shown.
		list = (ListView) launchMain().findViewById(R.id.projcetListView);
		assertEquals("Project2", row(list, 2, R.id.pro_name));
	}

	@Test
	public void projectInfoSavesANewNameOnlyWhenChanged() throws Exception {
		reset();
		ProjectData project = project("Old", 4, 0, 0);
		MainActivity main = launchMain();
		ListView list = (ListView) main.findViewById(R.id.projcetListView);
		// The mark on the row opens ProjectInfoActivity for that project.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_mark).performClick();
		ProjectInfoActivity info = next(main, ProjectInfoActivity.class).get();
		assertEquals("Old", ((EditText) info.findViewById(R.id.pro_et)).getText().toString());
		assertEquals("4", text(info.getWindow().getDecorView(), R.id.pro_num));

		((EditText) info.findViewById(R.id.pro_et)).setText("New");
		// Leaving through the bar's left side saves the edited name and finishes the screen; the
		// main list shows the new name.
		info.findViewById(R.id.actionbar_home).performClick();
		settle();
		assertTrue(info.isFinishing());
		assertEquals("New", IcttDataBase.getInstance().getProject(project.getId()).getName());
		assertEquals("New", row(list, 1, R.id.pro_name));

		// another writer renames it meanwhile: leaving with the name unchanged stores nothing
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_mark).performClick();
		info = next(main, ProjectInfoActivity.class).get();
		ProjectData stored = IcttDataBase.getInstance().getProject(project.getId());
		// The project is renamed in the store while the info screen still holds the old name.
		stored.setName("Elsewhere");
		IcttDataBase.getInstance().saveOrUpdateProject(stored);
		info.findViewById(R.id.actionbar_home).performClick();
		settle();
		// The screen saw no change from its own name, so it wrote nothing, and the outside rename
		// stays.
		assertEquals("Elsewhere", IcttDataBase.getInstance().getProject(project.getId()).getName());
	}

	@Test
	public void swipeDeletingAProjectRemovesItsGroupsAndReadings() throws Exception {
		reset();
		ProjectData keep = project("Keep", 1, 0, 0);
		ProjectData gone = project("Gone", 2, 0, 0);
		GroupData kept = group(keep, 1000, "1.0");
		GroupData deleted = group(gone, 2000, "2.0", "3.0");
		MainActivity main = launchMain();
		ListView list = (ListView) main.findViewById(R.id.projcetListView);

		// Row 2 is "Gone"; its groups and readings must go with it, while "Keep" and its data
		// stay.
		swipeDelete(list, 2);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Keep", row(list, 1, R.id.pro_name));
		IcttDataBase db = IcttDataBase.getInstance();
		assertNull(db.getProject(gone.getId()));
		assertNull(db.getGroupsByProject(gone.getId()));
		assertNull(db.getMeterDatasByGroup(deleted.getId()));
		assertEquals(1, db.getGroupsByProject(keep.getId()).size());
		assertEquals(1, db.getMeterDatasByGroup(kept.getId()).size());
	}
}
