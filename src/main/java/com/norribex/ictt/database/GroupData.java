package com.norribex.ictt.database;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One measuring session of a project: its readings and the time span they cover.
 */
public class GroupData extends DataSupport {

	private long id;
	private long proId;
	private int size;
	private long start;
	private long end;
	private ProjectData project;
	private List<MeterData> datas;

	public long getId() {
		return id;
	}

	public void setProId(long proId) {
		this.proId = proId;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setProject(ProjectData project) {
		this.project = project;
	}

	public void setDatas(List<MeterData> datas) {
		this.datas = datas;
	}
}
