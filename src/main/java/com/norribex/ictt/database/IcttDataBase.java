/*
 * Stores and removes projects, groups and meters through LitePal, behind one lazily created
 * instance that also holds the SQLiteDatabase from Connector. Each save-or-update looks the row up
 * by id, then inserts it or updates it. Deletes cascade by foreign key: deleteProject reaches the
 * groups, and each deleteGroup reaches its meters. The group and meter list deletes run in
 * transactions on the shared db, so they need it open. closeDb sets db to null, and getInstance
 * does not reopen it. The list queries return null, not an empty list, when nothing matches.
 */
package com.norribex.ictt.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class IcttDataBase {
	private static IcttDataBase instance = null;

	private SQLiteDatabase db;

	private IcttDataBase() {
		db = Connector.getDatabase();
	}

	/**
	 * The method-level lock alone makes the null check and the creation atomic. The first caller
	 * builds the instance and every later caller gets that same object.
	 */
	public static synchronized IcttDataBase getInstance() {
		if (instance == null) {
			synchronized (IcttDataBase.class) {
				instance = new IcttDataBase();
			}
		}
		return instance;
	}

	public void closeDb() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * A missing row means insert, otherwise update. For example, id 5 with no stored row goes to
	 * saveThrows, which throws on failure instead of returning false.
	 */
	public void saveOrUpdateProject(ProjectData bean) {
		List<ProjectData> beans = DataSupport.where("id=?",
				String.valueOf(bean.getId())).find(ProjectData.class);

		if (null == beans || beans.size() <= 0) {
			bean.saveThrows();
		} else {

			bean.update(bean.getId());
		}
	}

	public void saveOrUpdateGroup(GroupData bean) {
		List<GroupData> beans = DataSupport.where("id=?",
				String.valueOf(bean.getId())).find(GroupData.class);

		if (null == beans || beans.size() <= 0) {
			bean.saveThrows();
		} else {

			bean.update(bean.getId());
		}
	}

	public void saveOrUpdateMeter(MeterData bean) {
		List<MeterData> beans = DataSupport.where("id=?",
				String.valueOf(bean.getId())).find(MeterData.class);

		if (null == beans || beans.size() <= 0) {
			bean.saveThrows();
		} else {

			bean.update(bean.getId());
		}
	}

	/**
	 * Inserts each meter with no existence check and no transaction. A failure stops the loop and
	 * leaves the earlier meters saved.
	 */
	public void saveMeters(List<MeterData> listdata) {
		if (listdata != null && listdata.size() > 0) {
			for (MeterData data : listdata) {
				data.saveThrows();
			}

		}
	}

	public void deleteProject(ProjectData bean) {
		List<ProjectData> beans = DataSupport.where("id=?",
				String.valueOf(bean.getId())).find(ProjectData.class);
		if (null != beans && beans.size() > 0) {
			bean.delete();

			// The bean still carries its id after delete(), so that id can select the child groups
			// through their projectdata_id column.
			List<GroupData> beanss = DataSupport.where("projectdata_id=?",
					String.valueOf(bean.getId())).find(GroupData.class);
			if (null != beanss && beanss.size() > 0) {
				deleteGroups(beanss);
			}
		}
	}

	/**
	 * Any exception stops the loop and is swallowed; the transaction is then not marked
	 * successful, so the deletes done before the failure are rolled back.
	 */
	public void deleteGroups(List<GroupData> beans) {
		// Each deleteGroup inside this loop opens its own nested transaction in deleteMeters. If
		// an inner one ends without being marked successful, this outer transaction fails too.
		db.beginTransaction();
		try {
			for (GroupData momentBean : beans) {
				deleteGroup(momentBean);

			}
			db.setTransactionSuccessful();
		} catch (Exception Ex) {
		} finally {
			db.endTransaction();
		}
	}

	public void deleteGroup(GroupData bean) {
		List<GroupData> beans = DataSupport.where("id=?",
				String.valueOf(bean.getId())).find(GroupData.class);
		if (null != beans && beans.size() > 0) {
			bean.delete();

			List<MeterData> beanss = DataSupport.where("groupdata_id=?",
					String.valueOf(bean.getId())).find(MeterData.class);
			if (null != beanss && beanss.size() > 0) {
				deleteMeters(beanss);
			}
		}
	}

	/**
	 * Same as deleteGroups: a failure part way through rolls back the meters already deleted.
	 */
	public void deleteMeters(List<MeterData> beans) {
		db.beginTransaction();
		try {
			for (MeterData momentBean : beans) {
				deleteMeter(momentBean);

			}
			db.setTransactionSuccessful();
		} catch (Exception Ex) {
		} finally {
			db.endTransaction();
		}
	}

	public void deleteMeter(MeterData bean) {
		List<MeterData> beans = DataSupport.where("id=?",
				String.valueOf(bean.getId())).find(MeterData.class);
		if (null != beans && beans.size() > 0) {
			bean.delete();
		}
	}
	

	/**
	 * Callers must check for null, because an empty table gives null rather than an empty list.
	 */
	public List<ProjectData> getProjectList() {
		List<ProjectData> beans = DataSupport.findAll(ProjectData.class);
		if (beans == null || beans.size() <= 0) {
			return null;
		}
		return beans;
	}

	public List<GroupData> getGroupsByProject(long proId) {
		// Filters on the proId column, not the projectdata_id column that the cascading delete
		// uses.
		List<GroupData> beans = DataSupport.where("proId=?",
				String.valueOf(proId)).find(GroupData.class);
		if (beans == null || beans.size() <= 0) {
			return null;
		}
		return beans;
	}

	public List<MeterData> getMeterDatasByProject(long proId) {
		List<MeterData> beans = DataSupport.where("proId=?",
				String.valueOf(proId)).find(MeterData.class);
		if (beans == null || beans.size() <= 0) {
			return null;
		}
		return beans;
	}

	public List<MeterData> getMeterDatasByGroup(long groId) {
		List<MeterData> beans = DataSupport.where("groId=?",
				String.valueOf(groId)).find(MeterData.class);
		if (beans == null || beans.size() <= 0) {
			return null;
		}
		return beans;
	}

	public ProjectData getProject(long proId) {
		List<ProjectData> beans = DataSupport.where("id=?",
				String.valueOf(proId)).find(ProjectData.class);
		// Returns the first row with that id, or null if there is none.
		return (null != beans && beans.size() > 0) ? beans.get(0) : null;
	}

}
