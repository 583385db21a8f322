/*
 * ArrayList of boxed bytes with helpers for appending raw byte arrays and for taking bytes off the
 * front, so it can serve as a first-in, first-out byte buffer.
 */
package com.norribex.ictt.blue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteArrayList extends ArrayList<Byte> {
	public ByteArrayList(int length) {
		super(length);
	}

	public ByteArrayList() {
		super();
	}

	public void AddRange(Byte[] bytes) {
		List<Byte> list = Arrays.asList(bytes);
		super.addAll(list);
	}

	public void AddRange(final byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			Byte temp = bytes[i];
			super.add(temp);
		}
	}

	public void AddRange(byte[] bytes, int length) {
		for (int i = 0; i < length; i++) {
			Byte temp = bytes[i];
			super.add(temp);
		}
	}

	public void AddRange(byte[] bytes, int startIndex, int length) {
		// The last argument acts as an exclusive end index, not a count: (b, 2, 5) appends b[2],
		// b[3] and b[4].
		for (int i = startIndex; i < length; i++) {
			Byte temp = bytes[i];
			super.add(temp);
		}
	}

	/**
	 * Removes and returns the first length bytes; the list needs at least that many elements, or
	 * get throws IndexOutOfBoundsException.
	 */
	public byte[] CopyTo(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = get(i);
		RemoveRange(0, length);
		return bytes;
	}
	
	public void RemoveRange(int start, int end){
		super.removeRange(start, end);
	}
}
