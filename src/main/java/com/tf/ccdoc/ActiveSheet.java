package com.tf.ccdoc;

import com.tf.drawing.IShapeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.cctext.TextPosition;
import com.tf.xcom.ccutil.NumericValue;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

/**
 * A sheet of a book. It stores the cells in rows (CellRow, from getFirstRow() on), the column
 * formats, default row height and style, the selection, the split or frozen panes with the scroll
 * position, zoom, view flags, name, index, type and tab color. Subclasses (the editable sheet) add
 * merged regions, shapes, comments, page setup and protection.
 */
public abstract class ActiveSheet implements Sheet, CcSheet, com.tf.drawing.DrawingDocument, com.tf.drawing.DrawingHost {

	/** Default row height in twips (12.75 pt). */
	public static final short DEFAULT_ROW_HEIGHT = 255;
	/** Base of the default names of new worksheets ("Sheet1", "Sheet2", ...). */
	public static final String NAME_PREFIX = "Sheet";
	/** Base of the default names of new chart sheets. */
	public static final String SHEET_NAME_PREFIX = "Chart";
	/** Size in pixels of the chart on a chart sheet. */
	public static final Dimension CHART_SHEET_SIZE = new Dimension(640, 480);

	public static final byte TYPE_WORKSHEET = 0;
	public static final byte TYPE_CHART = 2;

	/** Split types: a bit set for each missing divider, so 3 (no divider) is the unsplit window. */
	public static final short SPLIT_BOTH = 0;
	public static final short SPLIT_HORIZONTAL = 1;
	public static final short SPLIT_VERTICAL = 2;
	public static final short SPLIT_NONE = 3;

	public static final int MAX_ROW = 65535;
	public static final int MAX_COLUMN = 255;

	private CalcBook book;
	private int index;
	private String name;
	private byte type = TYPE_WORKSHEET;
	private boolean hidden;
	private int tabColor = -1;

	private CellRow[] rows = new CellRow[0];
	private int firstRow;
	private ColumnInfoList columns = new ColumnInfoList();
	private short defaultRowHeight = DEFAULT_ROW_HEIGHT;
	private short defaultStyle;
	private boolean defaultRowHidden;
	private Map textRuns = new HashMap();

	/** A new sheet has its first cell selected. */
	private RangeList selection = new RangeList(0, 0);
	private short selectionMode;

	private boolean frozen;
	private int splitRow;
	private int splitColumn;
	private int splitX;
	private int splitY;
	private short splitType = SPLIT_NONE;
	private int baseRow;
	private int baseColumn;
	private int scrollRow;
	private int scrollColumn;
	private int activePane = 3;

	private float zoom = 1.0f;
	private boolean showGridlines = true;
	private boolean showHeadings = true;
	private boolean showZeros = true;
	private boolean showFormulas;
	private boolean showOutline = true;
	private int gridlineColorIndex = 64;
	private short defaultStyleId;
	private SheetProtection protection;
	private SheetProperties properties;

	protected ActiveSheet(CalcBook book, int index) {
		this.book = book;
		this.index = index;
		this.name = NAME_PREFIX + (index + 1);
		selection.setSheetIndex(index);
	}

	/** Split type for a split at x and y pixels: none, only one of them, or both. */
	public static int computeSplitType(boolean noX, boolean noY) {
		return (noX ? SPLIT_HORIZONTAL : 0) | (noY ? SPLIT_VERTICAL : 0);
	}

	// ---- identity

	public CalcBook getBook() {
		return book;
	}

	public CalcBook getWorkbook() {
		return book;
	}

	public CalcBook getDocument() {
		return book;
	}

	public void setBook(CalcBook book) {
		this.book = book;
	}

	public ActiveSheet getSheet() {
		return this;
	}

	public int getIndex() {
		return index;
	}

	public int getSheetIndex() {
		return index;
	}

	public int getSheetId() {
		return index;
	}

	/** The selection moves with the sheet: it always names this sheet. */
	public void setIndex(int index) {
		this.index = index;
		if (selection != null) {
			selection.setSheetIndex(index);
		}
	}

	public String getName() {
		return name;
	}

	public String getSheetName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 0 for a worksheet, 2 for a chart sheet. */
	public byte getType() {
		return type;
	}

