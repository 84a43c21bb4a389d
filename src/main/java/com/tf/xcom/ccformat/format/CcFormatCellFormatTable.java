package com.tf.xcom.ccformat.format;

/**
 * The cell formats (CcFormatCellFormat) of a workbook, indexed by style index. A new table holds
 * the default format at index 0.
 */
public class CcFormatCellFormatTable extends FormatList {

	public CcFormatCellFormatTable() {
		addFormat(CcFormatCellFormat.createDefault());
	}

	public CcFormatCellFormat getFormat(int index) {
		return (CcFormatCellFormat) get(index);
	}

	/** The format at index; the default format (index 0) for an unknown index. */
	public CcFormatCellFormat getStyle(int index) {
		Object f = get(index);
		return (CcFormatCellFormat) (f != null ? f : get(0));
	}

	public int register(CcFormatCellFormat format) {
		return super.addFormat(format);
	}

	public int addFormat(CcFormatCellFormat format) {
		return super.addFormat(format);
	}
}
