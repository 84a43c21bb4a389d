package com.tf.xcom.format;

/**
 * A cell's number format as seen by charts: whether its values are dates or times.
 */
public interface TFCellFormat {

	/** True for date, time and date-time formats. */
	boolean isDate();
}
