/*
 * Keeps an optional ColumnFormat for each of a fixed 256 columns, plus a sheet-wide default width
 * and style. Reads go through entry(): a null slot, or a column outside 0..255, falls back to the
 * defaults. Setters go through create(), which first fills an empty slot with a ColumnInfo built
 * from the current defaults. shiftColumns and clone each rebuild the whole array.
 */
package com.tf.ccdoc;

/**
 * Column storage of a sheet: a format per column, a default width and a default style. Columns
 * without an entry use the defaults.
 */
public class ColumnWidthTable implements ColumnWidthModel, Cloneable {

	public static final int COLUMN_COUNT = 256;
	public static final short DEFAULT_WIDTH = 1755;

	protected ColumnFormat[] columns = new ColumnFormat[COLUMN_COUNT];
	protected short defaultWidth = DEFAULT_WIDTH;
	protected short defaultStyle;

	public int getWidth(int column) {
		ColumnFormat f = entry(column);
		if (f == null) {
			return defaultWidth;
		}
		// A hidden column counts as width 0, so range sums leave it out.
		return f.isHidden() ? 0 : f.getSize();
	}

	public void setWidth(int column, short width) {
		ColumnFormat f = create(column);
		f.setSize(width);
		f.setFixed(true);
	}

	public int getRangeWidth(int first, int last) {
		int w = 0;
		// Both ends are clamped to 0..255, so first=-2, last=300 sums all 256 columns, and
		// first>last gives 0.
		for (int c = Math.max(0, first); c <= Math.min(COLUMN_COUNT - 1, last); c++) {
			w += getWidth(c);
		}
		return w;
	}

	public short getDefaultColumnWidth() {
		return getDefaultWidth();
	}

	public short getDefaultWidth() {
		return defaultWidth;
	}

	public void setDefaultWidth(short width) {
		defaultWidth = width;
	}

	public short getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(short style) {
		defaultStyle = style;
	}

	public boolean isHidden(int column) {
		ColumnFormat f = entry(column);
		return f != null && f.isHidden();
	}

	public void setHidden(int column, boolean hidden) {
		create(column).setHidden(hidden);
	}

	protected final ColumnFormat entry(int column) {
		if (column < 0 || column >= COLUMN_COUNT) {
			return null;
		}
		return columns[column];
	}

	protected final ColumnFormat create(int column) {
		ColumnFormat f = entry(column);
		if (f == null) {
			if (column < 0 || column >= COLUMN_COUNT) {
				throw new IndexOutOfBoundsException("column " + column);
			}
			// The entry copies the defaults as they are now; later default changes leave it
			// unchanged.
			f = new ColumnInfo(column, defaultWidth, defaultStyle);
			columns[column] = f;
		}
		return f;
	}

	/** Moves column entries from first on by count (negative removes columns). */
	public void shiftColumns(int first, int count) {
		ColumnFormat[] moved = new ColumnFormat[COLUMN_COUNT];
		for (int c = 0; c < COLUMN_COUNT; c++) {
			int to = c < first ? c : c + count;
			// With count<0, columns first..first-count-1 are dropped; for example, first=3,
			// count=-2 drops 3 and 4 and moves 5 to 3.
			if (c >= first && count < 0 && c < first - count) {
				continue;
			}
			// Entries pushed past column 255 by a positive count are lost.
			if (to >= 0 && to < COLUMN_COUNT) {
				moved[to] = columns[c];
				if (moved[to] != null) {
					// Each moved entry is reset to span only its new column.
					moved[to].setColumns(to, to);
				}
			}
		}
		columns = moved;
	}

	public Object clone() {
		try {
			ColumnWidthTable t = (ColumnWidthTable) super.clone();
			// A new array of cloned entries, so the copy has no slots in common with this table.
			t.columns = new ColumnFormat[COLUMN_COUNT];
			for (int c = 0; c < COLUMN_COUNT; c++) {
				if (columns[c] != null) {
					t.columns[c] = (ColumnFormat) columns[c].clone();
				}
			}
			return t;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
