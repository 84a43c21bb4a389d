package com.tf.ccdoc;

/**
 * Editable column formats of a sheet.
 */
public class ColumnFormatTable extends ColumnInfoTable {

	public ColumnFormat get(int column) {
		return entry(column);
	}

	public void put(int column, ColumnFormat format) {
		if (column < 0 || column >= COLUMN_COUNT) {
			throw new IndexOutOfBoundsException("column " + column);
		}
		columns[column] = format;
	}

	/** Attributes setAttribute changes on a run of columns. */
	public static final int ATTR_WIDTH = 1;
	public static final int ATTR_OPTIONS = 2;
	public static final int ATTR_STYLE = 3;

	/** Sets one attribute (ATTR_WIDTH, ATTR_OPTIONS or ATTR_STYLE) of every column in range. */
	public void setAttribute(int which, short value, com.tf.xcom.ccutil.IndexRange range) {
		int last = Math.min(range.getEnd(), COLUMN_COUNT - 1);
		for (int c = Math.max(0, range.getStart()); c <= last; c++) {
			ColumnFormat f = create(c);
			switch (which) {
			case ATTR_WIDTH:
				f.setSize(value);
				break;
			case ATTR_OPTIONS:
				f.setOptions(value);
				break;
			case ATTR_STYLE:
				f.setStyle(value);
				break;
			default:
				throw new IllegalArgumentException("attribute " + which);
			}
		}
	}

	public void remove(int column) {
		if (column >= 0 && column < COLUMN_COUNT) {
			columns[column] = null;
		}
	}
}
