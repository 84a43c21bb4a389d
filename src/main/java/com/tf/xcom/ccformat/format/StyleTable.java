package com.tf.xcom.ccformat.format;

/**
 * The table of cell styles (cell formats) of a workbook that cells refer to by style index.
 */
public class StyleTable extends CcFormatCellFormatTable {

	public StyleTable() {
	}

	public int add(CcFormatCellFormat format) {
		return register(format);
	}
}
