/*
 * Recognises the end-of-log frame with the same check as the address frame, summing seven bytes
 * against the 16-bit value in hex characters 14 to 17, and sets ICTTDataLoggerEndObjMode only on a
 * match; no payload is kept.
 */
package com.norribex.ictt.blue.obj;

import com.norribex.ictt.blue.BleUtil;

public class ICTTLogEndObj extends BaseIcttDataObj {

	public ICTTLogEndObj(byte[] readbuf){
		if (readbuf != null && readbuf.length > 0) {
			String ts = BleUtil.dec_hex(readbuf);
			if (bytesBoolean(ts)) {
				this.setDataObjMode(DataObjMode.ICTTDataLoggerEndObjMode);
			}
			
		}
	}
	
	// The first 7 bytes are summed and compared with the 2-byte checksum that follows them.
	public Boolean bytesBoolean(String ts) {
		Boolean bytesflag = false;
		int sum = 0;
		int temp = 0;

		int countleng = 4;
		// ts needs at least 18 hex characters, otherwise substring throws.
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
		if (temp == sum && sum != 0) {
			bytesflag = true;
		} else {
			bytesflag = false;
		}
		return bytesflag;
	}
}
