/*
 * Computes the maximum, minimum, mean and population standard deviation of the values of one type,
 * from logger or meter records. Values are strings parsed with Float.parseFloat. Records of
 * another type are skipped, and 0 is returned when no record matches. The logger and meter
 * variants differ only in element type. Each deviation method first calls the matching average
 * method and then makes a second pass over the list.
 */
package com.norribex.ictt.setting;

import com.norribex.ictt.database.LoggerData;
import com.norribex.ictt.database.MeterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvgUtil {

	public static float getLoggerMax(List<LoggerData> listdata, String type) {
		float max = 0;
		List<Float> datas = new ArrayList<Float>();
		// listdata must not be null, because size() is called before the later null test.
		if (listdata.size() == 0) {
			max = 0;
		} else {
			if (listdata != null && listdata.size() > 0) {
				for (LoggerData item : listdata) {
					// The type match is exact and case-sensitive. A record whose type is null
					// throws here.
					if (item.getType().equals(type)) {
						// A value that does not parse as a float throws NumberFormatException and
						// ends the whole call.
						datas.add(Float.parseFloat(item.getValue()));
					}
				}
				if (datas.size() > 0) {
					// For the values "2.5", "7" and "-1", this gives 7. A result of 0 is
					// ambiguous: it may be a real value or mean that nothing matched.
					max = Collections.max(datas);
				}
			}
		}
		return max;
	}

	public static float getLoggerMin(List<LoggerData> listdata, String type) {
		float min = 0;
		List<Float> datas = new ArrayList<Float>();
		if (listdata.size() == 0) {
			min = 0;
		} else {
			if (listdata.size() == 0) {
				min = 0;
			} else {
				if (listdata != null && listdata.size() > 0) {
					for (LoggerData item : listdata) {
						if (item.getType().equals(type)) {
							datas.add(Float.parseFloat(item.getValue()));
						}
					}
					if (datas.size() > 0) {
						// Every value is negative, for example -3 and -8, gives -8, because the 0
						// default is only kept when nothing matched.
						min = Collections.min(datas);
					}
				}
			}
		}
		return min;
	}

	public static float getLoggerFC(List<LoggerData> listdata, String type) {
		float fc = 0;
		int num = 0;
		float desum = 0;
		if (listdata.size() == 0) {
			fc = 0;
		} else {
			// The mean uses the same type filter, so num below counts the same records the mean
			// was taken over.
			float avg = getLoggerAvg(listdata, type);
			if (listdata != null && listdata.size() > 0) {
				for (LoggerData item : listdata) {
					if (item.getType().equals(type)) {
						num += 1;
						desum = desum
								+ ((Float.parseFloat(item.getValue()) - avg) * (Float
										.parseFloat(item.getValue()) - avg));
					}
				}
				if (num > 0) {
					// Divides by the count, not count minus one, which gives the population
					// standard deviation. For 2, 4, 4, 4, 5, 5, 7 and 9: the mean is 5, the
					// squared deviations sum to 32, 32/8 is 4, and the result is 2.
					fc = (float) Math.sqrt(desum / num);
				}
			}
		}
		return fc;
	}

	public static float getLoggerAvg(List<LoggerData> listdata, String type) {
		float avg = 0;
		float sum = 0;
		int num = 0;

		if (listdata.size() == 0) {
			avg = 0;
		} else {
			if (listdata != null && listdata.size() > 0) {
				for (LoggerData item : listdata) {
					if (item.getType().equals(type)) {
						num += 1;
						sum += Float.parseFloat(item.getValue());

					}
				}
				if (num > 0) {
					// For "1", "2" and "6" of the chosen type, the sum is 9, num is 3 and the mean
					// is 3.
					avg = sum / num;
				}
			}
		}
		return avg;
	}

	/**
	 * Same steps as getLoggerMax, for meter records.
	 */
	public static float getMeterMax(List<MeterData> listdata, String type) {
		float max = 0;
		List<Float> datas = new ArrayList<Float>();
		if (listdata.size() == 0) {
			max = 0;
		} else {
			if (listdata != null && listdata.size() > 0) {
				for (MeterData item : listdata) {
					if (item.getType().equals(type)) {
						datas.add(Float.parseFloat(item.getValue()));
					}
				}
				if (datas.size() > 0) {
					max = Collections.max(datas);
				}
			}
		}
		return max;
	}

	public static float getMeterMin(List<MeterData> listdata, String type) {
		float min = 0;
		List<Float> datas = new ArrayList<Float>();
		if (listdata.size() == 0) {
			min = 0;
		} else {
			if (listdata.size() == 0) {
				min = 0;
			} else {
				if (listdata != null && listdata.size() > 0) {
					for (MeterData item : listdata) {
						if (item.getType().equals(type)) {
							datas.add(Float.parseFloat(item.getValue()));
						}
					}
					if (datas.size() > 0) {
						min = Collections.min(datas);
					}
				}
			}
		}
		return min;
	}

	/**
	 * Same calculation as getLoggerFC, using getMeterAvg.
	 */
	public static float getMeterFC(List<MeterData> listdata, String type) {
		float fc = 0;
		if (listdata.size() == 0) {
			fc = 0;
		} else {
			int num = 0;
			float desum = 0;
			float avg = getMeterAvg(listdata, type);
			if (listdata != null && listdata.size() > 0) {
				for (MeterData item : listdata) {
					if (item.getType().equals(type)) {
						num += 1;

						desum = desum
								+ ((Float.parseFloat(item.getValue()) - avg) * (Float
										.parseFloat(item.getValue()) - avg));

					}
				}
				if (num > 0) {
					fc = (float) Math.sqrt(desum / num);
				}
			}
		}
		return fc;
	}

	public static float getMeterAvg(List<MeterData> listdata, String type) {
		float avg = 0;
		if (listdata.size() == 0) {
			avg = 0;
		} else {
			float sum = 0;
			int num = 0;
			if (listdata != null && listdata.size() > 0) {
				for (MeterData item : listdata) {
					if (item.getType().equals(type)) {
						num += 1;
						sum += Float.parseFloat(item.getValue());
					}
				}
				if (num > 0) {
					avg = sum / num;
				}
			}
		}
		return avg;
	}

}
