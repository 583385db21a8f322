/*
 * Parses an address frame: the bytes become hex text through BleUtil.dec_hex, bytesBoolean checks
 * the checksum, and on a match the address is hex characters 4 to 11, split into a high half (4 to
 * 7) and a low half (8 to 11).
 */
package com.norribex.ictt.blue.obj;

import com.norribex.ictt.blue.BleUtil;

public class ICTTAddressObj extends BaseIcttDataObj {
	
	private String addStr;
	private String high;
	private String low;
	public ICTTAddressObj(byte[] readbuf){
		if (readbuf != null && readbuf.length > 0) {
			String ts = BleUtil.dec_hex(readbuf);
			// On a failed check the mode is not set and all three strings stay null.
			if(bytesBoolean(ts)){
				
				this.setDataObjMode(DataObjMode.ICTTAddressObjMode);
				addStr = ts.substring(4, 12);
				high = ts.substring(4, 8);
				low = ts.substring(8, 12);
			}
			
		}

	}
	public String getAddStr() {
		return addStr;
	}
	public void setAddStr(String addStr) {
		this.addStr = addStr;
	}
	public String getHigh() {
		return high;
	}
	public void setHigh(String high) {
		this.high = high;
	}
	public String getLow() {
		return low;
	}
	public void setLow(String low) {
		this.low = low;
	}
	// The first 7 bytes are summed and compared with the 2-byte checksum that follows them.
	public Boolean bytesBoolean(String ts) {
		Boolean bytesflag = false;
		int sum = 0;
		int temp = 0;

		int countleng = 4;
		// countleng is reset to 2 inside the body, so characters 0 to 13 are summed in pairs and
		// 14 to 17 are read as the checksum; ts needs at least 18 characters or substring throws.
		for (int index = 0; index < 16; index += countleng) {
			countleng = 2;
			if (index == 14) {
				countleng = 4;
				String b = ts.substring(index, index + countleng);
				temp = Integer.parseInt(b, 16);
			} else {
				String s = ts.substring(index, index + countleng);
				temp = Integer.parseInt(s, 16);
				sum += temp;
			}
		}
		// Example: bytes 01 02 03 04 05 06 07 sum to 28, so a checksum of 001C passes; sum != 0
		// rejects an all-zero frame.
		if (temp == sum && sum != 0) {
			bytesflag = true;
		} else {
			bytesflag = false;
		}
		return bytesflag;
	}
}
