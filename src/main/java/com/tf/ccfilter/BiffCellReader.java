/*
 * Reads one worksheet record per call: BiffFilter calls readRecord with the id of the record under
 * its cursor, and each case reads the body's fields in file order through the filter's read
 * methods, which all advance one shared position. Style words go through the filter's mapStyle and
 * string indexes through getSharedString. Cell values reach the sheet only when it is an
 * EditSheet, text goes through putString when it is a SheetBase, and row attributes need a
 * SheetBase holding that row. Ids not listed fall to the empty default and are skipped.
 */
package com.tf.ccfilter;

import com.tf.calcedit.doc.EditSheet;
import com.tf.calcedit.doc.SheetBase;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.BaseFormat;
import com.tf.ccdoc.CellRegion;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnInfo;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Reads the value, blank, merged area, column, row and window records of one sheet of a binary
 * workbook stream into the sheet. Formula records are read by the filter itself.
 */
class BiffCellReader {

	static final int LABEL = 0x0204;
	static final int LABELSST = 0x00FD;
	static final int NUMBER = 0x0203;
	static final int RK = 0x027E;
	static final int MULRK = 0x00BD;
	static final int BOOLERR = 0x0205;
	static final int BLANK = 0x0201;
	static final int MULBLANK = 0x00BE;
	static final int MERGEDCELLS = 0x00E5;
	static final int COLINFO = 0x007D;
	static final int ROW = 0x0208;
	static final int WINDOW2 = 0x023E;
	static final int DEFAULTROWHEIGHT = 0x0225;
	static final int DEFCOLWIDTH = 0x0055;
	static final int SHEETEXT = 0x0862;

	/** Twips per character of a column width (widths are kept in 1/256 characters in the file). */
	static final int TWIPS_PER_CHAR = 192;

	private final BiffFilter filter;
	private final ActiveSheet sheet;

	BiffCellReader(BiffFilter filter, ActiveSheet sheet) {
		this.filter = filter;
		this.sheet = sheet;
	}

