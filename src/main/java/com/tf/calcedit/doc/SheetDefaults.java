package com.tf.calcedit.doc;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.ColumnWidthTable;
import com.tf.xcom.ccformat.format.CellFormat;

/**
 * The defaults of a new sheet, taken from the book's standard font: the row height that fits the
 * font and the standard column width.
 */
public class SheetDefaults implements Cloneable {

	private final CalcBook book;
	private final CellFormat font;
	private short rowHeight;
	private short columnWidth = ColumnWidthTable.DEFAULT_WIDTH;

	public SheetDefaults(CalcBook book, CellFormat font) {
		this.book = book;
		this.font = font;
		this.rowHeight = rowHeightFor(font);
	}

	/** Row height in twips for a font: its size plus a quarter of it for line spacing. */
	public static short rowHeightFor(CellFormat font) {
		if (font == null || font.getSize() <= 0) {
			return ActiveSheet.DEFAULT_ROW_HEIGHT;
		}
		int h = Math.round(font.getSize() * 20 * 1.275f);
		return (short) Math.max(h, ActiveSheet.DEFAULT_ROW_HEIGHT);
	}

	public CalcBook getBook() {
		return book;
	}

	public CellFormat getFont() {
		return font;
	}

	public short getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(short rowHeight) {
		this.rowHeight = rowHeight;
	}

	public short getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(short columnWidth) {
		this.columnWidth = columnWidth;
	}

	/** Applies the defaults to a sheet. */
	public void applyTo(ActiveSheet sheet) {
		sheet.setDefaultRowHeight(rowHeight);
		sheet.getColumnInfos().setDefaultWidth(columnWidth);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
