package com.tf.calcedit.doc;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ColumnInfoList;
import com.tf.ccdoc.ColumnWidthTable;
import com.tf.ccdoc.RangeList;

/**
 * Changes the columns of a sheet: widths, hidden flags and the standard width. Widths are given
 * in characters of the standard font, as the dialogs show them.
 */
public class ColumnEditor {

	/** Width units of one character; the standard width of 8.43 characters is the default. */
	public static final double UNITS_PER_CHAR = ColumnWidthTable.DEFAULT_WIDTH / 8.43;

	private final SheetBase sheet;

	public ColumnEditor(SheetBase sheet) {
		this.sheet = sheet;
	}

	public SheetBase getSheet() {
		return sheet;
	}

	private ColumnInfoList columns() {
		return sheet.getColumnInfos();
	}

	public static short toUnits(double chars) {
		return (short) Math.max(0, Math.min(Short.MAX_VALUE, Math.round(chars * UNITS_PER_CHAR)));
	}

	public static double toChars(int units) {
		return Math.round(units / UNITS_PER_CHAR * 100) / 100.0;
	}

	/** The format of a column, or null when it uses the defaults. */
	public ColumnFormat getColumnFormat(int col) {
		return columns().get(col);
	}

	/** The width of a column in characters. */
	public double getColumnWidth(int col) {
		return toChars(sheet.getColumnWidth(col));
	}

	/** Hides or shows every column the ranges cover. */
	public void setColumnsHidden(RangeList ranges, boolean hidden) {
		for (int i = 0; i < ranges.getRangeCount(); i++) {
			CcDocumentRowRange r = ranges.getRange(i);
			for (int c = r.getLeft(); c <= Math.min(r.getRight(), ActiveSheetLimits.MAX_COLUMN); c++) {
				columns().setHidden(c, hidden);
			}
		}
		sheet.markLayoutChanged();
	}

	/** Sets the width (in characters) of every column the ranges cover; 0 hides them. */
	public void setColumnWidth(RangeList ranges, double chars) {
		if (chars <= 0) {
			setColumnsHidden(ranges, true);
			return;
		}
		short w = toUnits(chars);
		for (int i = 0; i < ranges.getRangeCount(); i++) {
			CcDocumentRowRange r = ranges.getRange(i);
			for (int c = r.getLeft(); c <= Math.min(r.getRight(), ActiveSheetLimits.MAX_COLUMN); c++) {
				columns().setWidth(c, w);
				columns().setHidden(c, false);
			}
		}
		sheet.markLayoutChanged();
	}

	/** The standard width in characters. */
	public double getStandardWidth() {
		return toChars(columns().getDefaultWidth());
	}

	/** Sets the width (in characters) of the columns that have no width of their own. */
	public void setStandardWidth(double chars) {
		columns().setDefaultWidth(toUnits(chars));
		sheet.markLayoutChanged();
	}

	/** Column limits of a sheet. */
	static final class ActiveSheetLimits {
		static final int MAX_COLUMN = com.tf.ccdoc.ActiveSheet.MAX_COLUMN;
	}
}
