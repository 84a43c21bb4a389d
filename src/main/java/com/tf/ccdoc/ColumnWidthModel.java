package com.tf.ccdoc;

/**
 * Column widths of a sheet, in twips.
 */
public interface ColumnWidthModel {

	int getWidth(int column);
}
