/*
 * Parses an instant-reading frame from its hex text once bytesBoolean passes. Characters 4 to 7
 * hold a number that combines year and batch, 8 to 11 hold intNo, and 14 to 17 hold the 16-bit
 * reading, decoded the same way as logger values: a set high bit gives NFE, and the rest is the
 * value in tenths.
 */
package com.norribex.ictt.blue.obj;

import com.norribex.ictt.blue.BleUtil;

import java.math.BigInteger;

public class ICTTObj extends BaseIcttDataObj {
	

	private float result;
	private int intNo;
	private int year;
	private int batch;
	private String type;


	public ICTTObj(byte[] readbuf) {
		if (readbuf != null && readbuf.length > 0) {
			String ts = BleUtil.dec_hex(readbuf);
			// On a failed check the mode is not set and every field keeps its default (0, or null
			// for type).
			if (bytesBoolean(ts)){
				this.setDataObjMode(DataObjMode.ICTTObjMode);
				// Example: 0x80C8 gives NFE 20.0, while 0x00C8 gives FE 20.0.
				int rawValue=Integer.parseInt(ts.substring(14, 18), 16);
				String intbinaryString = Integer.toBinaryString(rawValue);

				// A set high bit marks an NFE reading; the remaining 15 bits hold the value in tenths.
				if (intbinaryString.length()>15) {

					String nfeString=intbinaryString.substring(1,16);

					BigInteger bigBinaryNumber = new BigInteger(nfeString, 2);

					String binaryStr = bigBinaryNumber.toString();

					try {
						type = "NFE";
						result = Float.parseFloat(binaryStr)/10.0f;
					} catch (Exception e) {
					}
				}else {

					BigInteger bigBinaryNumber = new BigInteger(intbinaryString, 2);

					String binaryStr = bigBinaryNumber.toString();
              
					
					try {
						result = (Float.parseFloat(binaryStr)/10.0f);
						type = "FE";
					} catch (Exception e) {
					}
				}
			
			intNo = Integer.parseInt(ts.substring(8, 12), 16);
			int intyearAndBatch = Integer.parseInt(ts.substring(4, 8), 16);
			// Example: 0x00F5 = 245 gives year 24 and batch 5.
			year = intyearAndBatch / 10;
			batch = intyearAndBatch % 10;
			}
			
			
		}
		
	}
	


	// The first 9 bytes are summed and compared with the 2-byte checksum that follows them.
	public Boolean bytesBoolean(String ts) {
		Boolean bytesflag = false;
		int sum = 0;
		int temp = 0;

		int countleng = 4;
		// Characters 0 to 17 (nine bytes) are summed in pairs and 18 to 21 are read as the
		// checksum, so ts needs at least 22 characters or substring throws.
		for (int index = 0; index < 20; index += countleng) {
			countleng = 2;
			if (index == 18) {
				countleng = 4;
				String b = ts.substring(index, index + countleng);
				temp = Integer.parseInt(b, 16);
			} else {
				String s = ts.substring(index, index + countleng);
				temp = Integer.parseInt(s, 16);
				sum += temp;
			}
		}
		// sum != 0 rejects an all-zero frame.
		if (temp == sum && sum != 0) {
			bytesflag = true;
		} else {
			bytesflag = false;
		}
		return bytesflag;
	}


	public float getResult() {
		return result;
	}


	public void setResult(float result) {
		this.result = result;
	}


	public int getIntNo() {
		return intNo;
	}


	public void setIntNo(int intNo) {
		this.intNo = intNo;
	}


	public int getYear() {
		return year;
	}


	public void setYear(int year) {
		this.year = year;
	}


	public int getBatch() {
		return batch;
	}


	public void setBatch(int batch) {
		this.batch = batch;
	}



	public String getType() {
		return type;
	}



	public void setType(String type) {
		this.type = type;
	}
}