	public byte getSheetType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setSheetType(byte type) {
		this.type = type;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Sets the visibility of the sheet's tab: 32 hides it, 16 (or any other value) shows it. */
	public void setVisibility(byte visibility) {
		setHidden(visibility == 32);
	}

	/** Palette index of the tab color, -1 for none. */
	public int getTabColor() {
		return tabColor;
	}

	public void setTabColor(int color) {
		this.tabColor = color;
	}

	/**
	 * Called before the tab color changes: adds an undo step to the active frame's undo manager
	 * that puts the current tab color back (and redo the one set after this call).
	 */
	public void saveUndoState() {
		com.tf.calcview.CalcViewFrame frame = com.tf.calcview.CalcViewRegistry.getActiveFrame();
		if (frame == null || frame.getActiveUndoManager() == null) {
			return;
		}
		final int before = tabColor;
		frame.getActiveUndoManager().addEdit(new javax.swing.undo.AbstractUndoableEdit() {
			private int after;

			public void undo() {
				super.undo();
				after = tabColor;
				tabColor = before;
			}

			public void redo() {
				super.redo();
				tabColor = after;
			}
		});
	}

	// ---- rows

	public CellRow[] getRows() {
		return rows;
	}

	public void setRows(CellRow[] rows) {
		this.rows = rows;
	}

	/** Index of the first stored row. */
	public int getFirstRow() {
		return firstRow;
	}

	public void setFirstRow(int row) {
		this.firstRow = row;
	}

	/** Index of the last stored row (getFirstRow() - 1 when none is stored). */
	public int getLastRow() {
		return firstRow + rows.length - 1;
	}

	public int getRowCount() {
		return rows.length;
	}

	/** The row at index, or null when it is not stored. */
	public CellRow getRow(int row) {
		int i = row - firstRow;
		if (i < 0 || i >= rows.length) {
			return null;
		}
		return rows[i];
	}

	public CellRow getRowRecord(int row) {
		return getRow(row);
	}

	/** Stores r at row index; storage must cover it (see growRows). */
	public void setRow(int row, CellRow r) {
		int i = row - firstRow;
		if (i < 0 || i >= rows.length) {
			if (r == null) {
				return;
			}
			growRows(row);
			if (rows.length == 1 && row < firstRow) {
				firstRow = row;
			}
			i = row - firstRow;
		}
		rows[i] = r;
	}

	/**
	 * Grows the row storage to take in row. Storage grows downward (new rows before the first one) when
	 * row lies before the first stored row; an empty storage starts at row.
	 */
	public void growRows(int row) {
		if (rows.length == 0) {
			rows = new CellRow[1];
			firstRow = row;
			return;
		}
		if (row < firstRow) {
			CellRow[] grown = new CellRow[rows.length + (firstRow - row)];
			System.arraycopy(rows, 0, grown, firstRow - row, rows.length);
			rows = grown;
			firstRow = row;
		} else if (row - firstRow >= rows.length) {
			CellRow[] grown = new CellRow[row - firstRow + 1];
			System.arraycopy(rows, 0, grown, 0, rows.length);
			rows = grown;
		}
	}

	/** Moves rows from row first on by count rows (negative count removes rows). */
	public void shiftRows(int first, int count) {
		if (count == 0 || rows.length == 0) {
			return;
		}
		int last = getLastRow();
		if (first > last) {
			return;
		}
		int newLast = Math.min(MAX_ROW, last + count);
		int start = Math.min(firstRow, first);
		CellRow[] moved = new CellRow[Math.max(0, Math.max(newLast, first - 1) - start + 1)];
		for (int r = firstRow; r <= last; r++) {
			CellRow cr = rows[r - firstRow];
			if (cr == null) {
				continue;
			}
			int to;
			if (r < first) {
				to = r;
			} else if (count < 0 && r < first - count) {
				continue;
			} else {
				to = r + count;
			}
			if (to >= start && to - start < moved.length) {
				moved[to - start] = cr;
			}
		}
		rows = moved;
		firstRow = start;
	}

	public short getDefaultRowHeight() {
		return defaultRowHeight;
	}

	public short getDefaultHeight() {
		return defaultRowHeight;
	}

	public void setDefaultRowHeight(short height) {
		this.defaultRowHeight = height;
	}

	public short getDefaultStyleIndex() {
		return defaultStyle;
	}

	/** The style of the page body in an HTML export: the sheet's default style. */
	public short getBodyStyleIndex() {
		return getDefaultStyle();
	}

	public short getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(short style) {
		this.defaultStyle = style;
	}

	/** Whether new rows start hidden. */
	public boolean getDefaultFlags() {
		return defaultRowHidden;
	}

	public void setDefaultFlags(boolean hidden) {
		this.defaultRowHidden = hidden;
	}

	/** The style id the sheet's cells default to in written files. */
	public int getDefaultStyleId() {
		return defaultStyleId;
	}

	public void setDefaultStyleId(short id) {
		this.defaultStyleId = id;
	}

	/** Row height in twips; 0 for a hidden row. */
	/** The height of the rows first..last together, in twips. */
	public int getRangeHeight(int first, int last) {
		int h = 0;
		for (int r = first; r <= last; r++) {
			h += getRowHeight(r);
		}
		return h;
	}

	public int getRowHeight(int row) {
		CellRow r = getRow(row);
		if (r == null) {
			return defaultRowHidden ? 0 : defaultRowHeight;
		}
		return r.isHidden() ? 0 : r.getHeight();
	}

	public boolean isRowHidden(int row) {
		CellRow r = getRow(row);
		return r == null ? defaultRowHidden : r.isHidden();
	}

	private com.tf.chartview.Chart mainChart;

	/** The chart of a chart sheet, or null. */
	public com.tf.chartview.Chart getMainChart() {
		return mainChart;
	}

	public void setMainChart(com.tf.chartview.Chart chart) {
		mainChart = chart;
	}

	/** A chart placed on this sheet. */
	public abstract void addChart(com.tf.chartview.Chart chart);

	/** A chart leaving this sheet. */
	public abstract void removeChart(com.tf.chartview.Chart chart);

	/** Stores a formula cell read from a file, with its cached number result. */
	public abstract void setFormulaCell(int row, int col, byte[] formula, double value, byte flags, short style);

	/** Stores a formula cell read from a file, with its cached text result. */
	public abstract void setFormulaCell(int row, int col, byte[] formula, String text, byte flags, short style);

	public abstract void firePropertyChange(String name, Object oldValue, Object newValue);

	/** The views listen to the sheet's changes ("selection", "cellData", ...). */
	public abstract void addPropertyChangeListener(java.beans.PropertyChangeListener l);

	public abstract void removePropertyChangeListener(java.beans.PropertyChangeListener l);

	private final ChangedRanges changedRanges = new ChangedRanges();

	/** The ranges of the sheet marked as changed by an edit or its undo, until they are refreshed. */
	public ChangedRanges getCellRanges() {
		return changedRanges;
	}

	public ChangedRanges getChangeTracker() {
		return changedRanges;
	}

	/** Ranges marked as changed; discarding them tells the views to show them again. */
	public final class ChangedRanges {

		private final java.util.List marked = new java.util.ArrayList();

		public void markRange(CcDocumentRowRange r) {
			if (r != null) {
				marked.add(r.clone());
			}
		}

		public void markChanged(CcDocumentRowRange r) {
			markRange(r);
			firePropertyChange("cellData", null, r);
		}

		public boolean isMarked(int row, int col) {
			for (int i = 0; i < marked.size(); i++) {
				if (((CcDocumentRowRange) marked.get(i)).contains(row, col)) {
					return true;
				}
			}
			return false;
		}

		/** Drops the marks inside the ranges of list and refreshes those ranges. */
		public void discardRanges(CellRange list) {
			for (int i = marked.size() - 1; i >= 0; i--) {
				CcDocumentRowRange m = (CcDocumentRowRange) marked.get(i);
				for (int k = 0; k < list.getRangeCount(); k++) {
					if (list.getRange(k).contains(m)) {
						marked.remove(i);
						break;
					}
				}
			}
			firePropertyChange("cellData", null, list);
		}
	}

	/** Sets the style (XF) index of a cell. */
	public abstract void setStyle(int row, int col, short style);

	public void setCellFormatIndex(int row, int col, short style) {
		setStyle(row, col, style);
	}

	public void setXfIndex(int row, int col, short style) {
		setStyle(row, col, style);
	}

	/** Last row with a cell in columns col1 to col2, -1 when there is none. */
	public int getLastDataRow(int col1, int col2) {
		return getLastRow(col1, col2);
	}

	/** Last used column in rows row1 to row2, -1 when there is none. */
	public int getLastDataCol(int row1, int row2) {
		return getLastColumn(row1, row2);
	}

	/** The last row holding a non-empty cell, or -1 when the sheet has none. */
	public int getLastDataRow() {
		for (int r = getLastRow(); r >= getFirstRow(); r--) {
			CellRow row = getRow(r);
			if (row == null) {
				continue;
			}
			for (int c = row.getFirstColumn(); c >= 0 && c <= row.getLastColumn(); c++) {
				NumericValue v = row.getCellAt(c);
				if (v != null && !v.isEmpty()) {
					return r;
				}
			}
		}
		return -1;
	}

	/** The style (XF) index of a row, as the row-format value of cell change events. */
	public short getRowFormat(int row) {
		return getRowStyleIndex(row);
	}

	public short getRowStyleIndex(int row) {
		CellRow r = getRow(row);
		return r == null ? defaultStyle : r.getStyle();
	}

	public RowTable getRowTable() {
		return new RowTable(this);
	}

	/** Total height in twips of rows first to last - 1. */
	public int measureRows(int first, int last) {
		int h = 0;
		for (int r = first; r < last; r++) {
			h += getRowHeight(r);
		}
		return h;
	}

	// ---- columns

	public ColumnInfoList getColumnInfos() {
		return columns;
	}

	public void setColumnInfos(ColumnInfoList columns) {
		this.columns = columns;
	}

	/** The sheet-wide column formats (default column width and style). */
	public ColumnFormatTable getSheetFormat() {
		return columns;
	}

	public ColumnFormatTable getColumnFormats() {
		return columns;
	}

	/** The columns with their widths in pixels (see ColumnPixelTable); getColumnInfos has them in twips. */
	public ColumnInfoTable getColumnInfoTable() {
		return new ColumnPixelTable(columns);
	}

	/** The column widths in pixels (see ColumnPixelTable). */
	public ColumnWidthTable getColumnWidths() {
		return new ColumnPixelTable(columns);
	}

	public ColumnFormat getColumn(int col) {
		return columns.getColumn(col);
	}

	public ColumnFormat getColumnFormat(int col) {
		return columns.getColumn(col);
	}

	public int getColumnWidth(int col) {
		return columns.getWidth(col);
	}

	/** Total width in twips of columns first to last - 1. */
	public int measureColumns(int first, int last) {
		int w = 0;
		for (int c = first; c < last; c++) {
			w += columns.getWidth(c);
		}
		return w;
	}

	/**
	 * The used area of the sheet: the stored rows and the used columns (A1 alone when the sheet
	 * is empty).
	 */
	public CcDocumentRowRange getSheetRange() {
		int r1 = Math.max(0, getFirstRow());
		int r2 = Math.max(r1, getLastRow());
		int c1 = Math.max(0, getFirstColumn());
		int c2 = Math.max(c1, getLastColumn());
		return new CcDocumentRowRange(r1, c1, r2, c2);
	}

	/** First used column over all stored rows, -1 when there is none. */
	public int getFirstColumn() {
		return getFirstColumn(getFirstRow(), getLastRow());
	}

	public int getLastColumn() {
		return getLastColumn(getFirstRow(), getLastRow());
	}

	/** First used column in rows row1 to row2, -1 when there is none. */
	public int getFirstColumn(int row1, int row2) {
		int first = -1;
		for (int r = Math.max(row1, firstRow); r <= Math.min(row2, getLastRow()); r++) {
			CellRow cr = getRow(r);
			if (cr != null) {
				int c = cr.getFirstColumn();
				if (c >= 0 && (first < 0 || c < first)) {
					first = c;
				}
			}
		}
		return first;
	}

	/** Last used column in rows row1 to row2, -1 when there is none. */
	public int getLastColumn(int row1, int row2) {
		int last = -1;
		for (int r = Math.max(row1, firstRow); r <= Math.min(row2, getLastRow()); r++) {
			CellRow cr = getRow(r);
			if (cr != null) {
				last = Math.max(last, cr.getLastColumn());
			}
		}
		return last;
	}

	/** First row with a cell in columns col1 to col2, -1 when there is none. */
	public int getFirstRow(int col1, int col2) {
		for (int r = firstRow; r <= getLastRow(); r++) {
			if (hasCellIn(r, col1, col2)) {
				return r;
			}
		}
		return -1;
	}

	/** Last row with a cell in columns col1 to col2, -1 when there is none. */
	public int getLastRow(int col1, int col2) {
		for (int r = getLastRow(); r >= firstRow; r--) {
			if (hasCellIn(r, col1, col2)) {
				return r;
			}
		}
		return -1;
	}

	private boolean hasCellIn(int row, int col1, int col2) {
		CellRow cr = getRow(row);
		if (cr == null) {
			return false;
		}
		for (int c = col1; c <= col2; c++) {
			if (cr.getCellAt(c) != null) {
				return true;
			}
		}
		return false;
	}

	// ---- cells

	/** The cell at row, col, or null when the cell is empty. */
	public NumericValue getCell(int row, int col) {
		CellRow r = getRow(row);
		return r == null ? null : r.getCellAt(col);
	}

	/** The cell value at row, col (null when none is stored). */
	public NumericValue cellAt(int row, int col) {
		return getCell(row, col);
	}

	public NumericValue getCellValue(int row, int col) {
		return getCell(row, col);
	}

	public NumericValue getValue(int row, int col) {
		return getCell(row, col);
	}

	public boolean hasCell(int row, int col) {
		return getCell(row, col) != null;
	}

	/** True when no cell of the range holds a value. */
	public boolean isBlank(CcDocumentRowRange range) {
		int r1 = Math.max(range.getFirstRow(), getFirstRow());
		int r2 = Math.min(range.getLastRow(), getLastRow());
		for (int r = r1; r <= r2; r++) {
			CellRow cr = getRow(r);
			if (cr == null) {
				continue;
			}
			for (int c = range.getFirstColumn(); c <= range.getLastColumn(); c++) {
				NumericValue v = cr.getCellAt(c);
				if (v != null && !v.isBlank()) {
					return false;
				}
			}
		}
		return true;
	}

	/** True when the cell holds a value (a number, text, boolean or error), not only a format. */
	public boolean isValueCell(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && !v.isBlank();
	}

	public boolean isEmpty(int row, int col) {
		return getCell(row, col) == null;
	}

	public boolean isEmptyCell(int row, int col) {
		return isEmpty(row, col);
	}

	/** A blank cell is stored (it may carry a format) but holds no value. */
	public boolean isBlank(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && isBlank(v);
	}

	public boolean isBlankCell(int row, int col) {
		NumericValue v = getCell(row, col);
		return v == null || isBlank(v);
	}

	public boolean isBlank(NumericValue v) {
		return v == null || v.isBlank();
	}

	public boolean isNumber(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && v.isNumber();
	}

	public boolean isNumberCell(int row, int col) {
		return isNumber(row, col);
	}

	public boolean isNumeric(int row, int col) {
		return isNumber(row, col);
	}

	public double getNumber(int row, int col) {
		NumericValue v = getCell(row, col);
		return v == null ? 0 : v.getNumber();
	}

	public double getNumberValue(int row, int col) {
		return getNumber(row, col);
	}

	/** True when the cell holds a number. */
	public boolean hasNumericValue(int row, int col) {
		return isNumber(row, col);
	}

	public double getNumericValue(int row, int col) {
		return getNumber(row, col);
	}

	/** True when (row, col) lies outside the cells a sheet can hold, so no reference may point there. */
	public boolean isCellReserved(int row, int col) {
		return row < 0 || col < 0 || row > CcDocumentRowRange.MAX_ROW || col > CcDocumentRowRange.MAX_COLUMN;
	}

	/** True when the cell cannot be read through a reference (see isCellReserved). */
	public boolean isCellLocked(int row, int col) {
		return isCellReserved(row, col);
	}

	public boolean isText(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && v.isText();
	}

	public boolean isTextCell(int row, int col) {
		return isText(row, col);
	}

	/** Text of a text cell, null for other cells. */
	public String getText(int row, int col) {
		NumericValue v = getCell(row, col);
		return v == null || !v.isText() ? null : v.getText();
	}

	public boolean isBoolean(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && v.isBoolean();
	}

	public boolean isBooleanCell(int row, int col) {
		return isBoolean(row, col);
	}

	public boolean getBoolean(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && v.getBoolean();
	}

	public boolean getBooleanValue(int row, int col) {
		return getBoolean(row, col);
	}

	public boolean isError(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && v.isError();
	}

	public boolean isErrorCell(int row, int col) {
		return isError(row, col);
	}

	public byte getError(int row, int col) {
		NumericValue v = getCell(row, col);
		return v == null ? 0 : v.getError();
	}

	public byte getErrorCode(int row, int col) {
		return getError(row, col);
	}

	public boolean isFormulaCell(int row, int col) {
		NumericValue v = getCell(row, col);
		return v != null && v.isFormulaCell();
	}

	/** Value type of the cell (0 for an empty cell). */
	public short getCellType(int row, int col) {
		NumericValue v = getCell(row, col);
		return v == null ? 0 : (short) v.getType();
	}

	/** Index of the cell's text in the book's shared strings. */
	public int getStringIndex(int row, int col) {
		NumericValue v = getCell(row, col);
		return v == null ? -1 : v.getStringIndex();
	}

	/**
	 * The cell's text as the text export writes it: the value with its number format applied, as
	 * the cell shows it (text, TRUE/FALSE, error text); empty for no cell.
	 */
	public char[] getCellChars(int row, int col) {
		NumericValue v = getCell(row, col);
		if (v == null || v.isBlank()) {
			return new char[0];
		}
		String s = getDisplayText(row, col);
		return s == null ? new char[0] : s.toCharArray();
	}

	/** The cell's text as displayed, with its number format applied. */
	public char[] getFormattedChars(int row, int col) {
		String s = getDisplayText(row, col);
		return s == null ? new char[0] : s.toCharArray();
	}

	public String getCellText(int row, int col) {
		String s = getDisplayText(row, col);
		return s == null ? "" : s;
	}

	/** The text shown in the cell. */
	public abstract String getDisplayText(int row, int col);

	static String formatPlainNumber(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return Long.toString((long) d);
		}
		return Double.toString(d);
	}

