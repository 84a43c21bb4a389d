package com.tf.calcedit.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnInfo;
import com.tf.ccdoc.ColumnInfoList;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FontSizes;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.ccutil.NumericValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies cell format settings to ranges of a sheet. The setters record what to change (each value
 * with a flag saying whether it is set); apply() writes the changes into the cells of the
 * selection (or of the given ranges): every cell gets the format it had with the set attributes
 * changed, registered in the book's format and font lists. Whole rows and columns change their
 * row and column formats too.
 *
 * The groups of the long setters, as their callers use them:
 * setFormat: font colour, font name, size, underline, bold, italic, strikeout, superscript and
 * subscript. setFont: charset, name, size, underline, bold, italic, underline, strikeout (or, in its
 * second form, name, size, colour, bold, italic, underline, strikeout, script, charset).
 * setOptions, setCellOptions, setCellProperties and the long setAlignment: horizontal alignment,
 * indent, vertical alignment, merge, wrap text, shrink to fit. setColors and setPattern: fill
 * colour, background colour, pattern. setBorders: top, left, bottom and right edges of the ranges,
 * then (dialog form: style before colour) diagonal down, inside, diagonal up, or (toolbar form:
 * colour before style) inside vertical, inside horizontal, diagonal and the diagonal kind.
 */
public class CalcEditEdit {

	private static final int EDGE_TOP = 1, EDGE_LEFT = 2, EDGE_BOTTOM = 4, EDGE_RIGHT = 8;

	private static final int MAX_CREATED_ROWS = 4096;

	private final ActiveSheet sheet;

	private RangeList range;

	private boolean undoable = true;

	// cell attributes
	private boolean hAlignSet, vAlignSet, indentSet, mergeSet, wrapSet, shrinkSet, orientSet;
	private int hAlign, vAlign, indent;
	private boolean merge, wrap, shrink;
	private byte orientation;
	private boolean directionSet;
	private int direction;
	private boolean numberFormatSet;
	private int numberFormat;
	private boolean lockSet, lock, hiddenSet, hidden;
	private int indentStep;

	// fill
	private boolean fillColorSet, backColorSet, patternSet;
	private byte fillColor, backColor, pattern;

	// font
	private boolean fontIndexSet;
	private int fontIndex;
	private boolean fontColorSet, fontNameSet, fontSizeSet, underlineSet, boldSet, italicSet,
			strikeSet, scriptSet;
	private byte fontColor, underline, script;
	private String fontName;
	private float fontSize;
	private boolean bold, italic, strike;
	private int fontStep;

	// borders: [set, style, color] by side
	private static final int TOP = 0, LEFT = 1, BOTTOM = 2, RIGHT = 3, INSIDE_V = 4, INSIDE_H = 5,
			DIAGONAL = 6;
	private final boolean[] borderSet = new boolean[7];
	private final byte[] borderStyle = new byte[7];
	private final byte[] borderColor = new byte[7];
	private boolean diagonalTypeSet;
	private byte diagonalType;

	// a whole format given by applyFormat
	private CcFormatCellFormat wholeFormat;
	private boolean keepFont, keepAlignment, keepBorders, keepPattern;