	/**
	 * Every read moves the filter's shared position, so the reads in each case must stay in the
	 * order of the record body; moving one shifts every later field.
	 */
	void readRecord(int id) {
		switch (id) {
		case LABEL: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			short style = filter.mapStyle(filter.readUShort());
			String text = filter.readUnicodeString(filter.readUShort());
			putText(row, col, text, style);
			break;
		}
		case LABELSST: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			short style = filter.mapStyle(filter.readUShort());
			putText(row, col, filter.getSharedString(filter.readInt()), style);
			break;
		}
		case NUMBER: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			short style = filter.mapStyle(filter.readUShort());
			put(row, col, new NumericValue(filter.readDouble(), style));
			break;
		}
		case RK: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			short style = filter.mapStyle(filter.readUShort());
			put(row, col, new NumericValue(rk(filter.readInt()), style));
			break;
		}
		case MULRK: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			// The body is a row word, a first-column word, one 6-byte style-and-RK pair per cell,
			// and a closing 2-byte word; taking off those 6 bytes leaves only the pairs, so a
			// length of 24 gives (24 - 6) / 6 = 3 cells at col, col + 1 and col + 2.
			int n = (filter.getRecordLength() - 6) / 6;
			for (int i = 0; i < n; i++) {
				short style = filter.mapStyle(filter.readUShort());
				put(row, col + i, new NumericValue(rk(filter.readInt()), style));
			}
			break;
		}
		case BOOLERR: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			short style = filter.mapStyle(filter.readUShort());
			int v = filter.readUByte();
			boolean error = filter.readUByte() != 0;
			// The second byte sets how the first is read: when it is nonzero, v is an error code;
			// when it is zero, v is a boolean and any nonzero v means true.
			put(row, col, error ? new NumericValue((byte) v, style) : new NumericValue(v != 0, style));
			break;
		}
		case BLANK: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			sheet.setStyle(row, col, filter.mapStyle(filter.readUShort()));
			break;
		}
		case MULBLANK: {
			int row = filter.readUShort();
			int col = filter.readUShort();
			// After the 6 bytes of row, first column and closing word, one style word is left per
			// cell, so a length of 12 gives 3 blank cells; only their styles are set.
			int n = (filter.getRecordLength() - 6) / 2;
			for (int i = 0; i < n; i++) {
				sheet.setStyle(row, col + i, filter.mapStyle(filter.readUShort()));
			}
			break;
		}
		case MERGEDCELLS: {
			int n = filter.readUShort();
			for (int i = 0; i < n; i++) {
				int r1 = filter.readUShort();
				int r2 = filter.readUShort();
				int c1 = filter.readUShort();
				int c2 = filter.readUShort();
				// The file gives first row, last row, first column, last column, and they are
				// passed in CellRegion's (r1, c1, r2, c2) order.
				sheet.getMergedRegions().add(new CellRegion(r1, c1, r2, c2));
			}
			break;
		}
		case COLINFO:
			readColumnInfo();
			break;
		case ROW:
			readRow();
			break;
		case DEFAULTROWHEIGHT: {
			int options = filter.readUShort();
			sheet.setDefaultRowHeight((short) filter.readUShort());
			sheet.setDefaultFlags((options & 2) != 0);
			break;
		}
		case DEFCOLWIDTH:
			// The default width is counted in characters, so 8 becomes 8 * 192 = 1536 twips before
			// the cast to short.
			sheet.getColumnInfos().setDefaultWidth((short) (filter.readUShort() * TWIPS_PER_CHAR));
			break;
		case WINDOW2: {
			int options = filter.readUShort();
			sheet.setShowFormulas((options & 1) != 0);
			sheet.setShowGridlines((options & 2) != 0);
			sheet.setShowHeadings((options & 4) != 0);
			sheet.setShowZeros((options & 0x10) != 0);
			sheet.setShowOutline((options & 0x80) != 0);
			sheet.setTopRow(filter.readUShort());
			sheet.setScrollCol(filter.readUShort());
			break;
		}
		case SHEETEXT:
			filter.skip(16);
			// The colour word comes after 16 skipped bytes, and only its low 7 bits are kept.
			sheet.setTabColor(filter.readInt() & 0x7F);
			break;
		default:
		}
	}

	private void readColumnInfo() {
		int first = filter.readUShort();
		// Only the last column is clamped to MAX_COLUMN, so a first column past it makes the loop
		// run zero times.
		int last = Math.min(filter.readUShort(), ActiveSheet.MAX_COLUMN);
		int width = filter.readUShort();
		short style = filter.mapStyle(filter.readUShort());
		int options = filter.readUShort();
		// The width is in 1/256 characters, so 2560 (10 characters) becomes 2560 * 192 / 256 =
		// 1920 twips; the long arithmetic and the Short.MAX_VALUE cap keep the cast to short from
		// wrapping.
		short twips = (short) Math.min(Short.MAX_VALUE, (long) width * TWIPS_PER_CHAR / 256);
		for (int c = first; c <= last; c++) {
			ColumnInfo info = new ColumnInfo(c, twips, style);
			info.setHidden((options & 1) != 0);
			// The outline level is in bits 8 to 10 and the collapsed flag is in bit 12.
			info.setOutlineLevel((options >> 8) & 7);
			info.setCollapsed((options & 0x1000) != 0);
			sheet.getColumnInfos().put(c, info);
		}
	}

	private void readRow() {
		int row = filter.readUShort();
		filter.skip(4);
		int height = filter.readUShort();
		filter.skip(4);
		int options = filter.readUShort();
		// Only the low 12 bits are the XF index, and it is applied only when option bit 0x80 marks
		// the row as having its own style.
		int xf = filter.readUShort() & 0x0FFF;
		// Every field is read before this check, so the position still ends past the body when the
		// row is not stored.
		if (!(sheet instanceof SheetBase)) {
			return;
		}
		CellRow r = ((SheetBase) sheet).getSheet(row);
		if (r == null) {
			return;
		}
		// Masking off bit 15 keeps the height non-negative after the cast to short.
		r.setHeight((short) (height & 0x7FFF));
		short flags = 0;
		if ((options & 0x20) != 0) {
			flags |= BaseFormat.HIDDEN;
		}
		if ((options & 0x40) != 0) {
			flags |= BaseFormat.CUSTOM_SIZE;
		}
		if ((options & 0x10) != 0) {
			flags |= BaseFormat.COLLAPSED;
		}
		// The outline level in the low three option bits is shifted into its place in the flag
		// word.
		flags |= (short) ((options & 7) << BaseFormat.OUTLINE_SHIFT);
		r.setAttribute(CellRow.ATTR_OPTIONS, flags);
		if ((options & 0x80) != 0) {
			r.setAttribute(CellRow.ATTR_STYLE, filter.mapStyle(xf));
		}
	}

	/**
	 * When the sheet is not a SheetBase, the text goes into a text NumericValue, which put stores
	 * only for an EditSheet.
	 */
	private void putText(int row, int col, String text, short style) {
		if (sheet instanceof SheetBase) {
			((SheetBase) sheet).putString(row, col, text, style);
		} else {
			put(row, col, new NumericValue(text, style));
		}
	}

	/**
	 * On any sheet that is not an EditSheet, the value is dropped without an error.
	 */
	private void put(int row, int col, NumericValue v) {
		if (sheet instanceof EditSheet) {
			((EditSheet) sheet).setCell(row, col, v);
		}
	}

	/** The number of an RK value: a 30-bit integer or the high bits of a double, maybe divided by 100. */
	static double rk(int v) {
		// Bit 1 set means the upper 30 bits are a signed integer, and the arithmetic shift keeps
		// its sign: 0x19A becomes 410 >> 2 = 102. With bit 1 clear, those bits become the high 32
		// bits of a double whose low bits are zero. Bit 0 then divides by 100, so 0x19B gives
		// 1.02.
		double d;
		if ((v & 2) != 0) {
			d = v >> 2;
		} else {
			d = Double.longBitsToDouble(((long) (v & 0xFFFFFFFC)) << 32);
		}
		return (v & 1) != 0 ? d / 100 : d;
	}
}
