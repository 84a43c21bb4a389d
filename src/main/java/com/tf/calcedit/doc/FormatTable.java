package com.tf.calcedit.doc;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ColumnInfoList;
import com.tf.ccdoc.FormatEntry;

/**
 * The column formats of a sheet seen as format entries by column: an entry gives the column's
 * style, width and options, and setting an entry writes them back to the sheet's column table.
 */
public class FormatTable {

	private final ActiveSheet sheet;

	public FormatTable(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	private ColumnInfoList columns() {
		return sheet.getColumnInfos();
	}

	/** The style new columns take. */
	public short getDefaultStyle() {
		return columns().getDefaultStyle();
	}

	/** A record of the format of column col, or null when it has none of its own. */
	public FormatEntry getFormatEntry(int col) {
		ColumnFormat f = columns().get(col);
		if (f == null) {
			return null;
		}
		return new FormatRecord(col, col, f.getSize(), f.getStyle(), f.getOptions());
	}

	/** Replaces the format of column col; null removes it. */
	public void setFormatEntry(int col, FormatEntry entry) {
		if (entry == null) {
			columns().remove(col);
			return;
		}
		short style = getDefaultStyle();
		short options = 0;
		short width = columns().getDefaultWidth();
		if (entry instanceof FormatRecord) {
			FormatRecord r = (FormatRecord) entry;
			style = r.getStyle();
			options = r.getOptions();
			if (r.getWidth() >= 0) {
				width = r.getWidth();
			}
		}
		ColumnFormat f = new ColumnFormat(col, col, width, style);
		f.setOptions(options);
		columns().put(col, f);
	}
}
