package com.tf.ccdoc;

import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.ccutil.Span;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored row of a sheet: its header (height, style, options) and its cells by column. Subclasses
 * decide which cell class formula cells get (replaceCell) and how cells are copied (copyCell).
 */
public abstract class CellRow implements RowData, Cloneable {

	public static final int ATTR_HEIGHT = 0;
	public static final int ATTR_STYLE = 1;
	public static final int ATTR_OPTIONS = 2;
	public static final int ATTR_OUTLINE = 3;

	private ActiveSheet sheet;
	private Row header;
	private NumericValue[] cells;

	/**
	 * @param height row height in twips
	 * @param style cell style index of the row
	 * @param hidden whether the row starts hidden (the sheet's default row flag)
	 */
	protected CellRow(ActiveSheet sheet, short height, short style, boolean hidden) {
		this.sheet = sheet;
		this.header = new Row(0, height, style);
		this.header.setHidden(hidden);
		this.cells = new NumericValue[0];
	}

	protected CellRow(CellRow proto) {
		this.sheet = proto.sheet;
		this.header = (Row) proto.header.clone();
		this.cells = new NumericValue[0];
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public void setSheet(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public NumericValue getCell(int col) {
		return getCellAt(col);
	}

	public NumericValue getCellAt(int col) {
		if (col < 0 || col >= cells.length) {
			return null;
		}
		return cells[col];
	}

	public void setCell(int col, NumericValue cell) {
		setCellAt(col, cell);
	}

	public void setValue(int col, NumericValue cell) {
		setCellAt(col, cell);
	}

	public void setCellAt(int col, NumericValue cell) {
		if (col < 0) {
			throw new IndexOutOfBoundsException("column " + col);
		}
		if (col >= cells.length) {
			if (cell == null) {
				return;
			}
			NumericValue[] grown = new NumericValue[Math.max(col + 1, cells.length * 2)];
			System.arraycopy(cells, 0, grown, 0, cells.length);
			cells = grown;
		}
		NumericValue old = cells[col];
		cells[col] = cell;
		if (old != null && old != cell) {
			clearCell(old);
		}
	}

	/** clear mode: the values go, each cell's format stays on a blank cell. */
	public static final int CLEAR_CONTENTS = 1;

	/**
	 * Clears the cells of the columns in cols and returns this row. With CLEAR_CONTENTS a formatted
	 * cell becomes a blank keeping its format; otherwise the cells go, leaving blanks of the given
	 * style when it is not 0.
	 */
	public CellRow clear(int mode, short style, com.tf.xcom.ccutil.IntRange cols) {
		int last = Math.min(cols.getEnd(), cells.length - 1);
		for (int col = Math.max(0, cols.getStart()); col <= last; col++) {
			NumericValue v = cells[col];
			if (v == null) {
				continue;
			}
			short keep = mode == CLEAR_CONTENTS ? v.getStyleId() : style;
			setCellAt(col, keep == 0 ? null : NumericValue.createBlank(keep));
		}
		return this;
	}

	public boolean isEmpty(short col) {
		return getCellAt(col) == null;
	}

	public boolean isEmpty() {
		return getFirstColumn() < 0;
	}

	public int getFirstColumn() {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null) {
				return i;
			}
		}
		return -1;
	}

	public int getLastColumn() {
		for (int i = cells.length - 1; i >= 0; i--) {
			if (cells[i] != null) {
				return i;
			}
		}
		return -1;
	}

	/** Used columns, first to last; an empty row gives 0..-1. */
	public Span getColumnRange() {
		int first = getFirstColumn();
		if (first < 0) {
			return new Span(0, -1);
		}
		return new Span(first, getLastColumn());
	}

	/** The columns holding cells (an empty span, of length 0, for a row without cells). */
	public Span getCellData() {
		return getColumnRange();
	}

	public Span getColumnBounds() {
		return getColumnRange();
	}

