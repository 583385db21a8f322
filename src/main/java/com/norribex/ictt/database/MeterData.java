package com.norribex.ictt.database;

import org.litepal.crud.DataSupport;

/**
 * One live reading: when it was taken, its value and FE or NFE.
 */
public class MeterData extends DataSupport {

	private long id;
	private long proId;
	private long groId;
	private long time;
	private String value;
	private String type;
	private GroupData group;
	private ProjectData project;

	public long getId() {
		return id;
	}

	public void setProId(long proId) {
		this.proId = proId;
	}

	public void setGroId(long groId) {
		this.groId = groId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setGroup(GroupData group) {
		this.group = group;
	}

	public void setProject(ProjectData project) {
		this.project = project;
	}
}