	/** Rich text runs of a text cell, or null. */
	public TextPosition[] getTextRuns(int row, int col) {
		return (TextPosition[]) textRuns.get(key(row, col));
	}

	public TextPosition[] getTextPositions(int row, int col) {
		return getTextRuns(row, col);
	}

	public void setTextRuns(int row, int col, TextPosition[] runs) {
		if (runs == null) {
			textRuns.remove(key(row, col));
		} else {
			textRuns.put(key(row, col), runs);
		}
	}

	private static Long key(int row, int col) {
		return new Long(((long) row << 16) | (col & 0xffff));
	}

	// ---- formats

	/** Style index of the cell; an empty cell takes its row's, then its column's, then the default. */
	public short getStyleIndex(int row, int col) {
		NumericValue v = getCell(row, col);
		if (v != null) {
			return v.getStyleId();
		}
		CellRow r = getRow(row);
		if (r != null && r.getStyle() != 0) {
			return r.getStyle();
		}
		return columns.getStyleIndex(col);
	}

	public short getCellStyleIndex(int row, int col) {
		return getStyleIndex(row, col);
	}

	public short getFormatIndex(int row, int col) {
		return getStyleIndex(row, col);
	}

	/** The cell format at style index in the book. */
	public CcFormatCellFormat getFormat(short styleIndex) {
		return (CcFormatCellFormat) book.getCellFormats().get(styleIndex);
	}

