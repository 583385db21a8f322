package com.norribex.ictt.blue.obj;

/**
 * Base of the frame classes; the mode stays null unless the frame was parsed and its checksum
 * passed.
 */
public class BaseIcttDataObj {

	private DataObjMode dataObjMode;

	public DataObjMode getDataObjMode() {
		return dataObjMode;
	}

	public void setDataObjMode(DataObjMode dataObjMode) {
		this.dataObjMode = dataObjMode;
	}
}
