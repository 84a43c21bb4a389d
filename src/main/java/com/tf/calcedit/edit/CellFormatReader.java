/*
 * Folds the formats of many cells into one summary per attribute: read resets the state and walks
 * the selection, and add merges each cell's format and font into the fields, which the getters
 * then return. The first cell seeds every field, and each later one keeps a value only while it
 * matches, through same for plain values and mix for on/off states. Borders are merged by where a
 * cell sits in its range, so outline edges and inner borders stay apart, and the seen flags carry
 * across all ranges of one read. The getters return whatever the last read left in the fields.
 */
package com.tf.calcedit.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Reads the formats of the selected cells of the active sheet for the Format Cells dialog. Each
 * getter gives the value all the cells share; where they differ it gives the "mixed" value: -1
 * for numbers, codes, colours and styles, -1.0 for the font size, null for the font name, and 2
 * for on/off states (0 off, 1 on).
 */
public class CellFormatReader {

	/**
	 * The value same gives once two cells differ; since same(-1, x) returns -1 for any x, a mixed
	 * field stays mixed for the rest of the read.
	 */
	private static final int MIXED = -1;

	/** Cells looked at beyond the stored rows of a very large selection. */
	private static final int MAX_EMPTY_CELLS = 4096;

	/**
	 * Gives the active sheet and the font table that each cell's font index is looked up in.
	 */
	private final CalcBook book;

	/**
	 * Running summaries, together with the pattern, diagonal and font fields below; read does not
	 * clear them because the first add overwrites each of them.
	 */
	private int formatIndex, hAlign, vAlign, indent, rotation, wrap, merge, locked, hidden;
	private int pattern, patternColor, patternBackColor;
	private int topStyle, topColor, leftStyle, leftColor, bottomStyle, bottomColor, rightStyle,
			rightColor, downStyle, downColor, upStyle, upColor, insideVStyle, insideHStyle, insideColor;
	private String fontName;
	private float fontSize;
	private int bold, italic, underline, strikeout, color, script, charset;

	/**
	 * True until the first add of a read; it picks between seeding the fields and merging into
	 * them.
	 */
	private boolean first;
	/**
	 * Whether an edge has had a cell yet, kept apart from first because a cell lies on only some
	 * edges, and each edge seeds from its own first cell.
	 */
	private boolean topSeen, leftSeen, bottomSeen, rightSeen, insideVSeen, insideHSeen;

	public CellFormatReader(CalcBook book) {
		this.book = book;
	}

	/** Reads the cells of the selection of the active sheet. */
	public void read() {
		// Border fields and seen flags are cleared because add writes them only for cells on the
		// matching edge; a one-column range never sets the inside vertical style, so it reads as
		// 0.
		first = true;
		topSeen = leftSeen = bottomSeen = rightSeen = insideVSeen = insideHSeen = false;
		topStyle = topColor = leftStyle = leftColor = bottomStyle = bottomColor = 0;
		rightStyle = rightColor = insideVStyle = insideHStyle = insideColor = 0;
		ActiveSheet sheet = book.getActiveSheet();
		// With no active sheet nothing is added, and the getters return what the fields already
		// held.
		if (sheet == null) {
			return;
		}
		RangeList sel = sheet.getSelection();
		if (sel == null || sel.size() == 0) {
			// With no selection, the cell at row 0, column 0 is read as a one-cell range.
			add(sheet, 0, 0, 0, 0, 0, 0);
			return;
		}
		for (int k = 0; k < sel.size(); k++) {
			CcDocumentRowRange r = sel.get(k);
			int r1 = Math.max(0, r.getFirstRow()), r2 = Math.min(ActiveSheet.MAX_ROW, r.getLastRow());
			int c1 = Math.max(0, r.getFirstColumn()), c2 = Math.min(ActiveSheet.MAX_COLUMN, r.getLastColumn());
			// The product is taken in long so that a range spanning the whole sheet cannot
			// overflow int.
			long cells = (long) (r2 - r1 + 1) * (c2 - c1 + 1);
			// Example: 100 rows by 40 columns is 4000 cells, so each one is read, empty or not;
			// 100 by 41 is 4100, so the range is sampled instead.
			if (cells <= MAX_EMPTY_CELLS) {
				for (int row = r1; row <= r2; row++) {
					for (int col = c1; col <= c2; col++) {
						add(sheet, row, col, r1, r2, c1, c2);
					}
				}
			} else {
				// a large selection: its corners, then the stored cells inside it
				add(sheet, r1, c1, r1, r2, c1, c2);
				// Both corners are read even when empty, so the top and left edges (through r1,
				// c1) and the bottom and right edges (through r2, c2) each get a cell; reading a
				// corner again in the loop below changes nothing, since same and mix return the
				// value for equal input.
				add(sheet, r2, c2, r1, r2, c1, c2);
				// The row loop is bounded by both the range and the sheet's first and last row.
				int from = Math.max(r1, sheet.getFirstRow()), to = Math.min(r2, sheet.getLastRow());
				for (int row = from; row <= to; row++) {
					CellRow cr = sheet.getRow(row);
					if (cr == null) {
						continue;
					}
					// Columns are bounded by both the range and the row's own first and last
					// column, and only cells with a value are added.
					for (int col = Math.max(c1, cr.getFirstColumn()); col <= Math.min(c2, cr.getLastColumn()); col++) {
						NumericValue v = cr.getCellAt(col);
						if (v != null) {
							add(sheet, row, col, r1, r2, c1, c2);
						}
					}
				}
			}
		}
	}