	/** The cell format of a cell value (its style index); the default format for no cell. */
	public CcFormatCellFormat getFormat(NumericValue cell) {
		return getFormat(cell == null ? (short) 0 : cell.getStyleId());
	}

	/** The cell format of a cell value of this sheet (the default format for other values). */
	public CcFormatCellFormat getFormat(com.tf.xcom.ccutil.CellValue cell) {
		return getFormat(cell instanceof NumericValue ? (NumericValue) cell : null);
	}

	/** A copy of the cell format at style index, to change and register as a new style. */
	public CcFormatCellFormat getCellFormat(short styleIndex) {
		CcFormatCellFormat f = getFormat(styleIndex);
		return f == null ? CcFormatCellFormat.createDefault() : (CcFormatCellFormat) f.clone();
	}

	public CcFormatCellFormat getCellFormat(int row, int col) {
		return getFormat(getStyleIndex(row, col));
	}

	public CcFormatCellFormat getCellStyle(int row, int col) {
		return getFormat(getStyleIndex(row, col));
	}

	/** The font of a cell format. */
	public CellFormat getFont(CcFormatCellFormat format) {
		return (CellFormat) book.getFonts().get(format.getFontIndex());
	}

	/** The font attributes of a cell format as one value. */
	public com.tf.xcom.ccformat.format.CellStyle getStyle(CcFormatCellFormat format) {
		return new com.tf.xcom.ccformat.format.CellStyle(getFont(format));
	}

