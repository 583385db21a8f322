package com.norribex.ictt.database;

/**
 * One reading of a data-logger group, numbered from 1; it is shown and exported, never stored.
 */
public class LoggerData {

	private int num;
	private String value;
	private String type;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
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
}