	public Span getSpan() {
		return getColumnRange();
	}

	/** The cells of the row, from first to last used column. */
	public List getCells() {
		List list = new ArrayList();
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null) {
				list.add(cells[i]);
			}
		}
		return list;
	}

	public int getCellCount() {
		int n = 0;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null) {
				n++;
			}
		}
		return n;
	}

	/** Moves the cells from column first on by count columns; a negative count removes columns. */
	public void shiftCells(int first, int count) {
		if (count == 0 || first >= cells.length) {
			return;
		}
		NumericValue[] moved = new NumericValue[Math.max(0, cells.length + Math.max(0, count))];
		for (int c = 0; c < cells.length; c++) {
			if (cells[c] == null) {
				continue;
			}
			if (c < first) {
				moved[c] = cells[c];
			} else if (count < 0 && c < first - count) {
				clearCell(cells[c]);
			} else if (c + count < moved.length) {
				moved[c + count] = cells[c];
			}
		}
		cells = moved;
	}

	public Row getInfo() {
		return header;
	}

	public RowInfo getRowInfo() {
		return header;
	}

	public RowInfo getHeader() {
		return header;
	}

	public RowFormat getFormat() {
		return header;
	}

	public RowFormat getRowFormat() {
		return header;
	}

	public RowFormat getProperties() {
		return header;
	}

	public RowAttributes getAttributes() {
		return header;
	}

	public short getHeight() {
		return header.getHeight();
	}

	public void setHeight(short height) {
		header.setHeight(height);
	}

	public short getStyle() {
		return header.getStyle();
	}

	public boolean isHidden() {
		return header.isHidden();
	}

	public void setHidden(boolean hidden) {
		header.setHidden(hidden);
	}

	/** A row is formatted when it has a style, custom height or options of its own. */
	public boolean isFormatted() {
		return header.getStyle() != 0 || header.getOptions() != 0
			|| (sheet != null && header.getHeight() != sheet.getDefaultRowHeight());
	}

	/** Sets one header attribute: ATTR_HEIGHT, ATTR_STYLE, ATTR_OPTIONS or ATTR_OUTLINE. */
	public void setAttribute(int which, short value) {
		switch (which) {
		case ATTR_HEIGHT:
			header.setHeight(value);
			break;
		case ATTR_STYLE:
			header.setStyle(value);
			break;
		case ATTR_OPTIONS:
			header.setOptions(value);
			break;
		case ATTR_OUTLINE:
			header.setOutlineLevel(value);
			break;
		default:
			throw new IllegalArgumentException("attribute " + which);
		}
	}

	public short getAttribute(int which) {
		switch (which) {
		case ATTR_HEIGHT:
			return header.getHeight();
		case ATTR_STYLE:
			return header.getStyle();
		case ATTR_OPTIONS:
			return header.getOptions();
		case ATTR_OUTLINE:
			return (short) header.getOutlineLevel();
		default:
			throw new IllegalArgumentException("attribute " + which);
		}
	}

	/** Copies the header and a copy of every cell into clone. */
	public void copyInto(CellRow clone) {
		clone.sheet = sheet;
		clone.header = (Row) header.clone();
		clone.cells = new NumericValue[cells.length];
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null) {
				clone.cells[i] = copyCell(cells[i]);
			}
		}
	}

	public abstract Object clone();

	/** Replaces the cell at col by a formula cell with a cached number. */
	public abstract void replaceCell(int sheetIndex, int row, int col, byte[] bytes, long numLongValue, byte valueType, short style);

	/** Replaces the cell at col by a formula cell; a null text means the formula is evaluated. */
	public abstract void replaceCell(int sheetIndex, int row, int col, byte[] bytes, String fmValue, byte valueType, short style);

	/** A copy of the cell for a copied row. */
	protected abstract NumericValue copyCell(NumericValue proto);

	/** Called when a cell leaves the row. */
	protected abstract void clearCell(NumericValue proto);
}