	// ---- selection

	public RangeList getSelection() {
		return selection;
	}

	public RangeList getSelectedRanges() {
		return selection;
	}

	public RangeList getRangeList() {
		return selection;
	}

	public RangeList getCurrentRanges() {
		return selection;
	}

	/** A selected range with the bounds of old takes the bounds of replacement. */
	public void replaceRange(CcDocumentRowRange old, CcDocumentRowRange replacement) {
		if (selection == null || old == null || replacement == null) {
			return;
		}
		for (int i = 0; i < selection.size(); i++) {
			if (selection.get(i).equals(old)) {
				selection.set(i, (CcDocumentRowRange) replacement.clone());
			}
		}
	}

	/** The target range takes the given bounds; a selected range like it follows. */
	public void setRangeBounds(CcDocumentRowRange target, CcDocumentRowRange bounds) {
		if (target == null || bounds == null) {
			return;
		}
		replaceRange(target, bounds);
		target.set(bounds.getFirstRow(), bounds.getFirstColumn(), bounds.getLastRow(), bounds.getLastColumn());
	}

	public void setSelection(RangeList selection) {
		this.selection = selection;
		if (selection != null) {
			selection.setSheetIndex(index);
		}
	}

	public short getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(short mode) {
		this.selectionMode = mode;
	}