	private void add(ActiveSheet sheet, int row, int col, int r1, int r2, int c1, int c2) {
		// A cell with no stored format counts as the default format, so it still takes part in the
		// merge.
		CcFormatCellFormat f = sheet.getCellFormat(row, col);
		if (f == null) {
			f = CcFormatCellFormat.createDefault();
		}
		Object o = book.getFonts().getFont(f.getFontIndex());
		// A font index that does not give a CellFormat falls back to a new CellFormat.
		CellFormat font = o instanceof CellFormat ? (CellFormat) o : new CellFormat();
		if (first) {
			first = false;
			formatIndex = f.getFormatIndex();
			hAlign = f.getHorizontalAlign();
			vAlign = f.getVerticalAlign();
			indent = f.getIndent();
			rotation = f.getRotation();
			wrap = state(f.isWrapText());
			merge = state(f.isMerged());
			locked = state(f.isLocked());
			hidden = state(f.isHidden());
			pattern = f.getFillPattern();
			patternColor = f.getFillForeground();
			patternBackColor = f.getFillBackground();
			// Bit 1 of the diagonal type marks the down diagonal and bit 2 the up one, both
			// sharing one style and colour; a type of 3 sets both, and a diagonal that is off
			// reads as style and colour 0.
			downStyle = (f.getDiagonalType() & 1) != 0 ? f.getDiagonalStyle() : 0;
			downColor = (f.getDiagonalType() & 1) != 0 ? f.getDiagonalColor() : 0;
			upStyle = (f.getDiagonalType() & 2) != 0 ? f.getDiagonalStyle() : 0;
			upColor = (f.getDiagonalType() & 2) != 0 ? f.getDiagonalColor() : 0;
			fontName = font.getName();
			fontSize = font.getSize();
			bold = state(font.isBold());
			italic = state(font.isItalic());
			underline = font.getUnderline();
			strikeout = state(font.isStrikeout());
			color = font.getColor();
			script = font.getScript();
			charset = 0;
		} else {
			formatIndex = same(formatIndex, f.getFormatIndex());
			hAlign = same(hAlign, f.getHorizontalAlign());
			vAlign = same(vAlign, f.getVerticalAlign());
			indent = same(indent, f.getIndent());
			rotation = same(rotation, f.getRotation());
			wrap = mix(wrap, f.isWrapText());
			merge = mix(merge, f.isMerged());
			locked = mix(locked, f.isLocked());
			hidden = mix(hidden, f.isHidden());
			pattern = same(pattern, f.getFillPattern());
			patternColor = same(patternColor, f.getFillForeground());
			patternBackColor = same(patternBackColor, f.getFillBackground());
			downStyle = same(downStyle, (f.getDiagonalType() & 1) != 0 ? f.getDiagonalStyle() : 0);
			downColor = same(downColor, (f.getDiagonalType() & 1) != 0 ? f.getDiagonalColor() : 0);
			upStyle = same(upStyle, (f.getDiagonalType() & 2) != 0 ? f.getDiagonalStyle() : 0);
			upColor = same(upColor, (f.getDiagonalType() & 2) != 0 ? f.getDiagonalColor() : 0);
			// Null means mixed, so once the name is null it stays null.
			if (fontName != null && !fontName.equals(font.getName())) {
				fontName = null;
			}
			if (fontSize != font.getSize()) {
				fontSize = -1.0f;
			}
			bold = mix(bold, font.isBold());
			italic = mix(italic, font.isItalic());
			underline = same(underline, font.getUnderline());
			strikeout = mix(strikeout, font.isStrikeout());
			color = same(color, font.getColor());
			script = same(script, font.getScript());
		}
		// the outline edges of the range and the borders between its cells
		if (row == r1) {
			// A cell counts for the top edge only in the range's first row; in a one-row range the
			// same cell also counts for the bottom edge below.
			topStyle = topSeen ? same(topStyle, f.getTopBorderStyle()) : f.getTopBorderStyle();
			topColor = topSeen ? same(topColor, f.getTopBorderColor()) : f.getTopBorderColor();
			topSeen = true;
		}
		if (row == r2) {
			bottomStyle = bottomSeen ? same(bottomStyle, f.getBottomBorderStyle()) : f.getBottomBorderStyle();
			bottomColor = bottomSeen ? same(bottomColor, f.getBottomBorderColor()) : f.getBottomBorderColor();
			bottomSeen = true;
		} else {
			// A cell above the last row gives its bottom border as the inside horizontal border.
			insideHStyle = insideHSeen ? same(insideHStyle, f.getBottomBorderStyle()) : f.getBottomBorderStyle();
			// One inside colour serves both directions: it is seeded by whichever inside border
			// comes first and merged with the other after.
			insideColor = insideHSeen || insideVSeen ? same(insideColor, f.getBottomBorderColor()) : f.getBottomBorderColor();
			insideHSeen = true;
		}
		if (col == c1) {
			leftStyle = leftSeen ? same(leftStyle, f.getLeftBorderStyle()) : f.getLeftBorderStyle();
			leftColor = leftSeen ? same(leftColor, f.getLeftBorderColor()) : f.getLeftBorderColor();
			leftSeen = true;
		}
		if (col == c2) {
			rightStyle = rightSeen ? same(rightStyle, f.getRightBorderStyle()) : f.getRightBorderStyle();
			rightColor = rightSeen ? same(rightColor, f.getRightBorderColor()) : f.getRightBorderColor();
			rightSeen = true;
		} else {
			// Likewise, a cell left of the last column gives its right border as the inside
			// vertical border; a one-column range never reaches this.
			insideVStyle = insideVSeen ? same(insideVStyle, f.getRightBorderStyle()) : f.getRightBorderStyle();
			insideColor = insideHSeen || insideVSeen ? same(insideColor, f.getRightBorderColor()) : f.getRightBorderColor();
			insideVSeen = true;
		}
	}

