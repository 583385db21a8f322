package com.norribex.ictt.database;

import org.litepal.crud.DataSupport;

/**
 * A project: its readings' count and the time span they cover (0 while it has none).
 */
public class ProjectData extends DataSupport {

	private long id;
	private String name;
	private int size;
	private long start;
	private long end;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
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
}