	// ---- panes: split or frozen, scroll position

	/** Rows above the split (frozen rows when frozen). */
	public int getSplitRow() {
		return splitRow;
	}

	public void setSplitRow(int row) {
		this.splitRow = row;
	}

	/** Columns left of the split (frozen columns when frozen). */
	public int getSplitColumn() {
		return splitColumn;
	}

	public int getSplitCol() {
		return splitColumn;
	}

	public void setSplitColumn(int col) {
		this.splitColumn = col;
	}

	public int getSplitX() {
		return splitX;
	}

	public void setSplitX(int x) {
		this.splitX = x;
	}

	public int getSplitY() {
		return splitY;
	}

	public void setSplitY(int y) {
		this.splitY = y;
	}

	public short getSplitType() {
		return splitType;
	}

	public void setSplitType(short type) {
		this.splitType = type;
	}

	/** Whether the window is split (frozen panes count as split). */
	public boolean isSplit() {
		return splitType != SPLIT_NONE || splitRow > 0 || splitColumn > 0;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public boolean isFreezePanes() {
		return frozen;
	}

	public boolean hasFreezePane() {
		return frozen;
	}

	public boolean hasFreezePanes() {
		return frozen;
	}

	public boolean hasFrozenPanes() {
		return frozen;
	}

	public boolean isFrozenNoSplit() {
		return frozen && splitX == 0 && splitY == 0;
	}

	public boolean isRowFrozen() {
		return frozen && splitRow > 0;
	}

	public boolean isColumnFrozen() {
		return frozen && splitColumn > 0;
	}

	public int getFreezeRow() {
		return frozen ? splitRow : 0;
	}

	public void setFreezeRow(int row) {
		frozen = true;
		splitRow = row;
	}

	public int getFrozenColumns() {
		return frozen ? splitColumn : 0;
	}

	public void setFrozenColumnCount(int count) {
		frozen = true;
		splitColumn = count;
	}

	/** Vertical split position: split column when frozen, else the split x. */
	public int getVerticalSplit() {
		return frozen ? splitColumn : splitX;
	}

	public int getHorizontalSplit() {
		return frozen ? splitRow : splitY;
	}

	public int getSplitVertical() {
		return getVerticalSplit();
	}

	public int getSplitHorizontal() {
		return getHorizontalSplit();
	}

	/** First visible row of the top-left pane. */
	public int getBaseRow() {
		return baseRow;
	}

	public void setBaseRow(int row) {
		this.baseRow = row;
	}

	public int getBaseColumn() {
		return baseColumn;
	}

	public void setBaseColumn(int col) {
		this.baseColumn = col;
	}

	public int getTopRowVisible() {
		return baseRow;
	}

	public int getLeftColumnVisible() {
		return baseColumn;
	}

	/** First visible row of the scrolling pane. */
	public int getScrollRow() {
		return scrollRow;
	}

	public int getTopRow() {
		return scrollRow;
	}

	public void setTopRow(int row) {
		this.scrollRow = row;
	}

	public void setScrollRow(int row) {
		this.scrollRow = row;
	}

	public void setFirstScrollRow(int row) {
		this.scrollRow = row;
	}

	public int getTopRowBottomPane() {
		return scrollRow;
	}

	public int getScrollCol() {
		return scrollColumn;
	}

	public int getLeftColumn() {
		return scrollColumn;
	}

	public void setScrollColumn(int col) {
		this.scrollColumn = col;
	}

	public void setScrollCol(int col) {
		this.scrollColumn = col;
	}

	public void setFirstScrollColumn(int col) {
		this.scrollColumn = col;
	}

	public int getLeftColumnRightPane() {
		return scrollColumn;
	}

	/** Pane with the cursor: 0 bottom right, 1 top right, 2 bottom left, 3 top left. */
	public int getActivePane() {
		return activePane;
	}

	public void setActivePane(int pane) {
		this.activePane = pane;
	}

	// ---- view

	/** Zoom factor, 1.0 for 100%. */
	public float getZoom() {
		return zoom;
	}

	public float getZoomFactor() {
		return zoom;
	}

	/** Zoom in percent, 100 for 100%. */
	public int getZoomPercent() {
		return Math.round(zoom * 100);
	}

	// ---- rows and columns shown in a pane of a given pixel size (at the sheet's zoom)

	/** Rows from row base to the row at height pixels below its top: base plus this is that row. */
	public int countRowsFitting(int base, int height) {
		return locateInPane(base, height, false) - base;
	}

	public int countColumnsFitting(int base, int width) {
		return locateInPane(base, width, true) - base;
	}

	/** The last row from row base that is shown whole within height pixels (base at least). */
	public int getLastFullRow(int base, int height) {
		return Math.max(base, locateInPane(base, height, false) - 1);
	}

	public int getLastFullColumn(int base, int width) {
		return Math.max(base, locateInPane(base, width, true) - 1);
	}

	private int locateInPane(int base, int size, boolean columns) {
		int[] out = new int[2];
		float z = zoom <= 0 ? 1f : zoom;
		if (columns) {
			CoordinateConverter.xToColumn(this, z, base, size, out);
		} else {
			CoordinateConverter.yToRow(this, z, base, size, out);
		}
		return out[0];
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public boolean isShowGridlines() {
		return showGridlines;
	}

	public void setShowGridlines(boolean on) {
		showGridlines = on;
	}

	public boolean isShowHeadings() {
		return showHeadings;
	}

	public void setShowHeadings(boolean on) {
		showHeadings = on;
	}

	public boolean isShowZeros() {
		return showZeros;
	}

	public void setShowZeros(boolean on) {
		showZeros = on;
	}

	public boolean isShowFormulas() {
		return showFormulas;
	}

	public void setShowFormulas(boolean on) {
		showFormulas = on;
	}

	public boolean isShowOutline() {
		return showOutline;
	}

	public void setShowOutline(boolean on) {
		showOutline = on;
	}

	/** Palette index of the gridline color; 64 is the automatic color. */
	public int getGridlineColorIndex() {
		return gridlineColorIndex;
	}

	public void setGridlineColorIndex(int index) {
		gridlineColorIndex = index;
	}

	/** Copies the view state (panes, scroll position, zoom, view flags) of another sheet. */
	public void copyViewState(ActiveSheet from) {
		frozen = from.frozen;
		splitRow = from.splitRow;
		splitColumn = from.splitColumn;
		splitX = from.splitX;
		splitY = from.splitY;
		splitType = from.splitType;
		baseRow = from.baseRow;
		baseColumn = from.baseColumn;
		scrollRow = from.scrollRow;
		scrollColumn = from.scrollColumn;
		activePane = from.activePane;
		zoom = from.zoom;
		showGridlines = from.showGridlines;
		showHeadings = from.showHeadings;
		showZeros = from.showZeros;
		showFormulas = from.showFormulas;
		showOutline = from.showOutline;
		gridlineColorIndex = from.gridlineColorIndex;
		tabColor = from.tabColor;
	}

	// ---- protection and properties

	public SheetProtection getProtection() {
		if (protection == null) {
			protection = new SheetProtection(this);
		}
		return protection;
	}

	public SheetProperties getProperties() {
		if (properties == null) {
			properties = new SheetProperties(this);
		}
		return properties;
	}

	public void setProperties(SheetProperties properties) {
		this.properties = properties;
	}

	// ---- parts kept by the editable sheet

	/** Whether the sheet holds anything: a cell with a value or a shape. */
	public boolean hasContent() {
		if (getFirstColumn() >= 0) {
			return true;
		}
		IShapeList shapes = getShapeList();
		return shapes != null && shapes.getShapeCount() > 0;
	}

	/** The merged area holding the cell, or the cell alone when it is not merged. */
	public CcDocumentRowRange getCellArea(int row, int col) {
		MergeTable merges = getMergeTable();
		CcDocumentRowRange m = merges == null ? null : merges.getRegionAt(row, col);
		return m != null ? (CcDocumentRowRange) m.clone() : new CcDocumentRowRange(row, col, row, col);
	}

	public abstract MergeTable getMergeTable();

	/** The merged region holding the cell, or the cell itself. */
	public CcDocumentRowRange getRegion(int row, int col) {
		CcDocumentRowRange r = getMergedRanges().getRegionAt(row, col);
		return r != null ? r : new CcDocumentRowRange(row, col, row, col);
	}

	public abstract MergeTable getMergeIndex();

	public abstract MergedCellTable getMergedCells();

	/** The merged regions as the flagged ranges a paste keeps in step (a view sharing them). */
	public FlaggedRangeList getRangeFlags() {
		return new FlaggedRangeList(getMergedCells());
	}

	public abstract MergedRegionList getMergedRegions();

	public abstract MergedRangeList getMergedRanges();

	public abstract RangeCollector getRangeCollector();

	/** The cell comments of the sheet. */
	public abstract RangeCollector getComments();

	public abstract RangeCollector getCommentList();

	public abstract RowRangeList getRowRanges();

	public abstract CellRegionMap getRegionMap();

	public abstract PageSetup getPageSetup();

	public abstract PrintSettings getPrintSettings();

	public abstract IShapeList getShapeList();

	/** The drawing layer of the sheet: its shapes in z-order (null for a sheet without shapes). */
	public com.tf.drawing.ShapeList getDrawingLayer() {
		IShapeList list = getShapeList();
		return list == null ? null : list.getShapes();
	}

	public abstract IShapeList getShapes();

	public abstract IShapeList getShapeSelection();

	/** The shapes of the sheet; charts placed on a worksheet are among them. */
	public IShapeList getDrawingContainer() {
		return getShapeList();
	}

	/** The document the drawing layer edits: the sheet itself. */
	public com.tf.drawing.DrawingDocument getDrawingDocument() {
		return this;
	}

	/** Same as getDrawingContainer: the shapes of the sheet. */
	public IShapeList getDrawing() {
		return getShapeList();
	}

	public IShapeList getDrawingModel() {
		return getShapeList();
	}

	/** The shapes of the sheet that are selected. */
	public IShapeList getSelectedShapes() {
		return getShapeSelection();
	}

	private final FilterModel filterModel = new FilterModel();

	/** The filter state of the sheet: its auto filter. */
	public FilterModel getFilterModel() {
		return filterModel;
	}

	/** The filters of a sheet. */
	public static class FilterModel {
		private final AutoFilter autoFilter = new AutoFilter();

		public AutoFilter getAutoFilter() {
			return autoFilter;
		}
	}

	/** The auto filter of a sheet; selected while one of its drop-down buttons is pressed. */
	public static class AutoFilter {
		private boolean selected;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/** The shapes of the sheet that are Swing components placed over the cells (charts, controls). */
	public EmbeddedComponent[] getEmbeddedComponents() {
		IShapeList list = getShapeList();
		java.util.List<EmbeddedComponent> found = new java.util.ArrayList<EmbeddedComponent>();
		for (int i = 0; list != null && i < list.getShapeCount(); i++) {
			Object shape = list.getShape(i);
			if (shape instanceof EmbeddedComponent) {
				found.add((EmbeddedComponent) shape);
			}
		}
		return found.toArray(new EmbeddedComponent[found.size()]);
	}

	/**
	 * Makes an auto shape of the kind (any kind but 201, a chart) for this sheet; with newId it gets
	 * the next free shape id. It is not yet added to the sheet.
	 */
	public com.tf.drawing.AutoShape createShape(int kind, boolean newId, boolean hidden) {
		return (com.tf.drawing.AutoShape) createObject(kind, newId, hidden);
	}

	private int reservedShapeId;

	/** The highest shape id of the sheet's shapes (0 without shapes). */
	public int getMaxShapeId() {
		int max = 0;
		IShapeList list = getShapeList();
		for (int i = 0; list != null && i < list.getObjectCount(); i++) {
			max = Math.max(max, (int) list.getObject(i).getShapeId());
		}
		return max;
	}

	/** Takes a shape id no shape of the sheet has and no earlier reservation gave out. */
	public void reserveShapeId() {
		reservedShapeId = Math.max(getMaxShapeId(), reservedShapeId) + 1;
	}

	/** The id the last reserveShapeId took. */
	public int getReservedShapeId() {
		return reservedShapeId;
	}

	/** As createShape, for any kind: 201 gives a chart frame, every other kind an auto shape. */
	public com.tf.drawing.DrawingShape createObject(int kind, boolean newId, boolean hidden) {
		com.tf.drawing.DrawingShape shape = kind == 201 ? new ChartObject() : new com.tf.drawing.AutoShape(kind);
		if (newId) {
			int max = 0;
			IShapeList list = getShapeList();
			for (int i = 0; list != null && i < list.getObjectCount(); i++) {
				max = Math.max(max, (int) list.getObject(i).getShapeId());
			}
			shape.setShapeId(Math.max(max, reservedShapeId) + 1);
		}
		shape.setHidden(hidden);
		shape.setSheet(this);
		return shape;
	}

	// ---- charts

	private SheetViewOptions viewOptions;

	/** Makes the chart the one this (chart) sheet shows. */
	public void setChart(com.tf.chartview.Chart chart) {
		setMainChart(chart);
		addChart(chart);
	}

	/** What the sheet shows instead of cells: the chart of a chart sheet (nothing when it has none). */
	public SheetContent getSheetContent() {
		if (getMainChart() instanceof SheetContent) {
			return (SheetContent) getMainChart();
		}
		return SheetContent.EMPTY;
	}

	/** How the sheet is shown: a chart sheet's chart fits the window or keeps its size. */
	public SheetViewOptions getViewOptions() {
		if (viewOptions == null) {
			viewOptions = new SheetViewOptions();
		}
		return viewOptions;
	}

	/** View options of one sheet. */
	public static class SheetViewOptions {

		private boolean fitToWindow;

		public boolean isFitToWindow() {
			return fitToWindow;
		}

		public void setFitToWindow(boolean fitToWindow) {
			this.fitToWindow = fitToWindow;
		}
	}

	public String toString() {
		return name;
	}
}