	private static int state(boolean on) {
		return on ? 1 : 0;
	}

	private static int mix(int state, boolean on) {
		// Example: a seeded 1 (on) meeting an off cell gives 2, and 2 matches neither 0 nor 1, so
		// it sticks.
		return state == state(on) ? state : 2;
	}

	private static int same(int value, int other) {
		return value == other ? value : MIXED;
	}

	public int getFormatIndex() {
		return formatIndex;
	}

	public int getHorizontalAlign() {
		return hAlign;
	}

	public int getVerticalAlign() {
		return vAlign;
	}

	public int getIndent() {
		return indent;
	}

	public int getWrapText() {
		return wrap;
	}

	public int getTextRotation() {
		return rotation;
	}

	public int getMergeCells() {
		return merge;
	}

	/**
	 * The byte getters narrow the int: -1 stays -1, while a value above 127, such as 200, comes
	 * back as -56.
	 */
	public byte getPattern() {
		return (byte) pattern;
	}

	public byte getPatternColor() {
		return (byte) patternColor;
	}

	public byte getPatternBackColor() {
		return (byte) patternBackColor;
	}

	public int getLocked() {
		return locked;
	}

	public int getHidden() {
		return hidden;
	}

	public byte getTopBorderStyle() {
		return (byte) topStyle;
	}

	public byte getTopBorderColor() {
		return (byte) topColor;
	}

	public byte getLeftBorderStyle() {
		return (byte) leftStyle;
	}

	public byte getLeftBorderColor() {
		return (byte) leftColor;
	}

	public byte getBottomBorderStyle() {
		return (byte) bottomStyle;
	}

	public byte getBottomBorderColor() {
		return (byte) bottomColor;
	}

	public byte getRightBorderStyle() {
		return (byte) rightStyle;
	}

	public byte getRightBorderColor() {
		return (byte) rightColor;
	}

	public byte getDiagonalDownStyle() {
		return (byte) downStyle;
	}

	public byte getDiagonalDownColor() {
		return (byte) downColor;
	}

	public byte getDiagonalUpStyle() {
		return (byte) upStyle;
	}

	public byte getDiagonalUpColor() {
		return (byte) upColor;
	}

	public byte getInsideVerticalStyle() {
		return (byte) insideVStyle;
	}

	public byte getInsideHorizontalStyle() {
		return (byte) insideHStyle;
	}

	public byte getInsideColor() {
		return (byte) insideColor;
	}

	public String getFontName() {
		return fontName;
	}

	public int getCharset() {
		// Always 0 after any read that added a cell, since add sets it only on the first cell and
		// never merges it.
		return charset;
	}

	public float getFontSize() {
		// -1.0 once two cells' font sizes differ.
		return fontSize;
	}

	public int getBoldState() {
		return bold;
	}

	public int getItalicState() {
		return italic;
	}

	public int getUnderline() {
		return underline;
	}

	public int getStrikeout() {
		return strikeout;
	}

	public int getColor() {
		return color;
	}

	public int getScript() {
		return script;
	}
}
