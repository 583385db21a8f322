/*
 * Writes a UTF-8 CSV file that starts with a byte-order mark. The header line comes from the
 * mapper's values. Each export element then gives one line, with each cell read through
 * BeanUtils.getProperty under the mapper's keys and wrapped in double quotes. Returns the File, or
 * null if anything failed. The file and writer fields hold per-call state, so one instance should
 * not run two exports at once.
 */
package com.norribex.ictt.setting;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class CSVutils {
	private static CSVutils instance = null;
	private static Context con;
	File csvFile;
	BufferedWriter csvFileOutputStream;

	public CSVutils(Context context) {
		con = context;
		csvFile = null;
		csvFileOutputStream = null;

	}

	/**
	 * Writes a header line from the values of rowMapper, then one line per
	 * row using the rowMapper keys as property names.
	 */
	public File createCSVFile(List exportData, LinkedHashMap rowMapper,
			String outPutPath, String filename) {

		// Any exception inside this block makes the method return null, as the file was only
		// partly written or never created.
		try {
			// outPutPath must end with a separator. For example, ".../Ictt/" plus "historyData"
			// gives ".../Ictt/historyData.csv".
			csvFile = new File(outPutPath + filename + ".csv");
			File parent = csvFile.getParentFile();
			csvFile.getParentFile().mkdir();
			Log.v("csv", "ok");
			// mkdirs also creates missing ancestor directories, which the single mkdir call above
			// does not.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// When the file already exists, this returns false and the FileOutputStream below
			// truncates it.
			csvFile.createNewFile();
			csvFileOutputStream = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(csvFile), "UTF-8"), 1024);
			// 写入bom解决乱码
			csvFileOutputStream.write(0xFEFF);

			Iterator propertyIterator = rowMapper.entrySet().iterator();
			while (propertyIterator.hasNext()) {
				Map.Entry propertyEntry = (Map.Entry) propertyIterator.next();
				csvFileOutputStream.write("\""
						+ propertyEntry.getValue().toString() + "\"");
				// Commas go only between cells, so no line has a trailing comma.
				if (propertyIterator.hasNext()) {
					csvFileOutputStream.write(",");
				}
			}
			csvFileOutputStream.newLine();
			Iterator iterator = exportData.iterator();
			while (iterator.hasNext()) {
				Object row = iterator.next();

				propertyIterator = rowMapper.entrySet().iterator();
				while (propertyIterator.hasNext()) {
					Map.Entry propertyEntry = (Map.Entry) propertyIterator.next();
					// For Map rows, like those AsyncUtil builds, the property name is looked up as
					// a map key.
					csvFileOutputStream.write("\""
							+ BeanUtils.getProperty(row,
									propertyEntry.getKey().toString())
									.toString() + "\"");
					if (propertyIterator.hasNext()) {
						csvFileOutputStream.write(",");
					}
				}
				// Line breaks go only between rows, so the file has no trailing newline.
				if (iterator.hasNext()) {
					csvFileOutputStream.newLine();
				}
			}
			csvFileOutputStream.flush();

		} catch (Exception e) {
			e.printStackTrace();
			// Setting this to null is how callers learn the export failed.
			csvFile = null;
		} finally {
			// Closing the writer in finally releases the file handle on both success and failure.
			try {
				if (csvFileOutputStream != null) {
					csvFileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return csvFile;

	}

}
