/*
 * Holds one type string given at construction, which can be read and replaced through its
 * accessors.
 */
package com.norribex.ictt.blue.obj;

public class UpdateProjectEvent {
	private String type;
	public UpdateProjectEvent(String addType){
		this.type=addType;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
