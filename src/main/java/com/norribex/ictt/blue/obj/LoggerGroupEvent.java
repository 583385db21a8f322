/*
 * Holds a string array given at construction; the same array reference is stored and returned, not
 * copied.
 */
package com.norribex.ictt.blue.obj;

public class LoggerGroupEvent {
	private String[] strlist;
	public LoggerGroupEvent(String[] strlist){
		this.strlist=strlist;
	}
	public String[] getStrlist() {
		return strlist;
	}
	public void setStrlist(String[] strlist) {
		this.strlist = strlist;
	}
	
}
