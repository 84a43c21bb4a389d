package com.tf.ccdoc;

/**
 * Format of a span of columns: first and last column, width, style and options.
 */
public class ColumnFormat extends BaseFormat {

	protected int firstColumn;
	protected int lastColumn;

	public ColumnFormat() {
	}

	public ColumnFormat(int firstColumn, int lastColumn, short width, short style) {
		super(width, style, (short) 0);
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
	}

	public int getFirstColumn() {
		return firstColumn;
	}

	public int getLastColumn() {
		return lastColumn;
	}

	public void setColumns(int first, int last) {
		firstColumn = first;
		lastColumn = last;
	}

	/** The format itself: a column format is its own header entry. */
	public ColumnFormat getInfo() {
		return this;
	}

	/**
	 * Sets one attribute: ColumnFormatTable.ATTR_WIDTH, ATTR_OPTIONS or ATTR_STYLE (the style
	 * attribute 0 gives the column the default style back).
	 */
	public void setAttribute(int which, short value) {
		switch (which) {
		case ColumnFormatTable.ATTR_WIDTH:
			setSize(value);
			break;
		case ColumnFormatTable.ATTR_OPTIONS:
			setOptions(value);
			break;
		case ColumnFormatTable.ATTR_STYLE:
			setStyle(value);
			break;
		default:
			throw new IllegalArgumentException("attribute " + which);
		}
	}
}
