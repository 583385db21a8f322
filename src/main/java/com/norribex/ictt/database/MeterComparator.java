package com.norribex.ictt.database;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders meter readings by ascending time; equal times compare as 0.
 */
public class MeterComparator implements Comparator<MeterData> {

	@Override
	public int compare(MeterData o1, MeterData o2) {
		Date acceptTime1 = new Date(o1.getTime());
		Date acceptTime2 = new Date(o2.getTime());
		return acceptTime1.compareTo(acceptTime2);
	}



}
