package com.tf.ccdoc;

/**
 * The columns of a sheet with their widths in screen pixels (15 twips each), as the HTML filters
 * and the comment placement read and write them. It works on the column entries of the sheet's
 * own table (widths in twips), so it is meant to be used at once and not kept.
 */
public class ColumnPixelTable extends ColumnInfoTable {

	private static final int TWIPS_PER_PIXEL = 15;

	private final ColumnWidthTable source;

	public ColumnPixelTable(ColumnWidthTable source) {
		this.source = source;
		columns = source.columns;
		defaultWidth = source.defaultWidth;
		defaultStyle = source.defaultStyle;
	}

	private static int toPixels(int twips) {
		return Math.round(twips / (float) TWIPS_PER_PIXEL);
	}

	private static short toTwips(int pixels) {
		return (short) Math.min(Short.MAX_VALUE, pixels * TWIPS_PER_PIXEL);
	}

	public int getWidth(int column) {
		return toPixels(source.getWidth(column));
	}

	public void setWidth(int column, short width) {
		source.setWidth(column, toTwips(width));
	}

	public short getDefaultWidth() {
		return (short) toPixels(source.getDefaultWidth());
	}

	public void setDefaultWidth(short width) {
		source.setDefaultWidth(toTwips(width));
		defaultWidth = source.defaultWidth;
	}

	public void setDefaultStyle(short style) {
		source.setDefaultStyle(style);
		defaultStyle = style;
	}

	/** Stores the entry of a column; its width is taken as pixels. */
	public void setColumnInfo(int column, ColumnInfo info) {
		if (info != null) {
			info.setWidth(toTwips(info.getWidth()));
		}
		super.setColumnInfo(column, info);
	}
}
