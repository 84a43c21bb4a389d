package com.tf.ccdoc;

/**
 * Column widths of a sheet, in twips.
 */
public interface ColumnWidthModel {

	int getWidth(int column);

	/** The width of the columns first..last together. */
	default int getWidth(int first, int last) {
		int w = 0;
		for (int c = first; c <= last; c++) {
			w += getWidth(c);
		}
		return w;
	}
}
