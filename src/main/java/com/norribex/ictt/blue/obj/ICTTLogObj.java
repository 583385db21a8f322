/*
 * Parses a variable-length logger frame whose byte 1 gives the total frame length. Byte 6 is the
 * group number, the payload runs from byte 7 up to the two checksum bytes at the end, and once
 * bytesBoolean accepts the whole frame, each 2-byte payload value becomes a LoggerData numbered
 * from 1, with type NFE or FE and a value in tenths.
 */
package com.norribex.ictt.blue.obj;

import com.norribex.ictt.blue.BleUtil;
import com.norribex.ictt.database.LoggerData;

import java.math.BigInteger;
import java.util.ArrayList;

public class ICTTLogObj extends BaseIcttDataObj {

	/**
	 * Stays -1 when the frame is rejected up front, and is 0 when it has no payload.
	 */
	private int dataSize = -1;
	private ArrayList<LoggerData> datatempBeans = new ArrayList<LoggerData>();

	private int dataByteSize = -1;

	private int groupNum;

	

	public ICTTLogObj(byte[] buf) {
		// buf[1] is a signed byte, so a declared length above 127 reads as negative and is
		// rejected by the >= 9 test.
		if (buf != null && buf.length > 1 && buf[1] >= 9 && buf[1] <= buf.length) {
			this.setDataObjMode(DataObjMode.ICTTDataLoggerObjMode);
			// Example: buf[1] = 13 gives 4 payload bytes at indexes 7 to 10 (two readings), with
			// bytes 11 and 12 as the checksum.
			dataByteSize = buf[1] - 9;
			groupNum = buf[6];
			byte[] databytes = new byte[dataByteSize];
			for (int i = 7; i < buf[1] - 2; i++) {
				databytes[i - 7] = buf[i];
			}
			if (databytes.length > 0) {
				dataSize = databytes.length / 2;
			}else{
				dataSize=0;
			}
			if (dataSize > 0) {
				
				
				String dataStrs = BleUtil.dec_hex(databytes);

				if (bytesBoolean(buf)) {
					// Each step of 4 hex characters is one reading, so (i + 4) / 4 numbers the
					// readings 1, 2, 3 and so on.
					for (int i = 0; i < databytes.length * 2; i += 4) {
						LoggerData loggerData = new LoggerData();
						loggerData.setNum((i + 4) / 4);
						int rawValue=Integer.parseInt(dataStrs.substring(i, i+4), 16);
						String intbinaryString = Integer.toBinaryString(rawValue);

						// A set high bit marks an NFE reading; the remaining 15 bits hold the value in tenths.
						if (intbinaryString.length()>15) {

							String nfeString=intbinaryString.substring(1,16);

							BigInteger bigBinaryNumber = new BigInteger(nfeString, 2);

							String binaryStr = bigBinaryNumber.toString();

							try {
								loggerData.setType("NFE");
								loggerData.setValue(Float.parseFloat(binaryStr)/10+"");
							} catch (Exception e) {
							}
						}else {
							
							BigInteger bigBinaryNumber = new BigInteger(intbinaryString, 2);

							String binaryStr = bigBinaryNumber.toString();
							
							try {
								loggerData.setType("FE");
								loggerData.setValue((Float.parseFloat(binaryStr)/10)+"");
							} catch (Exception e) {
							}
						}
						datatempBeans.add(loggerData);
					}
				}
			}
		}

	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public ArrayList<LoggerData> getDataBeans() {
		return datatempBeans;
	}

	public void setDatatempBeans(ArrayList<LoggerData> datatempBeans) {
		this.datatempBeans = datatempBeans;
	}

	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	public int getDataByteSize() {
		return dataByteSize;
	}

	public void setDataByteSize(int dataByteSize) {
		this.dataByteSize = dataByteSize;
	}

	/**
	 * Sums every byte of the declared length except the last two and compares the sum with those
	 * two read as a big-endian 16-bit value; for buf[1] = 13 that is bytes 0 to 10 against bytes
	 * 11 and 12.
	 */
	public Boolean bytesBoolean(byte[] buf) {
		if (buf == null || buf.length < 2 || buf[1] > buf.length) {
			return false;
		}
		String ts = BleUtil.dec_hex(buf);
		Boolean bytesflag = false;
		int sum = 0;
		int temp = 0;
		int hexLength = buf[1]*2;
		int countleng = 4;
		for (int index = 0; index < hexLength; index += countleng) {
			countleng = 2;
			if (index == hexLength - 4) {
				countleng = 4;
				String b = ts.substring(index, index + countleng);
				temp = Integer.parseInt(b, 16);
			} else {
				String s = ts.substring(index, index + countleng);
				temp = Integer.parseInt(s, 16);
				sum += temp;
			}
		}
		// sum != 0 rejects a frame whose summed bytes are all zero.
		if (temp == sum && sum != 0) {
			bytesflag = true;
		} else {
			bytesflag = false;
		}
		return bytesflag;
	}
}