	public CalcEditEdit(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	// ---- settings

	/** Forgets every setting and the range. */
	public void reset() {
		hAlignSet = vAlignSet = indentSet = mergeSet = wrapSet = shrinkSet = orientSet = false;
		directionSet = numberFormatSet = lockSet = hiddenSet = false;
		indentStep = 0;
		fillColorSet = backColorSet = patternSet = false;
		fontIndexSet = false;
		fontColorSet = fontNameSet = fontSizeSet = underlineSet = boldSet = italicSet = false;
		strikeSet = scriptSet = false;
		fontStep = 0;
		for (int i = 0; i < borderSet.length; i++) {
			borderSet[i] = false;
		}
		diagonalTypeSet = false;
		wholeFormat = null;
		range = null;
	}

	public void setRange(RangeList range) {
		this.range = range == null ? null : (RangeList) range.clone();
	}

	public void setUndoable(boolean undoable) {
		this.undoable = undoable;
	}

	public boolean isUndoable() {
		return undoable;
	}

	public void setNumberFormat(short index) {
		numberFormatSet = true;
		numberFormat = index;
	}

	public void setFormatIndex(int index) {
		setNumberFormat((short) index);
	}

	/** Moves the indent of the cells by delta steps (0 to 15). */
	public void changeDecimals(byte delta) {
		indentStep += delta;
	}

	/** Grows (step 1) or shrinks (step -1) the font of the cells to the next listed size. */
	public void stepFont(byte step) {
		fontStep = step;
	}

	public void setWrapText(boolean on) {
		wrapSet = true;
		wrap = on;
	}

	public void setTextDirection(boolean directionSet, byte direction, boolean orderSet, byte order) {
		if (directionSet) {
			this.directionSet = true;
			this.direction = direction;
		} else if (orderSet) {
			this.directionSet = true;
			this.direction = order;
		}
	}

	public void setProtection(boolean lockSet, boolean lock, boolean hiddenSet, boolean hidden) {
		this.lockSet = lockSet;
		this.lock = lock;
		this.hiddenSet = hiddenSet;
		this.hidden = hidden;
	}

	/** Horizontal alignment, indent, vertical alignment, merge, wrap text, shrink to fit. */
	public void setOptions(boolean hSet, int h, boolean indentSet, int indent, boolean vSet, int v,
			boolean mergeSet, boolean merge, boolean wrapSet, boolean wrap, boolean shrinkSet,
			boolean shrink) {
		if (hSet) {
			this.hAlignSet = true;
			this.hAlign = h;
		}
		if (indentSet) {
			this.indentSet = true;
			this.indent = indent;
		}
		if (vSet) {
			this.vAlignSet = true;
			this.vAlign = v;
		}
		if (mergeSet) {
			this.mergeSet = true;
			this.merge = merge;
		}
		if (wrapSet) {
			this.wrapSet = true;
			this.wrap = wrap;
		}
		if (shrinkSet) {
			this.shrinkSet = true;
			this.shrink = shrink;
		}
	}

	public void setCellOptions(boolean hSet, int h, boolean indentSet, int indent, boolean vSet, int v,
			boolean mergeSet, boolean merge, boolean wrapSet, boolean wrap, boolean shrinkSet,
			boolean shrink) {
		setOptions(hSet, h, indentSet, indent, vSet, v, mergeSet, merge, wrapSet, wrap, shrinkSet, shrink);
	}

	public void setCellProperties(boolean hSet, int h, boolean indentSet, int indent, boolean vSet,
			int v, boolean mergeSet, boolean merge, boolean wrapSet, boolean wrap, boolean shrinkSet,
			boolean shrink) {
		setOptions(hSet, h, indentSet, indent, vSet, v, mergeSet, merge, wrapSet, wrap, shrinkSet, shrink);
	}

	public void setAlignment(boolean hSet, int h, boolean indentSet, int indent, boolean vSet, int v,
			boolean mergeSet, boolean merge, boolean wrapSet, boolean wrap, boolean shrinkSet,
			boolean shrink) {
		setOptions(hSet, h, indentSet, indent, vSet, v, mergeSet, merge, wrapSet, wrap, shrinkSet, shrink);
	}

	/**
	 * Number format, indent, font (index), shrink to fit, locked and hidden: the attributes of one
	 * cell that a merge copies over its block.
	 */
	public void setCellAttributes(boolean formatSet, int format, boolean indentSet, int indent,
			boolean fontSet, int font, boolean shrinkSet, boolean shrink, boolean lockSet, boolean lock,
			boolean hiddenSet, boolean hidden) {
		if (formatSet) {
			setNumberFormat((short) format);
		}
		if (indentSet) {
			this.indentSet = true;
			this.indent = indent;
		}
		if (fontSet) {
			fontIndexSet = true;
			fontIndex = font;
		}
		if (shrinkSet) {
			this.shrinkSet = true;
			this.shrink = shrink;
		}
		if (lockSet) {
			this.lockSet = true;
			this.lock = lock;
		}
		if (hiddenSet) {
			this.hiddenSet = true;
			this.hidden = hidden;
		}
	}

	/** Horizontal alignment, vertical alignment and orientation (1 stacked text). */
	public void setAlignment(boolean hSet, int h, boolean vSet, int v, boolean orientSet, byte orient) {
		if (hSet) {
			hAlignSet = true;
			hAlign = h;
		}
		if (vSet) {
			vAlignSet = true;
			vAlign = v;
		}
		if (orientSet) {
			this.orientSet = true;
			orientation = orient;
		}
	}

	/** Fill colour, background colour and pattern. */
	public void setColors(boolean colorSet, byte color, boolean backSet, byte back, boolean patternSet,
			byte pattern) {
		if (colorSet) {
			fillColorSet = true;
			fillColor = color;
		}
		if (backSet) {
			backColorSet = true;
			backColor = back;
		}
		if (patternSet) {
			this.patternSet = true;
			this.pattern = pattern;
		}
	}

	public void setPattern(boolean colorSet, byte color, boolean backSet, byte back, boolean patternSet,
			byte pattern) {
		setColors(colorSet, color, backSet, back, patternSet, pattern);
	}

	/**
	 * Font colour, name, size, underline, bold, italic, strikeout; the last three set superscript
	 * and subscript.
	 */
	public void setFormat(boolean colorSet, byte color, boolean nameSet, String name, boolean sizeSet,
			float size, boolean underlineSet, byte underline, boolean boldSet, boolean bold,
			boolean italicSet, boolean italic, boolean strikeSet, boolean strike, boolean scriptSet,
			boolean superscript, boolean subscript) {
		if (colorSet) {
			fontColorSet = true;
			fontColor = color;
		}
		if (nameSet && name != null) {
			fontNameSet = true;
			fontName = name;
		}
		if (sizeSet) {
			fontSizeSet = true;
			fontSize = size;
		}
		if (underlineSet) {
			this.underlineSet = true;
			this.underline = underline;
		}
		if (boldSet) {
			this.boldSet = true;
			this.bold = bold;
		}
		if (italicSet) {
			this.italicSet = true;
			this.italic = italic;
		}
		if (strikeSet) {
			this.strikeSet = true;
			this.strike = strike;
		}
		if (scriptSet) {
			this.scriptSet = true;
			this.script = superscript ? CellFormat.SUPERSCRIPT : subscript ? CellFormat.SUBSCRIPT : 0;
		}
	}

	/**
	 * The Format Cells dialog's font page: charset, name, size, underline code, bold, italic,
	 * underline on or off (used when no code is set), strikeout and the effect state (strikeout).
	 */
	public void setFont(boolean charsetSet, byte charset, boolean nameSet, String name,
			boolean sizeSet, short size, boolean underlineSet, byte underline, boolean boldSet,
			boolean bold, boolean italicSet, boolean italic, boolean underlinedSet, boolean underlined,
			boolean strikeSet, boolean strike, boolean effect) {
		setFormat(false, (byte) 0, nameSet, name, sizeSet, size, underlineSet || underlinedSet,
				underlineSet ? underline : (byte) (underlined ? 1 : 0), boldSet, bold,
				italicSet, italic, strikeSet, strike || effect, false, false, false);
	}

	/** Name, size, colour, bold, italic, underline, strikeout, script and charset. */
	public void setFont(boolean nameSet, String name, boolean sizeSet, short size, boolean colorSet,
			byte color, boolean boldSet, boolean bold, boolean italicSet, boolean italic,
			boolean underlineSet, byte underline, boolean strikeSet, boolean strike, boolean scriptSet,
			byte script, byte charset) {
		setFormat(colorSet, color, nameSet, name, sizeSet, size, underlineSet, underline, boldSet, bold,
				italicSet, italic, strikeSet, strike, false, false, false);
		if (scriptSet) {
			this.scriptSet = true;
			this.script = script;
		}
	}

	/**
	 * The Format Cells dialog's borders: for top, left, bottom, right, diagonal down, inside and
	 * diagonal up a flag, a style and a colour.
	 */
	public void setBorders(boolean topSet, byte topStyle, byte topColor, boolean leftSet, byte leftStyle,
			byte leftColor, boolean bottomSet, byte bottomStyle, byte bottomColor, boolean rightSet,
			byte rightStyle, byte rightColor, boolean downSet, byte downStyle, byte downColor,
			boolean insideSet, byte insideStyle, byte insideColor, boolean upSet, byte upStyle,
			byte upColor, boolean outlineSet, boolean colorSet) {
		border(TOP, topSet, topStyle, topColor);
		border(LEFT, leftSet, leftStyle, leftColor);
		border(BOTTOM, bottomSet, bottomStyle, bottomColor);
		border(RIGHT, rightSet, rightStyle, rightColor);
		border(INSIDE_V, insideSet, insideStyle, insideColor);
		border(INSIDE_H, insideSet, insideStyle, insideColor);
		if (downSet || upSet) {
			byte style = downSet && downStyle != 0 ? downStyle : upStyle;
			byte color = downSet && downStyle != 0 ? downColor : upColor;
			border(DIAGONAL, true, style, color);
			diagonalTypeSet = true;
			diagonalType = (byte) ((downSet && downStyle != 0 ? 1 : 0) | (upSet && upStyle != 0 ? 2 : 0));
		}
	}

	/**
	 * The border presets: for left, top, right, bottom, inside vertical, inside horizontal and the
	 * diagonal a flag, a colour and a style; then the diagonal kind (1 down, 2 up). The toolbar's
	 * presets give the edges in this order (bottom border: the fourth group; left: the first).
	 */
	public void setBorders(boolean leftSet, byte leftColor, byte leftStyle, boolean topSet, byte topColor,
			byte topStyle, boolean rightSet, byte rightColor, byte rightStyle, boolean bottomSet,
			byte bottomColor, byte bottomStyle, boolean insideVSet, byte insideVColor, byte insideVStyle,
			boolean insideHSet, byte insideHColor, byte insideHStyle, boolean diagonalSet,
			byte diagonalColor, byte diagonalStyle, boolean typeSet, byte type) {
		border(TOP, topSet, topStyle, topColor);
		border(LEFT, leftSet, leftStyle, leftColor);
		border(BOTTOM, bottomSet, bottomStyle, bottomColor);
		border(RIGHT, rightSet, rightStyle, rightColor);
		border(INSIDE_V, insideVSet, insideVStyle, insideVColor);
		border(INSIDE_H, insideHSet, insideHStyle, insideHColor);
		border(DIAGONAL, diagonalSet, diagonalStyle, diagonalColor);
		if (typeSet) {
			diagonalTypeSet = true;
			diagonalType = type;
		}
	}

	private void border(int side, boolean set, byte style, byte color) {
		if (set) {
			borderSet[side] = true;
			borderStyle[side] = style;
			borderColor[side] = color;
		}
	}

	public boolean isLeftBorderSet() {
		return borderSet[LEFT];
	}

	public byte getLeftBorderColor() {
		return borderColor[LEFT];
	}

	public byte getLeftBorderStyle() {
		return borderStyle[LEFT];
	}

	public void setLeftBorderSet(boolean set) {
		borderSet[LEFT] = set;
	}

	public boolean isRightBorderSet() {
		return borderSet[RIGHT];
	}

	public byte getRightBorderColor() {
		return borderColor[RIGHT];
	}

	public byte getRightBorderStyle() {
		return borderStyle[RIGHT];
	}

	public void setRightBorderSet(boolean set) {
		borderSet[RIGHT] = set;
	}

	public boolean isTopBorderSet() {
		return borderSet[TOP];
	}

	public byte getTopBorderColor() {
		return borderColor[TOP];
	}

	public byte getTopBorderStyle() {
		return borderStyle[TOP];
	}

	public void setTopBorderSet(boolean set) {
		borderSet[TOP] = set;
	}

	public boolean isBottomBorderSet() {
		return borderSet[BOTTOM];
	}

	public byte getBottomBorderColor() {
		return borderColor[BOTTOM];
	}

	public byte getBottomBorderStyle() {
		return borderStyle[BOTTOM];
	}

	public void setBottomBorderSet(boolean set) {
		borderSet[BOTTOM] = set;
	}

	/**
	 * A whole format for commit(): the active cell takes it, keeping its own font, alignment,
	 * borders or fill where the flags say so. apply() gives it to every cell of its ranges in
	 * place of their own format (Clear Formats).
	 */
	public void applyFormat(CcFormatCellFormat format, boolean keepFont, boolean keepAlignment,
			boolean keepBorders, boolean keepPattern) {
		this.wholeFormat = format == null ? null : (CcFormatCellFormat) format.clone();
		this.keepFont = keepFont;
		this.keepAlignment = keepAlignment;
		this.keepBorders = keepBorders;
		this.keepPattern = keepPattern;
	}

	/** Writes the format given to applyFormat into the active cell. */
	public void commit() {
		if (wholeFormat == null) {
			return;
		}
		RangeList sel = sheet.getSelection();
		if (sel == null) {
			return;
		}
		int r = sel.getActiveRow();
		int c = sel.getActiveColumn();
		CcFormatCellFormat old = format(sheet.getStyleIndex(r, c));
		CcFormatCellFormat f = (CcFormatCellFormat) wholeFormat.clone();
		if (keepFont) {
			f.setFontIndex(old.getFontIndex());
		}
		if (keepAlignment) {
			f.setHorizontalAlign(old.getHorizontalAlign());
			f.setVerticalAlign(old.getVerticalAlign());
			f.setIndent(old.getIndent());
			f.setWrapText(old.isWrapText());
		}
		if (keepBorders) {
			f.setLeftBorderStyle(old.getLeftBorderStyle());
			f.setLeftBorderColor(old.getLeftBorderColor());
			f.setRightBorderStyle(old.getRightBorderStyle());
			f.setRightBorderColor(old.getRightBorderColor());
			f.setTopBorderStyle(old.getTopBorderStyle());
			f.setTopBorderColor(old.getTopBorderColor());
			f.setBottomBorderStyle(old.getBottomBorderStyle());
			f.setBottomBorderColor(old.getBottomBorderColor());
		}
		if (keepPattern) {
			f.setFillPattern(old.getFillPattern());
			f.setFillForeground(old.getFillForeground());
			f.setFillBackground(old.getFillBackground());
		}
		setCellStyle(r, c, (short) book().getCellFormats().addFormat(f));
		wholeFormat = null;
	}

	/** Changes the given format in place by the attribute settings (and borders as of one cell). */
	public void applyTo(CcFormatCellFormat format, boolean alignment, boolean font, boolean borders,
			boolean pattern) {
		int edges = EDGE_TOP | EDGE_LEFT | EDGE_BOTTOM | EDGE_RIGHT;
		modify(format, edges, alignment, font, borders, pattern);
	}

	// ---- font sizes

	/** The next larger listed font size (sizes past the list grow by 10, up to 409). */
	public static float nextFontSize(float size) {
		String[] v = FontSizes.VALUES;
		for (int i = 0; i < v.length; i++) {
			float s = Float.parseFloat(v[i]);
			if (s > size) {
				return s;
			}
		}
		return Math.min(409f, (float) (Math.floor(size / 10f) * 10f + 10f));
	}

	/** The next smaller listed font size (below the list by 1, down to 1). */
	public static float getSmallerFontSize(float size) {
		String[] v = FontSizes.VALUES;
		for (int i = v.length - 1; i >= 0; i--) {
			float s = Float.parseFloat(v[i]);
			if (s < size) {
				if (i == v.length - 1 && size - s > 10f) {
					return (float) (Math.ceil(size / 10f) * 10f - 10f);
				}
				return s;
			}
		}
		return Math.max(1f, (float) Math.ceil(size) - 1f);
	}

	// ---- applying

	/** Applies the settings to the ranges set by setRange, else to the selection of the sheet. */
	public void apply() {
		RangeList target = range != null ? range : sheet.getSelection();
		if (target != null) {
			apply(target);
		}
	}

	public void apply(RangeList ranges) {
		if (ranges == null) {
			return;
		}
		applyAll(ranges.getRanges());
	}

	public void apply(CcDocumentRowRange r) {
		if (r != null) {
			applyAll(new CcDocumentRowRange[] {r});
		}
	}

	public void applyAll(CcDocumentRowRange[] ranges) {
		if (ranges == null) {
			return;
		}
		Map cache = new HashMap();
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i] != null) {
				applyRange(ranges[i], cache);
			}
		}
	}

	private void applyRange(CcDocumentRowRange r, Map cache) {
		int r1 = Math.max(0, r.getFirstRow()), r2 = Math.min(ActiveSheet.MAX_ROW, r.getLastRow());
		int c1 = Math.max(0, r.getFirstColumn()), c2 = Math.min(ActiveSheet.MAX_COLUMN, r.getLastColumn());
		boolean wholeRows = r.isEntireRows();
		boolean wholeColumns = r.isEntireColumns();

		if (wholeColumns) {
			ColumnInfoList columns = sheet.getColumnInfos();
			if (columns != null) {
				for (int c = c1; c <= c2; c++) {
					ColumnInfo info = columns.getOrCreateColumnInfo(c);
					int edges = edges(r1, c, r1, r2, c1, c2) & ~(EDGE_TOP | EDGE_BOTTOM);
					info.setStyle(resolve(info.getStyle(), edges, cache));
				}
			}
		}
		int first = Math.max(r1, sheet.getFirstRow());
		int last = Math.min(r2, sheet.getLastRow());
		if (!wholeColumns && r2 - r1 < MAX_CREATED_ROWS) {
			first = r1;
			last = r2;
		}
		for (int row = first; row <= last; row++) {
			CellRow cr = sheet.getRow(row);
			if (wholeRows) {
				if (cr == null) {
					cr = createRow(row);
				}
				if (cr != null) {
					int edges = edges(row, c1, r1, r2, c1, c2) & ~(EDGE_LEFT | EDGE_RIGHT);
					cr.setAttribute(CellRow.ATTR_STYLE, resolve(cr.getStyle(), edges, cache));
				}
			}
			if (wholeRows || wholeColumns) {
				if (cr == null) {
					continue;
				}
				int from = Math.max(c1, cr.getFirstColumn());
				int to = Math.min(c2, cr.getLastColumn());
				for (int col = from; col <= to; col++) {
					NumericValue v = cr.getCellAt(col);
					if (v != null) {
						v.setStyleId(resolve(v.getStyleId(), edges(row, col, r1, r2, c1, c2), cache));
					}
				}
			} else {
				for (int col = c1; col <= c2; col++) {
					short old = sheet.getStyleIndex(row, col);
					setCellStyle(row, col, resolve(old, edges(row, col, r1, r2, c1, c2), cache));
				}
			}
		}
	}

	private static int edges(int row, int col, int r1, int r2, int c1, int c2) {
		int e = 0;
		if (row == r1) {
			e |= EDGE_TOP;
		}
		if (row == r2) {
			e |= EDGE_BOTTOM;
		}
		if (col == c1) {
			e |= EDGE_LEFT;
		}
		if (col == c2) {
			e |= EDGE_RIGHT;
		}
		return e;
	}

	private CellRow createRow(int row) {
		if (sheet instanceof com.tf.calcedit.doc.SheetBase) {
			return ((com.tf.calcedit.doc.SheetBase) sheet).getSheet(row);
		}
		return null;
	}

	private void setCellStyle(int row, int col, short style) {
		CellRow cr = sheet.getRow(row);
		NumericValue v = cr == null ? null : cr.getCellAt(col);
		if (v != null) {
			v.setStyleId(style);
			return;
		}
		if (cr == null) {
			cr = createRow(row);
			if (cr == null) {
				return;
			}
		}
		cr.setCell(col, NumericValue.createBlank(style));
	}

	private CalcBook book() {
		return sheet.getBook();
	}

	private CcFormatCellFormat format(short index) {
		CcFormatCellFormat f = sheet.getFormat(index);
		return f != null ? f : CcFormatCellFormat.createDefault();
	}

	/** The style index of the old style changed by the settings, for a cell at the given edges. */
	private short resolve(short old, int edges, Map cache) {
		Integer key = Integer.valueOf((old & 0xffff) | (edges << 16));
		Short done = (Short) cache.get(key);
		if (done != null) {
			return done.shortValue();
		}
		CcFormatCellFormat f = (CcFormatCellFormat) (wholeFormat != null ? wholeFormat : format(old)).clone();
		modify(f, edges, true, true, true, true);
		short index = (short) book().getCellFormats().addFormat(f);
		cache.put(key, Short.valueOf(index));
		return index;
	}

	private void modify(CcFormatCellFormat f, int edges, boolean alignment, boolean font,
			boolean borders, boolean fill) {
		if (alignment) {
			if (hAlignSet) {
				f.setHorizontalAlign(hAlign);
			}
			if (vAlignSet) {
				f.setVerticalAlign(vAlign);
			}
			if (indentSet) {
				f.setIndent(indent);
			}
			if (indentStep != 0) {
				f.setIndent(f.getIndent() + indentStep);
				int h = f.getHorizontalAlign();
				if (f.getIndent() > 0 && h != CcFormatCellFormat.ALIGN_LEFT
						&& h != CcFormatCellFormat.ALIGN_RIGHT
						&& h != CcFormatCellFormat.ALIGN_DISTRIBUTED) {
					f.setHorizontalAlign(CcFormatCellFormat.ALIGN_LEFT);
				}
			}
			if (mergeSet) {
				f.setMerged(merge);
			}
			if (wrapSet) {
				f.setWrapText(wrap);
			}
			if (shrinkSet) {
				f.setShrinkToFit(shrink);
			}
			if (orientSet) {
				f.setOrientation(orientation);
			}
			if (directionSet) {
				f.setTextDirection(direction);
			}
			if (numberFormatSet) {
				f.setNumberFormat(numberFormat);
			}
			if (lockSet) {
				f.setLocked(lock);
			}
			if (hiddenSet) {
				f.setHidden(hidden);
			}
		}
		if (font && fontIndexSet) {
			f.setFontIndex(fontIndex);
		}
		if (font && (fontColorSet || fontNameSet || fontSizeSet || underlineSet || boldSet || italicSet
				|| strikeSet || scriptSet || fontStep != 0)) {
			FormatList fonts = book().getFonts();
			Object o = fonts.getFont(f.getFontIndex());
			CellFormat cf = o instanceof CellFormat ? (CellFormat) ((CellFormat) o).clone() : new CellFormat();
			if (fontColorSet) {
				cf.setColor(fontColor);
			}
			if (fontNameSet) {
				cf.setName(fontName);
			}
			if (fontSizeSet) {
				cf.setSize(fontSize);
			}
			if (fontStep > 0) {
				cf.setSize(nextFontSize(cf.getSize()));
			} else if (fontStep < 0) {
				cf.setSize(getSmallerFontSize(cf.getSize()));
			}
			if (underlineSet) {
				cf.setUnderline(underline);
			}
			if (boldSet) {
				cf.setBold(bold);
			}
			if (italicSet) {
				cf.setItalic(italic);
			}
			if (strikeSet) {
				cf.setStrikeout(strike);
			}
			if (scriptSet) {
				cf.setSuperscript(script == CellFormat.SUPERSCRIPT);
				cf.setSubscript(script == CellFormat.SUBSCRIPT);
			}
			f.setFontIndex(fonts.addFormat(cf));
		}
		if (fill) {
			if (fillColorSet) {
				f.setFillForeground(fillColor);
				if (!patternSet && f.getFillPattern() == 0
						&& fillColor != CcFormatCellFormat.COLOR_AUTO_BACKGROUND) {
					f.setFillPattern((byte) 1);
				}
			}
			if (backColorSet) {
				f.setFillBackground(backColor);
			}
			if (patternSet) {
				f.setFillPattern(pattern);
			}
		}
		if (borders) {
			applyBorders(f, edges);
		}
	}

	private void applyBorders(CcFormatCellFormat f, int edges) {
		int top = (edges & EDGE_TOP) != 0 ? TOP : INSIDE_H;
		int bottom = (edges & EDGE_BOTTOM) != 0 ? BOTTOM : INSIDE_H;
		int left = (edges & EDGE_LEFT) != 0 ? LEFT : INSIDE_V;
		int right = (edges & EDGE_RIGHT) != 0 ? RIGHT : INSIDE_V;
		if (borderSet[top]) {
			f.setTopBorderStyle(borderStyle[top]);
			f.setTopBorderColor(borderColor[top]);
		}
		if (borderSet[bottom]) {
			f.setBottomBorderStyle(borderStyle[bottom]);
			f.setBottomBorderColor(borderColor[bottom]);
		}
		if (borderSet[left]) {
			f.setLeftBorderStyle(borderStyle[left]);
			f.setLeftBorderColor(borderColor[left]);
		}
		if (borderSet[right]) {
			f.setRightBorderStyle(borderStyle[right]);
			f.setRightBorderColor(borderColor[right]);
		}
		if (borderSet[DIAGONAL]) {
			f.setDiagonalBorderStyle(borderStyle[DIAGONAL]);
			f.setDiagonalBorderColor(borderColor[DIAGONAL]);
			if (!diagonalTypeSet && f.getDiagonalType() == 0 && borderStyle[DIAGONAL] != 0) {
				f.setDiagonalType((byte) 1);
			}
		}
		if (diagonalTypeSet) {
			f.setDiagonalType(diagonalType);
		}
	}
}
