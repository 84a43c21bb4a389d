package com.tf.xcom.ccformat.format;

/**
 * The fonts (CellFormat) of a workbook, indexed by font index. A new table holds the default
 * font at index 0.
 */
public class CellFormatTable extends FormatList {

	public CellFormatTable() {
		addFormat(new CellFormat());
	}

	public CellFormatTable(CellFormat defaultFont) {
		addFormat(defaultFont);
	}

	public CellFormat getFormat(int index) {
		return (CellFormat) get(index);
	}

	/** The font at index; index 0 (the default font) for an unknown index. */
	public CellFormat getFont(int index) {
		Object f = get(index);
		return (CellFormat) (f != null ? f : get(0));
	}

	/** The name of the default font (index 0). */
	public String getDefaultFontName() {
		Object f = size() > 0 ? get(0) : null;
		return f instanceof CellFormat ? ((CellFormat) f).getFontName() : FontDefaults.getDefaultFontName();
	}

	public int addFormat(CellFormat format) {
		return super.addFormat(format);
	}
}
