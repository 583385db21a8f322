/*
 * Exercises IcttDataBase directly on a reset store, with rows built by the ProjectsTest helpers.
 * It checks that saving inserts once and then updates by id, that every getter gives null when
 * nothing matches, and that deleting a group removes that group's readings and leaves its
 * sibling's readings alone.
 */
package com.norribex.ictt;

import static com.norribex.ictt.ProjectsTest.group;
import static com.norribex.ictt.ProjectsTest.project;
import static org.junit.Assert.*;

import com.norribex.ictt.database.GroupData;
import com.norribex.ictt.database.IcttDataBase;
import com.norribex.ictt.database.ProjectData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcttDataBaseTest {

	private IcttDataBase db;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		db = IcttDataBase.getInstance();
	}

	@Test
	public void saveInsertsANewRowAndUpdatesAStoredOneById() {
		ProjectData project = project("A", 0, 0, 0);
		// The first save assigns an id above zero; saving again with that id updates the row, so
		// the list still has one project.
		assertTrue(project.getId() > 0);
		project.setName("B");
		db.saveOrUpdateProject(project);

		assertEquals(1, db.getProjectList().size());
		assertEquals("B", db.getProject(project.getId()).getName());
	}

	@Test
	public void gettersGiveNullWhenNoRowMatches() {
		// On an empty store these getters give null, not an empty list, so callers must check for
		// null before taking a size.
		assertNull(db.getProjectList());
		assertNull(db.getProject(1));
		assertNull(db.getGroupsByProject(1));
		assertNull(db.getMeterDatasByProject(1));
		assertNull(db.getMeterDatasByGroup(1));
	}

	@Test
	public void deletingAGroupTakesItsReadingsOnly() {
		ProjectData project = project("A", 0, 0, 0);
		GroupData first = group(project, 1000, "1.0", "2.0");
		GroupData second = group(project, 2000, "3.0");

		// The first group holds two readings and the second holds one; afterwards the project
		// keeps one group and one reading.
		db.deleteGroup(first);

		assertNull(db.getMeterDatasByGroup(first.getId()));
		assertEquals(1, db.getMeterDatasByGroup(second.getId()).size());
		assertEquals(1, db.getGroupsByProject(project.getId()).size());
		assertEquals(1, db.getMeterDatasByProject(project.getId()).size());
	}
}
