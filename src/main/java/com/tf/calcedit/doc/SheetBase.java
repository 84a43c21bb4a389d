package com.tf.calcedit.doc;

import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.NameRecord;
import com.tf.ccdoc.CellRegionMap;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.FormulaCell;
import com.tf.ccdoc.MergeTable;
import com.tf.ccdoc.MergedCellTable;
import com.tf.ccdoc.MergedRangeList;
import com.tf.ccdoc.MergedRegionList;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.PrintSettings;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RangeStore;
import com.tf.ccdoc.RegionList;
import com.tf.ccdoc.RowRangeList;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.drawing.DrawingEvent;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.ccutil.Span;
import com.tf.xcom.cctext.TextPosition;
import com.tf.xcom.format.FormatType;
import com.tf.xcom.format.ParseResult;
import com.tf.xcom.format.ValueParser;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The editable sheet. To the cells, rows, columns and view state of ActiveSheet it adds the
 * parts an edit works on: merged regions, comments, shapes and their anchors, page setup, the
 * used area, typed values and formulas written into cells, and the structural edits (insert and
 * delete rows, columns and blocks, clear). The sheet of the application (SheetDocument) supplies
 * the row class, the formula upkeep and the text input rules through the abstract hooks.
 *
 * A cell that is not stored reads as NumericValue.EMPTY through getCell; peekCell gives null
 * for it.
 */
public abstract class SheetBase extends ActiveSheet implements EditableSheet {

	/** The book of the sheet (kept in step with ActiveSheet's book). */
	protected CalcEditDocument book;
	/** The shapes drawn on the sheet, in z-order. */
	protected IShapeList shapes;
	/** Moves, removes and groups the shapes of the sheet by their cell anchors. */
	protected ShapeManager shapeManager;

	private final RegionList merges = new RegionList();
	private final MergeTable mergeTable = new MergeTable(merges);
	private final MergedCellTable mergedCells = new MergedCellTable(merges);
	private final MergedRegionList mergedRegions = new MergedRegionList(merges);
	private final MergedRangeList mergedRanges = new MergedRangeList(merges);
	private RangeCollector comments = new RangeCollector();
	private final RowRangeList rowRanges = new RowRangeList();
	private final CellRegionMap regionMap = new CellRegionMap();
	/** The merged regions as anchored ranges (paste checks and moves of copied blocks). */
	private final RangeStore rangeStore = new RangeStore(merges);
	private PageSetup pageSetup = new PageSetup();
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final CcDocEditor editor;
	private final FormatTable formatTable;
	private final InputParser inputParser = new InputParser();
	private SheetDefaults sheetDefaults;

	private int firstUsedRow = -1;
	private int firstUsedColumn = -1;
	private int lastColumn = -1;
	private boolean rowHeightCustom;
	private boolean layoutChanged;
	private boolean uncached;
	private short rowBase;
	private int mode;
	private int shapeId = 1;
	private int headerIndex;
	private int footerIndex;
	private Object headerFooter;
	private Object panes;
	private int displayFlags;
	private int viewMode;
	private CellRange printArea;
	private byte[] pendingFormula;
	private boolean automaticGridlineColor = true;

	protected SheetBase(CalcEditDocument book, int index) {
		super(book, index);
		this.book = book;
		this.shapes = new ShapeList(this);
		this.shapeManager = new ShapeManager();
		this.editor = new CcDocEditor(this);
		this.formatTable = new FormatTable(this);
	}

	// ---- hooks supplied by the application's sheet

	/** The row at index, created (with the sheet's defaults) when it is not stored. */
	public abstract CellRow getSheet(int row);

	/** The row at index, created with style 0 when it is not stored. */
	protected abstract CellRow fillCellFormat(int row);

	/** Called with a cell that is about to be replaced or removed: drops its formula links. */
	protected abstract void refreshFormulaCell(NumericValue cell);

	/** Drops the formula links of the cells of v outside omit. */
	public abstract void refreshCellsExcept(CcDocumentRowRange v, CcDocumentRowRange omit);

	/** Registers the formulas of the cells of orig outside omit again. */
	public abstract void refreshRange(CcDocumentRowRange orig, CcDocumentRowRange omit, boolean undoable);

	/** Drops the stored rows from startRow to endRow. */
	protected abstract void clearRange(int startRow, int endRow, boolean refresh);

	/** Stores typed text s in one cell of the selection v. */
	protected abstract void setCellTextAt(RangeList v, String s, int row, int col);

	/** The shared and array formula ranges of the sheet. */
	public abstract RangeFormulaList getFormulaRanges();

	/** The helper that applies range edits (clear, formats) to the sheet. */
	public abstract CellRangeEditor getHelper();

	// ---- identity

	public CalcEditDocument getBook() {
		return book;
	}

	public CalcEditDocument getWorkbook() {
		return book;
	}

	public CalcEditDocument getDocument() {
		return book;
	}

	public CalcEditDocument getHost() {
		return book;
	}

	public CalcEditDocument getCalcDocument() {
		return book;
	}

	public void setBook(CalcBook book) {
		super.setBook(book);
		this.book = (CalcEditDocument) book;
	}

	/**
	 * Puts an entered value into the cell at row, col with the given cell format (null keeps the
	 * cell's format): a Double as a number, a Boolean as a logical value, anything else as text.
	 */
	public void insertBlock(int row, int col, Object value, CcFormatCellFormat style) {
		short s = style == null ? getStyleIndex(row, col) : (short) getBook().getFormats().register(style);
		if (value instanceof Double) {
			setNumber(row, col, ((Double) value).doubleValue(), s);
		} else if (value instanceof Boolean) {
			setBoolean(row, col, ((Boolean) value).booleanValue(), s);
		} else {
			setValue(row, col, value == null ? "" : value.toString(), s);
		}
	}

	/** Tells the views that the cells of the sheet changed after a run of edits. */
	public void refreshAfterEdit() {
		firePropertyChange("cellData", null, null);
	}

	/** Tells the views of the sheet about changed cells. */
	public ChangeSupport getChangeSupport() {
		return new ChangeSupport();
	}

	/** Fires the cell changes of the sheet to the views. */
	public class ChangeSupport {
		public void fireChanged(RangeList range) {
			firePropertyChange("cellData", null, range);
		}
	}

	/** Whether the cell at row, col holds a text (a text value or a formula with a text result). */
	public boolean hasText(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v != null && v.getType() == NumericValue.TYPE_TEXT;
	}

	/** The text shown beside the defined names of the book in name lists: the sheet's name. */
	public String getFillText() {
		return getName();
	}

	public int getSheetCount() {
		return book == null ? 0 : book.getSheetCount();
	}

	/** The key listeners use for this sheet: its index in the book. */
	public int getSheetKey() {
		return getSheetIndex();
	}

	public void setSheetIndex(short index) {
		setIndex(index);
	}

	public void setSheetIndex(int index) {
		setIndex(index);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	// ---- cells

	/** The stored cell at row, col, or null. */
	public NumericValue peekCell(int row, int col) {
		CellRow r = getRow(row);
		return r == null ? null : r.getCellAt(col);
	}

	/** The cell at row, col; NumericValue.EMPTY when none is stored. */
	public NumericValue getCell(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v == null ? NumericValue.EMPTY : v;
	}

	public NumericValue getNumericValueCell(int row, int col) {
		return getCell(row, col);
	}

	public boolean hasCell(int row, int col) {
		return peekCell(row, col) != null;
	}

	public boolean isEmpty(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v == null || v.isEmpty();
	}

	/** True for a cell without a value: not stored, empty or blank. */
	public boolean isBlank(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v == null || v.isEmpty() || v.isBlank();
	}

	public boolean isBlankCell(int row, int col) {
		return isBlank(row, col);
	}

	public char[] getCellChars(int row, int col) {
		if (isBlank(row, col)) {
			return new char[0];
		}
		return super.getCellChars(row, col);
	}

	public short getStyleIndex(int row, int col) {
		NumericValue v = peekCell(row, col);
		if (v != null) {
			return v.getStyleId();
		}
		CellRow r = getRow(row);
		if (r != null && r.getStyle() != 0) {
			return r.getStyle();
		}
		return getColumnInfos().getStyleIndex(col);
	}

	public short getStyleId(int row, int col) {
		return getStyleIndex(row, col);
	}

	public void setCellValue(int row, int col, NumericValue value) {
		setCell(row, col, value);
	}

	/** Stores value at row, col (null removes the cell); the old cell's formula links are dropped. */
	public void setCell(int row, int col, NumericValue value) {
		NumericValue old = peekCell(row, col);
		if (old != null && old != value) {
			refreshFormulaCell(old);
		}
		if (value == null) {
			CellRow r = getRow(row);
			if (r != null) {
				r.setCellAt(col, null);
			}
		} else {
			if (value instanceof FormulaCell) {
				// a formula cell knows its place: a copied or moved cell takes the new one
				FormulaCell f = (FormulaCell) value;
				f.setSheetIndex(getSheetIndex());
				f.setRow(row);
				f.setColumn(col);
			}
			getSheet(row).setCellAt(col, value);
			noteUsed(row, col);
		}
	}

	/** The value of the cell at row, col (NumericValue.EMPTY when none is stored). */
	public NumericValue getCellData(int row, int col) {
		return getCell(row, col);
	}

	public void setValue(int row, int col, NumericValue value) {
		setCell(row, col, value);
	}

	/** Stores a number, a text, a boolean or an error code with the given style. */
	public void setValue(int row, int col, double d, short style) {
		setNumber(row, col, d, style);
	}

	public void setValue(int row, int col, String text, short style) {
		putString(row, col, text, style);
	}

	public void setValue(int row, int col, boolean b, short style) {
		setBoolean(row, col, b, style);
	}

	public void setValue(int row, int col, byte errorCode, short style) {
		setError(row, col, errorCode, style);
	}

	public void setCellObject(int row, int col, NumericValue value) {
		setCell(row, col, value);
	}

	private void noteUsed(int row, int col) {
		if (firstUsedRow < 0 || row < firstUsedRow) {
			firstUsedRow = row;
		}
		if (firstUsedColumn < 0 || col < firstUsedColumn) {
			firstUsedColumn = col;
		}
		if (col > lastColumn) {
			lastColumn = col;
		}
	}

	public void putNumber(int row, int col, double d, short style) {
		setCell(row, col, new NumericValue(d, style));
	}

	public void setNumber(int row, int col, double d, short style) {
		putNumber(row, col, d, style);
	}

	/** Stores the text with index stringIndex in the book's strings. */
	public void putString(int row, int col, int stringIndex, short style) {
		NumericValue v = new NumericValue(book.getString(stringIndex), style);
		v.setText(book.getString(stringIndex), stringIndex);
		setCell(row, col, v);
	}

	public void putString(int row, int col, String text, short style) {
		putString(row, col, book.addString(text), style);
	}

	/** Stores the text with the shared string index (see CalcEditDocument.createText). */
	public void setStringIndex(int row, int col, int stringIndex, short style) {
		putString(row, col, stringIndex, style);
	}

	public void setText(int row, int col, int stringIndex, short style) {
		putString(row, col, stringIndex, style);
	}

	public void putBoolean(int row, int col, boolean b, short style) {
		setCell(row, col, new NumericValue(b, style));
	}

	public void setBoolean(int row, int col, boolean b, short style) {
		putBoolean(row, col, b, style);
	}

	public void putError(int row, int col, byte code, short style) {
		setCell(row, col, new NumericValue(code, style));
	}

	public void setError(int row, int col, byte code, short style) {
		putError(row, col, code, style);
	}

	/**
	 * Stores a formula cell with the token bytes at row, col. The row class makes the formula cell
	 * (CellRow.replaceCell); fmValue is its cached text result or null.
	 */
	public void setFormula(int row, int col, byte[] formula, String fmValue, byte valueType, short style) {
		NumericValue old = peekCell(row, col);
		if (old == null) {
			getSheet(row).setCellAt(col, NumericValue.createBlank(style));
		} else if (!old.isFormula()) {
			refreshFormulaCell(old);
		}
		getRow(row).replaceCell(getSheetIndex(), row, col, formula, fmValue, valueType, style);
		noteUsed(row, col);
	}

	/** A formula cell read from a file with its cached number result. */
	public void setFormulaCell(int row, int col, byte[] formula, double value, byte flags, short style) {
		NumericValue old = peekCell(row, col);
		if (old == null) {
			getSheet(row).setCellAt(col, NumericValue.createBlank(style));
		} else if (!old.isFormula()) {
			refreshFormulaCell(old);
		}
		getRow(row).replaceCell(getSheetIndex(), row, col, formula, Double.doubleToLongBits(value), flags, style);
		noteUsed(row, col);
	}

	/** A formula cell read from a file with its cached text result. */
	public void setFormulaCell(int row, int col, byte[] formula, String text, byte flags, short style) {
		setFormula(row, col, formula, text, flags, style);
	}

	public void setFormulaBytes(int row, int col, byte[] formula, String fmValue, byte valueType, short style) {
		setFormula(row, col, formula, fmValue, valueType, style);
	}

	/** Sets the style of a cell; an empty cell becomes a blank cell with the style. */
	public void setStyle(int row, int col, short style) {
		NumericValue v = peekCell(row, col);
		if (v == null) {
			if (style == getStyleIndex(row, col)) {
				return;
			}
			getSheet(row).setCellAt(col, NumericValue.createBlank(style));
			noteUsed(row, col);
		} else {
			v.setStyleId(style);
		}
	}

	public void setCellStyleAt(int row, int col, short style) {
		setStyle(row, col, style);
	}

	public void setFormat(int row, int col, short style) {
		setStyle(row, col, style);
	}

	public void setFormatIndex(int row, int col, short style) {
		setStyle(row, col, style);
	}

	public void setRichText(int row, int col, TextPosition[] runs) {
		setTextRuns(row, col, runs);
	}

	// ---- cell kinds

	/** A number typed as a value (not a formula result). */
	public boolean isValueCell(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v != null && !v.isFormula() && v.isNumber();
	}

	public boolean isNumericCell(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v != null && v.isNumber();
	}

	public boolean isStringCell(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v != null && v.isText();
	}

	public boolean isFormula(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v != null && v.isFormula();
	}

	public boolean hasFormula(int row, int col) {
		return isFormula(row, col);
	}

	/** A text cell or a cell with a text format. */
	public boolean isLabelCell(int row, int col) {
		if (isBlank(row, col)) {
			return false;
		}
		return getCell(row, col).isText() || getNumberFormat(row, col).isLabelFormat();
	}

	/** A stored cell that shows nothing (an empty text): AutoSum's scans step over it like a blank. */
	public boolean isSpacerCell(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v != null && !v.isFormula() && v.isBlankValue() && !v.isBlank();
	}

	public boolean isDateFormatted(int row, int col) {
		return getNumberFormat(row, col).isDateFormat();
	}

	/** A number cell with a date or time format. */
	public boolean isDate(int row, int col) {
		return isNumber(row, col) && getNumberFormat(row, col).isDateFormat();
	}

	/** The number format of a cell. */
	public FormatType getNumberFormat(int row, int col) {
		Object f = book.getFormatTable().get(getCellStyle(row, col).getFormatIndex());
		return f instanceof FormatType ? (FormatType) f : new FormatType();
	}

	public double getNumericValue(int row, int col) {
		return getCell(row, col).getNumber();
	}

	public String getString(int row, int col) {
		NumericValue v = peekCell(row, col);
		return v == null || !v.isText() ? "" : v.getText();
	}

	public String getTextValue(int row, int col) {
		return getCellText(row, col);
	}

	public String getNumberText(int row, int col) {
		return getCellText(row, col);
	}

	/** The text shown in the cell: its value with the cell's number format applied. */
	public String getDisplayText(int row, int col) {
		NumericValue v = peekCell(row, col);
		if (v == null || v.isEmpty() || v.isBlank()) {
			return "";
		}
		if (v.isText()) {
			return v.getText();
		}
		if (v.isBoolean()) {
			return v.getBoolean() ? "TRUE" : "FALSE";
		}
		if (v.isError()) {
			return NumericValue.errorText(v.getError());
		}
		char[] s = getNumberFormat(row, col).format(new Double(v.getNumber()), book.getSettings().isDate1904());
		return s == null ? NumericValue.numberToString(v.getNumber()) : new String(s);
	}

	// ---- spans

	public boolean isRowBlank(int row, int col1, int col2) {
		for (int c = col1; c <= col2; c++) {
			if (!isBlank(row, c)) {
				return false;
			}
		}
		return true;
	}

	public boolean isColumnBlank(int col, int row1, int row2) {
		for (int r = row1; r <= row2; r++) {
			if (!isBlank(r, col)) {
				return false;
			}
		}
		return true;
	}

	/** No cell of the span is stored. */
	public boolean isRowClear(int row, int col1, int col2) {
		for (int c = col1; c <= col2; c++) {
			if (!isEmpty(row, c)) {
				return false;
			}
		}
		return true;
	}

	public boolean isColumnClear(int col, int row1, int row2) {
		for (int r = row1; r <= row2; r++) {
			if (!isEmpty(r, col)) {
				return false;
			}
		}
		return true;
	}

	/** A range whose cells are blank or sums, where an automatic sum can go. */
	public boolean isFillTarget(CcDocumentRowRange v) {
		for (int r = v.getTop(); r <= v.getBottom(); r++) {
			for (int c = v.getLeft(); c <= v.getRight(); c++) {
				if (!isBlank(r, c) && !isFormula(r, c)) {
					return false;
				}
			}
		}
		return true;
	}

	/** A cell without a value, which Go To Special's Blanks selects (FillBlockEdit). */
	public boolean isFilled(int row, int col) {
		return isBlank(row, col);
	}

	// ---- styles

	public CcFormatCellFormat getStyleAt(int styleIndex) {
		return getFormat((short) styleIndex);
	}

	public CcFormatCellFormat getFormatAt(int styleIndex) {
		return getFormat((short) styleIndex);
	}

	public CcFormatCellFormat getCellInfo(int row, int col) {
		return getCellStyle(row, col);
	}

	public CcFormatCellFormat getRowStyle(int row) {
		return getFormat(getRowStyleIndex(row));
	}

	public CcFormatCellFormat getColumnStyle(int col) {
		return getFormat(getColumnInfos().getStyleIndex(col));
	}

	public CcFormatCellFormat getValueStyle(NumericValue value) {
		return getFormat(value == null ? 0 : value.getStyleId());
	}

	public CellFormat getFontInfo(CcFormatCellFormat format) {
		return getFont(format);
	}

	/** The style indexes of the columns. */
	public ColumnStyles getColumnInfo() {
		return new ColumnStyles();
	}

	/** The column formats as format entries by column. */
	public FormatTable getFormatTable() {
		return formatTable;
	}

	public CcDocEditor getEditor() {
		return editor;
	}

	public ColumnEditor getColumns() {
		return editor;
	}

	// ---- merged regions

	public MergeTable getMergeTable() {
		return mergeTable;
	}

	public MergeTable getMergeIndex() {
		return mergeTable;
	}

	public MergedCellTable getMergedCells() {
		return mergedCells;
	}

	public MergedRegionList getMergedRegions() {
		return mergedRegions;
	}

	/** The column entries (widths in pixels, and styles) the HTML import writes. */
	public com.tf.ccdoc.ColumnInfoTable getTextTable() {
		return getColumnInfoTable();
	}

	/** The merged regions, as the undo of a cell edit saves and restores them. */
	public MergedRegionList getFormulaRegions() {
		return mergedRegions;
	}

	public MergedRangeList getMergedRanges() {
		return mergedRanges;
	}

	/** The merged cells of the sheet, as the table selections are grown over. */
	public MergedRangeList getCellTable() {
		return mergedRanges;
	}

	/** Readies the ranges for writing: the rows they cover are created. */
	public void expandRanges(RangeList v) {
		for (int i = 0; i < v.getRangeCount(); i++) {
			CcDocumentRowRange r = v.getRange(i);
			int last = Math.min(r.getLastRow(), MAX_ROW);
			for (int row = Math.max(0, r.getFirstRow()); row <= last; row++) {
				getSheet(row);
			}
		}
	}

	/** What the active view shows of this sheet, as the fill edits adjust it. */
	public ViewInfo getViewInfo() {
		return new ViewInfo();
	}

	/** The sheet as the views showing it see it. */
	public ViewInfo getCalcView() {
		return new ViewInfo();
	}

	/** The state of the active view showing this sheet. */
	public class ViewInfo {

		/** The book the views show. */
		public CalcEditDocument getOwner() {
			return book;
		}

		/**
		 * The fill range the active view marks for this sheet (the edits widen it in place); a
		 * detached range when no view shows the sheet with a fill range.
		 */
		public CcDocumentRowRange getFillRange() {
			com.tf.calcview.CalcViewFrame frame = com.tf.calcview.CalcViewRegistry.getActiveFrame();
			com.tf.calcview.view.BaseBookView view = frame == null ? null : frame.getBookView();
			if (view instanceof com.tf.calcedit.view.CalcEditBookView && view.getActiveSheet() == SheetBase.this) {
				CcDocumentRowRange r = ((com.tf.calcedit.view.CalcEditBookView) view).getFillRange();
				if (r != null) {
					return r;
				}
			}
			return new CcDocumentRowRange();
		}
	}

	/** The merged regions and the data of the sheet as the cell-shifting edits search them. */
	public RangeTable getRangeTable() {
		return new RangeTable();
	}

	/** Searches of the merged regions (and the array formulas) of this sheet. */
	public class RangeTable {

		/** The merged regions sharing a cell with r; its toArray is null when there are none. */
		public Regions getRangesIn(CcDocumentRowRange r) {
			return new Regions(merges.intersecting(r));
		}

		/** The merged regions that share a cell with r but reach outside it. */
		public CcDocumentRowRange[] getRangesAcross(CcDocumentRowRange r) {
			CcDocumentRowRange[] all = merges.intersecting(r);
			List out = new ArrayList();
			for (int i = 0; i < all.length; i++) {
				if (!r.contains(all[i])) {
					out.add(all[i]);
				}
			}
			return (CcDocumentRowRange[]) out.toArray(new CcDocumentRowRange[out.size()]);
		}

		/** The merged region holding the cell, or null. */
		public CcDocumentRowRange getRangeAt(int row, int col) {
			return merges.getRegionAt(row, col);
		}

		/**
		 * The bounds of the array formulas that share a cell with r, or null when none does: a fill
		 * may not write into part of an array.
		 */
		public CcDocumentRowRange getDataRange(CcDocumentRowRange r) {
			RangeFormulaList arrays = getFormulaRanges().findIncluding(r);
			CcDocumentRowRange found = null;
			for (int i = 0; arrays != null && i < arrays.size(); i++) {
				CcDocumentRowRange a = arrays.get(i).getRange();
				if (found == null) {
					found = new CcDocumentRowRange(a);
				} else {
					found.union(a);
				}
			}
			return found;
		}
	}

	/** A search result of merged regions. */
	public static class Regions {

		private final CcDocumentRowRange[] ranges;

		Regions(CcDocumentRowRange[] ranges) {
			this.ranges = ranges;
		}

		/** The regions found, or null when none was found. */
		public CcDocumentRowRange[] toArray() {
			return ranges == null || ranges.length == 0 ? null : ranges;
		}

		public int size() {
			return ranges == null ? 0 : ranges.length;
		}
	}

	public MergedRangeList getMergedRangeList() {
		return mergedRanges;
	}

	/** The merged region holding the cell, or the cell itself. */
	public CcDocumentRowRange getMergedRangeAt(int row, int col) {
		CcDocumentRowRange r = merges.getRegionAt(row, col);
		return r != null ? r : new CcDocumentRowRange(row, col, row, col);
	}

	public CcDocumentRowRange getCellRange(int row, int col) {
		return getMergedRangeAt(row, col);
	}

	public boolean isMergedCell(int row, int col) {
		return merges.getRegionAt(row, col) != null;
	}

	/** A cell of a merged region other than its top-left one. */
	public boolean isCovered(int row, int col) {
		CcDocumentRowRange r = merges.getRegionAt(row, col);
		return r != null && (r.getTop() != row || r.getLeft() != col);
	}

	public boolean isMeshedCell(int row, int col) {
		return isCovered(row, col);
	}

	/** The range is exactly one merged region. */
	public boolean isMergedArea(CcDocumentRowRange range) {
		CcDocumentRowRange r = merges.getRegionAt(range.getTop(), range.getLeft());
		return r != null && r.getTop() == range.getTop() && r.getLeft() == range.getLeft()
			&& r.getBottom() == range.getBottom() && r.getRight() == range.getRight();
	}

	// ---- formula ranges

	public RangeFormulaList getArrayFormulas() {
		return getFormulaRanges();
	}

	public RangeFormulaList getArrayFormulaTable() {
		return getFormulaRanges();
	}

	public RangeFormulaList getRangeFormulas() {
		return getFormulaRanges();
	}

	public RangeFormulaList getRangeFormulaTable() {
		return getFormulaRanges();
	}

	public RangeFormulaList getSharedFormulas() {
		return getFormulaRanges();
	}

	public RangeFormulaList getFormulaRegistry() {
		return getFormulaRanges();
	}

	public boolean hasArrayFormula(int row, int col) {
		return getFormulaRanges().getAt(row, col) != null;
	}

	public boolean hasSharedFormula(int row, int col) {
		return hasArrayFormula(row, col);
	}

	public boolean isArrayCell(int row, int col) {
		return hasArrayFormula(row, col);
	}

	/** The cached result of a formula cell is dropped, so the next read calculates it again. */
	public void invalidateCell(int row, int col) {
		NumericValue v = peekCell(row, col);
		if (v instanceof com.tf.ccdoc.FormulaCell) {
			((com.tf.ccdoc.FormulaCell) v).resetCache();
		}
	}

	/** The rows first..last changed: the views showing them repaint. */
	public void invalidateRows(int first, int last) {
		firePropertyChange("cellData", null, new CcDocumentRowRange(first, 0, last, MAX_COLUMN));
	}

	/** What a stored cell value is on this sheet. */
	public static final class CellInfo {

		private final boolean arrayFormula;

		CellInfo(boolean arrayFormula) {
			this.arrayFormula = arrayFormula;
		}

		/** True for a formula cell inside an array (range) formula. */
		public boolean isArrayFormula() {
			return arrayFormula;
		}
	}

	public CellInfo getCellInfo(NumericValue cell) {
		if (cell instanceof com.tf.ccdoc.FormulaCell) {
			com.tf.ccdoc.FormulaCell f = (com.tf.ccdoc.FormulaCell) cell;
			return new CellInfo(hasArrayFormula(f.getRow(), f.getColumn()));
		}
		return new CellInfo(false);
	}

	private com.tf.calc.doc.MergedRangeEditor rangeEditor;

	/** The range editor the undo of edits uses (merging cells, saving and restoring merged ranges). */
	public com.tf.calc.doc.MergedRangeEditor getRangeEditor() {
		if (rangeEditor == null) {
			rangeEditor = new com.tf.calc.doc.MergedRangeEditor((com.tf.calc.doc.SheetDocument) this);
		}
		return rangeEditor;
	}

	private CellTarget target;

	/** The one-cell target of this sheet that imported values are written through. */
	public CellTarget getTarget() {
		if (target == null) {
			target = new CellTarget();
		}
		target.setSheetIndex(getSheetIndex());
		return target;
	}

	/** A one-cell selection on this sheet (its sheet index is the sheet's). */
	public final class CellTarget extends RangeList {

		private static final long serialVersionUID = 1L;

		CellTarget() {
			super(0, 0);
		}

		/** Removes the cell at row, col of the sheet. */
		public void clearCell(int row, int col) {
			SheetBase.this.setCell(row, col, (NumericValue) null);
		}
	}

	/** The cells of the sheet by region. */
	public CellRegions getCellRegions() {
		return new CellRegions();
	}

	public final class CellRegions {

		/** Removes the cells of range (values and formats). */
		public void clearRange(CcDocumentRowRange range) {
			deleteRange(range);
		}
	}

	/** Keeps the active cell of the sheet in view. */
	public SelectionHandler getSelectionHandler() {
		return new SelectionHandler();
	}

	public final class SelectionHandler {

		/** Scrolls the pane (a sheet pane) so that the cell is visible. */
		public void update(com.tf.drawing.ViewportModel pane, CcDocumentRowRange cell) {
			if (pane instanceof com.tf.calcview.view.CalcEditorView && cell != null) {
				((com.tf.calcview.view.CalcEditorView) pane).scrollToCell(cell.getFirstRow(), cell.getFirstColumn());
			}
		}
	}

	// ---- comments, shapes, page setup

	public RangeCollector getRangeCollector() {
		return comments;
	}

	public RangeCollector getComments() {
		return comments;
	}

	public RangeCollector getCommentList() {
		return comments;
	}

	public RangeCollector getCommentRecords() {
		return comments;
	}

	public RangeCollector getCommentTable() {
		return comments;
	}

	public RangeCollector getCommentStore() {
		return comments;
	}

	public void setComments(RangeCollector comments) {
		this.comments = comments == null ? new RangeCollector() : comments;
	}

	public RowRangeList getRowRanges() {
		return rowRanges;
	}

	public CellRegionMap getRegionMap() {
		return regionMap;
	}

	public RangeStore getRangeStore() {
		return rangeStore;
	}

	public PageSetup getPageSetup() {
		return pageSetup;
	}

	public void setPageSetup(PageSetup pageSetup) {
		this.pageSetup = pageSetup == null ? new PageSetup() : pageSetup;
	}

	public PrintSettings getPrintSettings() {
		return pageSetup;
	}

	public IShapeList getShapeList() {
		return shapes;
	}

	public IShapeList getShapes() {
		return shapes;
	}

	public IShapeList getDrawing() {
		return shapes;
	}

	public IShapeList getDrawingContainer() {
		return shapes;
	}

	public IShapeList getShapeSelection() {
		return shapes.getSelectedShapes();
	}

	public IShapeList getSelectedShapes() {
		return shapes.getSelectedShapes();
	}

	public ShapeManager getShapeManager() {
		return shapeManager;
	}

	public int getShapeId() {
		return shapeId;
	}

	public void incrementShapeId() {
		shapeId++;
	}

	public int getNextShapeId() {
		return shapeId++;
	}

	/** Readies the sheet for a new shape: the next shape id is set past every id in use. */
	public void prepareDrawing() {
		int max = Math.max(getMaxShapeId(), getReservedShapeId());
		if (shapeId <= max) {
			shapeId = max + 1;
		}
	}

	/** A drawing event of a shape of the sheet: the sheet is redrawn. */
	public void handleDrawingEvent(DrawingEvent de) {
		firePropertyChange("drawingChanged", null, de);
	}

	// ---- property events

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		if (book != null && com.tf.calcview.util.ViewUtils.isModifyingProperty(name)) {
			book.setModified(true); // the book is saved, and its old file backed up, only when modified
		}
		changes.firePropertyChange(new java.beans.PropertyChangeEvent(this, name, oldValue, newValue));
	}

	// ---- selection

	public void setRangeList(RangeList list) {
		setSelection(list);
	}

	public void setSelectedRanges(RangeList list) {
		setSelection(list);
	}

	public void restoreSelection(RangeList list) {
		setSelection(list);
	}

	public RangeList getSelectionRanges() {
		return getSelection();
	}

	/** Sets the selection and tells the listeners (the book view passes it on to the window). */
	public void setSelection(RangeList list) {
		super.setSelection(list);
		if (changes != null) {
			firePropertyChange("selection", null, list);
		}
	}

	/** Sets the selection; with notify the listeners (the views) are told. */
	public void setSelection(RangeList list, boolean notify) {
		if (notify) {
			setSelection(list);
		} else {
			super.setSelection(list);
		}
	}

	/** Makes v the selection and has the views show it (they scroll to its active cell). */
	public void showRange(RangeList v) {
		setSelection(v, true);
	}

	/** The selection of the sheet is kept by the sheet itself. */
	public SheetBase getSelectionModel() {
		return this;
	}

	/** Selects the ranges (on this sheet) and tells the views. */
	public void select(CellRange ranges) {
		RangeList v = new RangeList(ranges);
		v.setSheetIndex(getSheetIndex());
		setSelection(v, true);
	}

	/** Adds the ranges of v to the selection, or replaces the selection with them. */
	public void addSelection(RangeList v, boolean append) {
		if (!append) {
			setSelection(v);
			return;
		}
		RangeList sel = getSelection();
		for (int i = 0; i < v.getRangeCount(); i++) {
			sel.addRange((CcDocumentRowRange) v.getRange(i).clone());
		}
	}

	public CcDocumentRowRange getActiveCell() {
		return getSelection().getActiveCell();
	}

	public void setActiveCell(int row, int col) {
		getSelection().setActiveCell(row, col);
	}

	public int getCursorRow() {
		return getSelection().getActiveRow();
	}

	public int getCursorColumn() {
		return getSelection().getActiveColumn();
	}

	public int getCurrentRow() {
		return getCursorRow();
	}

	public int getCurrentColumn() {
		return getCursorColumn();
	}

	// ---- used area

	public int getFirstUsedRow() {
		if (firstUsedRow < 0) {
			for (int r = getFirstRow(); r <= getLastRow(); r++) {
				CellRow cr = getRow(r);
				if (cr != null && !cr.isEmpty()) {
					return r;
				}
			}
			return 0;
		}
		return firstUsedRow;
	}

	public void setFirstUsedRow(int row) {
		firstUsedRow = row;
	}

	public int getFirstUsedColumn() {
		if (firstUsedColumn < 0) {
			return Math.max(0, getFirstColumn());
		}
		return firstUsedColumn;
	}

	public void setFirstUsedColumn(int col) {
		firstUsedColumn = col;
	}

	public int getLastColumn() {
		return Math.max(lastColumn, super.getLastColumn());
	}

	public void setLastColumn(int col) {
		lastColumn = col;
	}

	/** First row with a cell in columns col1 to col2; 65536 when there is none. */
	public int getFirstUsedRow(int col1, int col2) {
		int r = getFirstRow(col1, col2);
		return r < 0 ? MAX_ROW + 1 : r;
	}

	public int getLastUsedRow(int col1, int col2) {
		return getLastRow(col1, col2);
	}

	/** First used column in rows row1 to row2; 256 when there is none. */
	public int getFirstUsedColumn(int row1, int row2) {
		int c = getFirstColumn(row1, row2);
		return c < 0 ? MAX_COLUMN + 1 : c;
	}

	public int getLastUsedColumn(int row1, int row2) {
		return getLastColumn(row1, row2);
	}

	/** First row with a cell in column col. */
	public int getMinRow(int col) {
		int r = getFirstRow(col, col);
		return r < 0 ? 0 : r;
	}

	/** Last row with a cell in column col (-1 when there is none). */
	public int getMaxRow(int col) {
		return getLastRow(col, col);
	}

	public int getMaxRow() {
		return getLastRow();
	}

	public int getMaxCol() {
		return getLastColumn();
	}

	public int getMinRowIndex() {
		return getFirstRow();
	}

	public int getMaxRowIndex() {
		return getLastRow();
	}

	public int getLastRowIndex() {
		return getLastRow();
	}

	public int getLastColumnIndex() {
		return getLastColumn();
	}

	public int getStartRow() {
		return getFirstRow();
	}

	public int getEndRow() {
		return getLastRow();
	}

	/** The rows of column col that hold cells. */
	public Span getUsedRows(int col) {
		int first = getFirstRow(col, col);
		if (first < 0) {
			return new Span(0, -1);
		}
		return new Span(first, getLastRow(col, col));
	}

	/** Last row of the range that holds a value in the range's columns, or the range's top row when none does. */
	public int getLastDataRow(CcDocumentRowRange range) {
		for (int r = Math.min(range.getBottom(), getLastRow()); r >= range.getTop(); r--) {
			if (!isRowBlank(r, range.getLeft(), range.getRight())) {
				return r;
			}
		}
		return range.getTop();
	}

	// ---- geometry

	public int getRowsHeight(int row1, int row2) {
		return measureRows(row1, row2);
	}

	public int getColumnsWidth(int col1, int col2) {
		return measureColumns(col1, col2);
	}

	public int getRowOffset(int from, int to) {
		return from <= to ? measureRows(from, to) : -measureRows(to, from);
	}

	public int getColumnOffset(int from, int to) {
		return from <= to ? measureColumns(from, to) : -measureColumns(to, from);
	}

	/** Number of rows from row top that fit in height (the row at that offset). */
	public int getRowAt(int top, int height) {
		int h = 0;
		int r = top;
		while (r <= MAX_ROW) {
			h += getRowHeight(r);
			if (h > height) {
				break;
			}
			r++;
		}
		return r - top;
	}

	public int getColumnAt(int left, int width) {
		int w = 0;
		int c = left;
		while (c <= MAX_COLUMN) {
			w += getColumnWidth(c);
			if (w > width) {
				break;
			}
			c++;
		}
		return c - left;
	}

	public int getFreezeColumn() {
		return getFrozenColumns();
	}

	// ---- rows and columns

	public boolean isRowHeightCustom() {
		return rowHeightCustom;
	}

	public void setRowHeightCustom(boolean custom) {
		rowHeightCustom = custom;
	}

	/** Sets the height (in points) of the selected rows; 0 hides them. */
	public void setRowHeight(double points) {
		RangeList sel = getSelection();
		if (points <= 0) {
			setRowsHidden(sel, true);
			return;
		}
		short h = (short) Math.min(Short.MAX_VALUE, Math.round(points * 20));
		for (int i = 0; i < sel.getRangeCount(); i++) {
			CcDocumentRowRange r = sel.getRange(i);
			for (int row = r.getTop(); row <= Math.min(r.getBottom(), MAX_ROW); row++) {
				CellRow cr = getSheet(row);
				cr.setHeight(h);
				cr.setHidden(false);
			}
		}
		rowHeightCustom = true;
		markLayoutChanged();
	}

	public void setRowsHidden(RangeList ranges, boolean hidden) {
		for (int i = 0; i < ranges.getRangeCount(); i++) {
			CcDocumentRowRange r = ranges.getRange(i);
			for (int row = r.getTop(); row <= Math.min(r.getBottom(), MAX_ROW); row++) {
				if (hidden || getRow(row) != null) {
					getSheet(row).setHidden(hidden);
				}
			}
		}
		markLayoutChanged();
	}

	/** Notes that row heights or column widths changed. */
	public void markLayoutChanged() {
		layoutChanged = true;
	}

	/** Whether the layout changed since the last call (the view then lays itself out again). */
	public boolean needsRevalidate() {
		boolean b = layoutChanged;
		layoutChanged = false;
		return b;
	}

	public short getRowBase() {
		return rowBase;
	}

	public void setRowBase(short rowBase) {
		this.rowBase = rowBase;
	}

	public boolean isUncached() {
		return uncached;
	}

	public void setUncached(boolean uncached) {
		this.uncached = uncached;
	}

	public SheetDefaults getSheetDefaults() {
		return sheetDefaults;
	}

	public void setSheetDefaults(SheetDefaults defaults) {
		this.sheetDefaults = defaults;
		if (defaults != null) {
			defaults.applyTo(this);
		}
	}

	// ---- view flags

	public boolean isGridlinesVisible() {
		return isShowGridlines();
	}

	public void setGridlinesVisible(boolean b) {
		setShowGridlines(b);
	}

	public boolean isHeadersVisible() {
		return isShowHeadings();
	}

	public void setHeadersVisible(boolean b) {
		setShowHeadings(b);
	}

	public boolean isZeroValuesVisible() {
		return isShowZeros();
	}

	public void setZeroValuesVisible(boolean b) {
		setShowZeros(b);
	}

	public byte getGridlineColor() {
		return (byte) getGridlineColorIndex();
	}

	public void setGridlineColor(byte color) {
		setGridlineColorIndex(color);
		automaticGridlineColor = false;
	}

	public boolean isAutomaticGridlineColor() {
		return automaticGridlineColor;
	}

	public void setAutomaticGridlineColor(boolean automatic) {
		automaticGridlineColor = automatic;
		if (automatic) {
			setGridlineColorIndex(64);
		}
	}

	public int getDisplayFlags() {
		return displayFlags;
	}

	public void setDisplayFlags(int flags) {
		displayFlags = flags;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int mode) {
		viewMode = mode;
	}

	public Object getPanes() {
		return panes;
	}

	public void setPanes(Object panes) {
		this.panes = panes;
	}

	public int getHeaderIndex() {
		return headerIndex;
	}

	public void setHeaderIndex(int index) {
		headerIndex = index;
	}

	public int getFooterIndex() {
		return footerIndex;
	}

	public void setFooterIndex(int index) {
		footerIndex = index;
	}

	public Object getHeaderFooter() {
		return headerFooter;
	}

	public void setHeaderFooter(Object headerFooter) {
		this.headerFooter = headerFooter;
	}

	/** The sheet's print area (its Print_Area name), or null. */
	public CellRange getPrintArea() {
		if (book != null) {
			int i = book.findName("Print_Area", getSheetIndex() + 1);
			NameRecord r = i < 0 ? null : book.getNameRecord(i);
			if (r != null && r.getFormula() != null) {
				CellRange[] refs = book.getFormulaEngine().getReferences(r.getFormula(), getSheetIndex());
				if (refs != null && refs.length > 0) {
					return refs[0];
				}
			}
		}
		return printArea;
	}

	public byte[] getPendingFormula() {
		return pendingFormula;
	}

	public void setPendingFormula(byte[] formula) {
		pendingFormula = formula;
	}

	// ---- sheet state for undo

	public SheetState getSheetState() {
		SheetState s = new SheetState();
		s.columns = getColumnInfos();
		s.merges = merges.toArray();
		s.defaultRowHeight = getDefaultRowHeight();
		s.firstUsedRow = firstUsedRow;
		s.firstUsedColumn = firstUsedColumn;
		s.lastColumn = lastColumn;
		return (SheetState) s.clone();
	}

	public void setSheetState(SheetState s) {
		if (s == null) {
			return;
		}
		if (s.columns != null) {
			setColumnInfos((com.tf.ccdoc.ColumnInfoList) s.columns.clone());
		}
		merges.setAll(s.merges);
		setDefaultRowHeight(s.defaultRowHeight);
		firstUsedRow = s.firstUsedRow;
		firstUsedColumn = s.firstUsedColumn;
		lastColumn = s.lastColumn;
		markLayoutChanged();
	}

	/** Readies the sheet for rows put back by undo: formula links of the current cells go. */
	public void prepareRestore() {
		refreshCellsExcept(new CcDocumentRowRange(0, 0, MAX_ROW, MAX_COLUMN), null);
	}

	// ---- text input

	public void setCellText(RangeList v, String s, int row, int col) {
		setCellTextAt(v, s, row, col);
	}

	/**
	 * Stores typed text: in every cell of the active range when all is set, else in the active
	 * cell. asArray is given on to the sheet's input rules through the selection.
	 */
	public void setText(RangeList v, String s, boolean all, boolean asArray) {
		if (all || asArray) {
			CcDocumentRowRange r = v.getActiveRange();
			for (int row = r.getBottom(); row >= r.getTop(); row--) {
				for (int col = r.getRight(); col >= r.getLeft(); col--) {
					setCellTextAt(v, s, row, col);
				}
			}
		} else {
			setCellTextAt(v, s, v.getActiveRow(), v.getActiveColumn());
		}
		firePropertyChange("cellData", null, null);
	}

	// ---- clearing

	/** Clears the values of v before a merge; formats stay, as the merge reads the edge borders from them. */
	public void clearRanges(RangeList v) {
		clearContents(v);
	}

	/** Removes the cells of v; with shapesToo the shapes anchored in v go as well. */
	public void clearRanges(RangeList v, boolean shapesToo) {
		for (int i = 0; i < v.getRangeCount(); i++) {
			CcDocumentRowRange r = v.getRange(i);
			removeCells(r, true);
			if (shapesToo) {
				shapeManager.removeShapes(r, null, shapes);
			}
		}
		firePropertyChange("cellData", null, null);
	}

	public void clearAll() {
		clearAll(getSelection());
	}

	/** Clears contents, formats, comments and merges of v. */
	public void clearAll(RangeList v) {
		for (int i = 0; i < v.getRangeCount(); i++) {
			CcDocumentRowRange r = v.getRange(i);
			removeCells(r, true);
			comments.removeRange(r, null, shapes);
			merges.removeAll(merges.getRegionsWithin(r));
		}
		firePropertyChange("cellData", null, null);
	}

	/** Clears the values of one range of this sheet; formats stay on blank cells. */
	public void clearRange(CcDocumentRowRange r) {
		RangeList v = new RangeList(r);
		v.setSheetIndex(getSheetIndex());
		clearContents(v);
	}

	/** Clears the values of v; formats stay on blank cells. */
	public void clearContents(RangeList v) {
		for (int i = 0; i < v.getRangeCount(); i++) {
			removeCells(v.getRange(i), false);
		}
		firePropertyChange("cellData", null, null);
	}

	/** Removes the cells of v; with copyDelete (a cut) the merged regions inside go as well. */
	public void removeRange(RangeList v, boolean copyDelete) {
		for (int i = 0; i < v.getRangeCount(); i++) {
			CcDocumentRowRange r = v.getRange(i);
			removeCells(r, true);
			if (copyDelete) {
				merges.removeAll(merges.getRegionsWithin(r));
			}
		}
	}

	public void deleteRange(CcDocumentRowRange r) {
		removeCells(r, true);
		firePropertyChange("cellData", null, null);
	}

	/** Resets a range to empty cells (after a shift moved its cells away). */
	public void resetRange(CcDocumentRowRange r, boolean undoable) {
		removeCells(r, true);
	}

	private void removeCells(CcDocumentRowRange r, boolean formats) {
		int top = Math.max(r.getTop(), getFirstRow());
		int bottom = Math.min(r.getBottom(), getLastRow());
		for (int row = top; row <= bottom; row++) {
			CellRow cr = getRow(row);
			if (cr == null) {
				continue;
			}
			int right = Math.min(r.getRight(), cr.getLastColumn());
			for (int col = r.getLeft(); col <= right; col++) {
				NumericValue v = cr.getCellAt(col);
				if (v == null) {
					continue;
				}
				refreshFormulaCell(v);
				if (formats || v.getStyleId() == 0) {
					cr.setCellAt(col, null);
				} else {
					cr.setCellAt(col, NumericValue.createBlank(v.getStyleId()));
				}
			}
		}
	}

	// ---- structure
	//
	// The names follow the edit codes of the sheet (see SheetDocument): insertColumns inserts whole
	// rows, insertRowsAt whole columns, insertBlock shifts cells right, deleteBlock shifts cells
	// down; shiftRowsUp and shiftColumnsLeft delete rows and columns, shiftBlockRight deletes cells
	// shifting the rest left and shiftBlockDown deletes cells shifting the rest up. Block edits take
	// firstRow, firstCol, lastRow, lastCol. The sheet moves cells, row and column formats and merged
	// regions; the application's sheet moves shapes, shared formulas and references around them,
	// and the formula index writes the formula cells' new places as it moves their references.

	/** Inserts empty rows firstRow to lastRow; the rows below move down. */
	public void insertColumns(int firstRow, int lastRow) throws EditException {
		int count = lastRow - firstRow + 1;
		if (getLastRow() + count > MAX_ROW && !isBlockClear(MAX_ROW - count + 1, 0, MAX_ROW, MAX_COLUMN)) {
			throw new EditException("rows would leave the sheet");
		}
		shiftRows(firstRow, count);
		shiftMerges(new CcDocumentRowRange(firstRow, 0, MAX_ROW, MAX_COLUMN), count, 0);
		markLayoutChanged();
	}

	/** Inserts empty columns firstCol to lastCol; the columns right of them move right. */
	public void insertRowsAt(int firstCol, int lastCol) throws EditException {
		int count = lastCol - firstCol + 1;
		if (getLastColumn() + count > MAX_COLUMN
			&& !isBlockClear(0, MAX_COLUMN - count + 1, MAX_ROW, MAX_COLUMN)) {
			throw new EditException("columns would leave the sheet");
		}
		for (int r = getFirstRow(); r <= getLastRow(); r++) {
			CellRow cr = getRow(r);
			if (cr != null) {
				cr.shiftCells(firstCol, count);
				for (int c = MAX_COLUMN + 1; c <= cr.getLastColumn(); c++) {
					cr.setCellAt(c, null);
				}
			}
		}
		getColumnInfos().shiftColumns(firstCol, count);
		shiftMerges(new CcDocumentRowRange(0, firstCol, MAX_ROW, MAX_COLUMN), 0, count);
		if (lastColumn >= firstCol) {
			lastColumn = Math.min(MAX_COLUMN, lastColumn + count);
		}
		markLayoutChanged();
	}

	/** Inserts empty cells in the block; the cells right of it in its rows move right. */
	public void insertBlock(int firstRow, int firstCol, int lastRow, int lastCol) throws EditException {
		int count = lastCol - firstCol + 1;
		for (int r = Math.max(firstRow, getFirstRow()); r <= Math.min(lastRow, getLastRow()); r++) {
			CellRow cr = getRow(r);
			if (cr != null && cr.getLastColumn() + count > MAX_COLUMN
				&& !isRowClear(r, MAX_COLUMN - count + 1, MAX_COLUMN)) {
				throw new EditException("cells would leave the sheet");
			}
		}
		for (int r = Math.max(firstRow, getFirstRow()); r <= Math.min(lastRow, getLastRow()); r++) {
			CellRow cr = getRow(r);
			if (cr == null) {
				continue;
			}
			for (int c = MAX_COLUMN; c >= firstCol; c--) {
				int from = c - count;
				cr.setCellAt(c, from >= firstCol ? cr.getCellAt(from) : null);
			}
		}
		shiftMerges(new CcDocumentRowRange(firstRow, firstCol, lastRow, MAX_COLUMN), 0, count);
	}

	/** Inserts empty cells in the block; the cells below it in its columns move down. */
	public void deleteBlock(int firstRow, int firstCol, int lastRow, int lastCol) throws EditException {
		int count = lastRow - firstRow + 1;
		int last = getLastRow();
		if (last + count > MAX_ROW && !isBlockClear(MAX_ROW - count + 1, firstCol, MAX_ROW, lastCol)) {
			throw new EditException("cells would leave the sheet");
		}
		for (int r = Math.min(MAX_ROW, last + count); r >= firstRow; r--) {
			for (int c = firstCol; c <= lastCol; c++) {
				putRaw(r, c, r - count >= firstRow ? peekCell(r - count, c) : null);
			}
		}
		shiftMerges(new CcDocumentRowRange(firstRow, firstCol, MAX_ROW, lastCol), count, 0);
	}

	/** Deletes rows firstRow to lastRow; the rows below move up. */
	public void shiftRowsUp(int firstRow, int lastRow) throws EditException {
		int count = lastRow - firstRow + 1;
		clearRange(firstRow, lastRow, true);
		shiftRows(firstRow, -count);
		dropMerges(new CcDocumentRowRange(firstRow, 0, lastRow, MAX_COLUMN));
		shiftMerges(new CcDocumentRowRange(lastRow + 1, 0, MAX_ROW, MAX_COLUMN), -count, 0);
		markLayoutChanged();
	}

	/** Deletes columns firstCol to lastCol; the columns right of them move left. */
	public void shiftColumnsLeft(int firstCol, int lastCol) throws EditException {
		int count = lastCol - firstCol + 1;
		for (int r = getFirstRow(); r <= getLastRow(); r++) {
			CellRow cr = getRow(r);
			if (cr == null) {
				continue;
			}
			for (int c = firstCol; c <= Math.min(lastCol, cr.getLastColumn()); c++) {
				NumericValue v = cr.getCellAt(c);
				if (v != null) {
					refreshFormulaCell(v);
				}
			}
			cr.shiftCells(firstCol, -count);
		}
		getColumnInfos().shiftColumns(firstCol, -count);
		dropMerges(new CcDocumentRowRange(0, firstCol, MAX_ROW, lastCol));
		shiftMerges(new CcDocumentRowRange(0, lastCol + 1, MAX_ROW, MAX_COLUMN), 0, -count);
		markLayoutChanged();
	}

	/** Deletes the cells of the block; the cells right of it in its rows move left. */
	public void shiftBlockRight(int firstRow, int firstCol, int lastRow, int lastCol) throws EditException {
		int count = lastCol - firstCol + 1;
		for (int r = Math.max(firstRow, getFirstRow()); r <= Math.min(lastRow, getLastRow()); r++) {
			CellRow cr = getRow(r);
			if (cr == null) {
				continue;
			}
			for (int c = firstCol; c <= Math.min(lastCol, cr.getLastColumn()); c++) {
				NumericValue v = cr.getCellAt(c);
				if (v != null) {
					refreshFormulaCell(v);
				}
			}
			int last = cr.getLastColumn();
			for (int c = firstCol; c <= last; c++) {
				int from = c + count;
				cr.setCellAt(c, from <= last ? cr.getCellAt(from) : null);
			}
		}
		dropMerges(new CcDocumentRowRange(firstRow, firstCol, lastRow, lastCol));
		shiftMerges(new CcDocumentRowRange(firstRow, lastCol + 1, lastRow, MAX_COLUMN), 0, -count);
	}

	/** Deletes the cells of the block; the cells below it in its columns move up. */
	public void shiftBlockDown(int firstRow, int firstCol, int lastRow, int lastCol) throws EditException {
		int count = lastRow - firstRow + 1;
		int last = getLastRow();
		for (int r = firstRow; r <= Math.min(lastRow, last); r++) {
			for (int c = firstCol; c <= lastCol; c++) {
				NumericValue v = peekCell(r, c);
				if (v != null) {
					refreshFormulaCell(v);
				}
			}
		}
		for (int r = firstRow; r <= last; r++) {
			for (int c = firstCol; c <= lastCol; c++) {
				putRaw(r, c, r + count <= last ? peekCell(r + count, c) : null);
			}
		}
		dropMerges(new CcDocumentRowRange(firstRow, firstCol, lastRow, lastCol));
		shiftMerges(new CcDocumentRowRange(lastRow + 1, firstCol, MAX_ROW, lastCol), -count, 0);
	}

	private boolean isBlockClear(int top, int left, int bottom, int right) {
		for (int r = Math.max(top, getFirstRow()); r <= Math.min(bottom, getLastRow()); r++) {
			if (!isRowClear(r, left, right)) {
				return false;
			}
		}
		return true;
	}

	/** Stores a cell as it is (the caller moves cells and keeps their formula links). */
	private void putRaw(int row, int col, NumericValue v) {
		if (v == null) {
			CellRow cr = getRow(row);
			if (cr != null) {
				cr.setCellAt(col, null);
			}
		} else {
			fillCellFormat(row).setCellAt(col, v);
		}
	}

	/**
	 * Moves the merged regions inside area by rows and columns. Whole rows (columns) inserted
	 * inside a region make it grow.
	 */
	private void shiftMerges(CcDocumentRowRange area, int rows, int cols) {
		CcDocumentRowRange[] all = merges.toArray();
		for (int i = 0; i < all.length; i++) {
			CcDocumentRowRange m = all[i];
			if (area.contains(m)) {
				m.set(m.getTop() + rows, m.getLeft() + cols, m.getBottom() + rows, m.getRight() + cols);
			} else if (rows > 0 && area.isEntireRows() && m.containsRow(area.getTop())) {
				m.insertRows(area.getTop(), rows);
			} else if (cols > 0 && area.isEntireColumns() && m.containsColumn(area.getLeft())) {
				m.insertColumns(area.getLeft(), cols);
			}
		}
	}

	/**
	 * Removes the merged regions the deleted cells of area meet. Whole rows (columns) deleted
	 * from a region that reaches beyond them make it shrink; one cell left is no region.
	 */
	private void dropMerges(CcDocumentRowRange area) {
		CcDocumentRowRange[] hit = merges.intersecting(area);
		for (int i = 0; i < hit.length; i++) {
			CcDocumentRowRange m = hit[i];
			if (!area.contains(m) && area.isEntireRows() && !area.isEntireColumns()) {
				m.deleteRows(area.getTop(), area.getRowCount());
			} else if (!area.contains(m) && area.isEntireColumns() && !area.isEntireRows()) {
				m.deleteColumns(area.getLeft(), area.getColumnCount());
			} else {
				merges.remove(m);
				continue;
			}
			if (m.isSingleCell()) {
				merges.remove(m);
			}
		}
	}

	/** Small view of the column styles by column index. */
	public final class ColumnStyles {

		/** The style index of column col. */
		public short getFormat(int col) {
			return getColumnInfos().getStyleIndex(col);
		}

		public ColumnFormat getColumn(int col) {
			return getColumnInfos().get(col);
		}
	}

	/**
	 * Parses typed input into a value and the number format it implies (the status: 0 for none, a
	 * built-in format index otherwise; 9 and 10 are the percent formats).
	 */
	public final class InputParser {

		private final ParseResult result = new ParseResult();

		/** For percent input the value is the number as typed (50 for "50%"): callers scale it. */
		public void parse(Object formatTable, char[] text) throws NumberFormatException {
			String s = new String(text);
			ValueParser.parse(formatTable, result, s, book.getSettings().isDate1904());
			if (result.format == 9 || result.format == 10) {
				int p = s.lastIndexOf('%');
				ParseResult raw = new ParseResult();
				ValueParser.parse(formatTable, raw, s.substring(0, p) + s.substring(p + 1),
						book.getSettings().isDate1904());
				result.value = raw.value;
			}
		}

		public double getValue() {
			return result.value;
		}

		public short getStatus() {
			return (short) result.format;
		}
	}

	public InputParser getInputParser() {
		return inputParser;
	}

	/**
	 * Keeps the shapes of the sheet in step with its cells: shapes are placed by their cell
	 * anchors, so moving or removing cells moves or removes the shapes anchored there.
	 */
	public final class ShapeManager {

		/** Adds a shape on top of the others. */
		public void add(DrawingShape shape) {
			shapes.add(shape);
		}

		/** The group holding a shape, or null for a top-level shape. */
		public GroupShape getParent(DrawingShape shape) {
			return shape.getParent();
		}

		/** Removes the top-level shapes anchored wholly inside range; they are added to removed. */
		public void removeShapes(CcDocumentRowRange range, List removed, IShapeList list) {
			IShapeList from = list == null ? shapes : list;
			List gone = new ArrayList();
			for (int i = 0; i < from.size(); i++) {
				DrawingShape s = from.getShape(i);
				ShapeAnchor a = anchorOf(s);
				if (a != null && s.getParent() == null
					&& range.contains(a.getTopRow(), a.getLeftColumn())
					&& range.contains(a.getBottomRow(), a.getRightColumn())) {
					gone.add(s);
				}
			}
			for (int i = 0; i < gone.size(); i++) {
				from.removeShape((DrawingShape) gone.get(i));
				if (removed != null) {
					removed.add(gone.get(i));
				}
			}
		}

		/** Moves the shapes whose top-left cell lies in range by rows and cols. */
		public void moveShapes(CcDocumentRowRange range, int rows, int cols) {
			for (int i = 0; i < shapes.size(); i++) {
				DrawingShape s = shapes.getShape(i);
				ShapeAnchor a = anchorOf(s);
				if (a == null || s.getParent() != null || !range.contains(a.getTopRow(), a.getLeftColumn())) {
					continue;
				}
				ShapeAnchor moved = new ShapeAnchor(
					Math.max(0, a.getTopRow() + rows), a.getTopOffset(),
					Math.max(0, a.getLeftColumn() + cols), a.getLeftOffset(),
					Math.max(0, a.getBottomRow() + rows), a.getBottomOffset(),
					Math.max(0, a.getRightColumn() + cols), a.getRightOffset());
				((CoordinateConverter) s.getAnchor()).setAnchor(new CoordinateConverter(SheetBase.this, moved));
			}
		}

		private ShapeAnchor anchorOf(DrawingShape s) {
			Object anchor = s.getAnchor();
			if (anchor instanceof CoordinateConverter) {
				return ((CoordinateConverter) anchor).getAnchor();
			}
			return null;
		}
	}

	// ---- formula cells and search (supplied by the application's sheet)

	/** Registers the references of a formula cell with the book's formula editor. */
	public abstract void updateCell(com.tf.calc.doc.CalcCell cell, boolean undoable) throws EditException;

	/** Whether the cell's text matches the search key (see SheetDocument). */
	protected abstract boolean matchCellText(int row, int col, byte valueType, boolean whole,
		boolean matchCase, String key);

	/** Registers a formula cell copied or read into the sheet. */
	public void addFormulaCell(com.tf.calc.doc.CalcCell cell, boolean undoable) throws EditException {
		updateCell(cell, undoable);
	}

	/**
	 * Moves the cursor to the next cell (forward in rows, or backward) after the active cell that
	 * matches key, searching the selected range when it is more than one cell, else the used area,
	 * and wrapping once. Returns whether a cell was found.
	 */
	public boolean findNext(boolean forward, byte valueType, boolean whole, boolean matchCase,
			String key, int startRow, int startCol) {
		RangeList sel = getSelection();
		CcDocumentRowRange area = sel.getRangeCount() == 1 && !sel.getRange(0).isSingleCell()
			? sel.getRange(0)
			: new CcDocumentRowRange(Math.max(0, getFirstRow()), 0, Math.max(0, getLastRow()),
				Math.max(0, getLastColumn()));
		int width = area.getRight() - area.getLeft() + 1;
		long count = (long) width * (area.getBottom() - area.getTop() + 1);
		int row = sel.getActiveRow();
		int col = sel.getActiveColumn();
		long pos = area.contains(row, col)
			? (long) (row - area.getTop()) * width + (col - area.getLeft())
			: (forward ? -1 : count);
		for (long n = 0; n < count; n++) {
			pos = forward ? pos + 1 : pos - 1;
			if (pos >= count) {
				pos = 0;
			} else if (pos < 0) {
				pos = count - 1;
			}
			int r = area.getTop() + (int) (pos / width);
			int c = area.getLeft() + (int) (pos % width);
			if (matchCellText(r, c, valueType, whole, matchCase, key)) {
				if (sel.getRangeCount() == 1 && sel.getRange(0).isSingleCell()) {
					sel.setRanges(new CcDocumentRowRange[] { new CcDocumentRowRange(r, c, r, c) });
				}
				sel.setActiveCell(r, c);
				firePropertyChange("selection", null, sel);
				return true;
			}
		}
		return false;
	}

	/** Applies typed input to the selection (see SheetDocument.applyFormulaInput). */
	public abstract void applyFormulaInput(RangeList v, String s, boolean undoable, boolean fillAll,
		boolean asArray) throws com.tf.calc.formula.parser.ParseError, EditException;

	/** Replaces every match of search (see SheetDocument.replaceAllMatches). */
	public abstract int replaceAllMatches(boolean whole, boolean matchCase, String search,
		String replacement, boolean undoable) throws com.tf.calc.formula.parser.ParseError, EditException;

	/**
	 * Applies input typed into the cell editor: useEmpty writes it into every cell of the active
	 * range, matrix enters it as one array formula over the range.
	 */
	public void setFormula(RangeList v, String s, boolean autoSum, boolean useEmpty, boolean matrix)
			throws com.tf.calc.formula.parser.ParseError, EditException {
		applyFormulaInput(v, s, true, useEmpty, matrix);
	}

	/** Replaces every match and returns how many replacements were made. */
	public int replaceAll(boolean matchCase, boolean whole, String search, String replacement,
			boolean undoable) throws com.tf.calc.formula.parser.ParseError, EditException {
		return replaceAllMatches(whole, matchCase, search, replacement, undoable);
	}

	/** Registers the references of a formula cell again; a failure leaves it unregistered. */
	public void refreshCell(com.tf.calc.doc.CalcCell cell) {
		try {
			updateCell(cell, false);
		} catch (EditException e) {
			// the cell keeps its value; its references are not tracked
		}
	}

	/** The row at index, created when it is not stored. */
	public CellRow getOrCreateRow(int row) {
		return getSheet(row);
	}

	public IShapeList getDrawingModel() {
		return shapes;
	}

	public IShapeList getObjects() {
		return shapes;
	}

	/** The book's formula editor, which keeps the references between cells. */
	public com.tf.calc.edit.FormulaRefUpdater getFormulaRefUpdater() {
		return book.getReferenceUpdater();
	}

	public com.tf.calc.edit.FormulaRefUpdater getRecalculator() {
		return book.getReferenceUpdater();
	}

	/** Recalculates the formula cells of the selection and the cells depending on them. */
	public void recalculate() {
		com.tf.calc.edit.FormulaRefUpdater updater = getFormulaRefUpdater();
		updater.recalculate(updater.getCellsForRange(new CellRange(getSheetIndex(), getSelection().getRanges())));
	}

	/**
	 * Whether a formula cell of the selection refers to itself, directly or through a loop of
	 * references marked circular.
	 */
	public boolean hasCircularReference() {
		RangeList sel = getSelection();
		int sheet = getSheetIndex();
		CellRange area = new CellRange(sheet, sel.getRanges());
		com.tf.calc.edit.CellChange[] linked = getFormulaRefUpdater().getCellsForRange(area);
		for (int i = 0; linked != null && i < linked.length; i++) {
			if (linked[i] != null && linked[i].isExcluded() && linked[i].getOwner() instanceof FormulaCell) {
				return true;
			}
		}
		for (int k = 0; k < sel.size(); k++) {
			CcDocumentRowRange r = sel.get(k);
			int lastRow = Math.min(r.getLastRow(), getLastRow());
			int lastCol = Math.min(r.getLastColumn(), getLastColumn());
			for (int row = Math.max(r.getFirstRow(), getFirstRow()); row <= lastRow; row++) {
				for (int col = r.getFirstColumn(); col <= lastCol; col++) {
					NumericValue v = getCell(row, col);
					byte[] f = v instanceof FormulaCell ? ((FormulaCell) v).getFormula() : null;
					if (f == null) {
						continue;
					}
					CellRange[] refs = book.getFormulaEngine().getReferences(f, sheet);
					for (int j = 0; refs != null && j < refs.length; j++) {
						if (refs[j] != null && refs[j].getSheetIndex() == sheet && refs[j].contains(row, col)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public com.tf.calc.edit.FormulaRefUpdater getUpdater() {
		return book.getReferenceUpdater();
	}

	/** A chart placed on this sheet: its series references are registered with the formula index. */
	public void addChart(com.tf.chartview.Chart chart) {
		if (chart instanceof com.tf.calc.chart.SeriesFormulaChart) {
			getFormulaRefUpdater().registerChart(getSheetIndex(), (com.tf.calc.chart.SeriesFormulaChart) chart);
		}
	}

	/** A chart leaves this sheet (or is about to change): its references leave the formula index. */
	public void removeChart(com.tf.chartview.Chart chart) {
		if (chart instanceof com.tf.calc.chart.SeriesFormulaChart) {
			getFormulaRefUpdater().removeChart(getSheetIndex(), (com.tf.calc.chart.SeriesFormulaChart) chart);
		}
	}

	// ---- scroll position

	private final Scroller rowScroller = new Scroller(true);
	private final Scroller columnScroller = new Scroller(false);

	public Scroller getRowScroller() {
		return rowScroller;
	}

	public Scroller getColumnScroller() {
		return columnScroller;
	}

	/** The scroll position of the sheet along rows or columns. */
	public final class Scroller {

		private final boolean rows;

		Scroller(boolean rows) {
			this.rows = rows;
		}

		public int getPosition() {
			return rows ? getScrollRow() : getScrollCol();
		}

		/** Scrolls so that index is the first visible row or column when it lies before it. */
		public void setPosition(int index) {
			if (rows) {
				if (index < getScrollRow()) {
					setTopRow(index);
				}
			} else if (index < getScrollCol()) {
				setScrollColumn(index);
			}
		}
	}

	/** The context comments are collected in: the sheet itself. */
	public SheetBase getSheetContext() {
		return this;
	}

	// ---- direct format changes on the selection

	private interface StyleChange {
		void apply(CcFormatCellFormat style);
	}

	/** Gives every cell of the selection a copy of its style changed by change. */
	private void changeSelectionStyles(StyleChange change) {
		RangeList sel = getSelection();
		for (int i = 0; i < sel.getRangeCount(); i++) {
			CcDocumentRowRange r = sel.getRange(i);
			int bottom = Math.min(r.getBottom(), Math.max(getLastRow(), r.getTop()));
			int right = Math.min(r.getRight(), Math.max(getLastColumn(), r.getLeft()));
			for (int row = r.getTop(); row <= bottom; row++) {
				for (int col = r.getLeft(); col <= right; col++) {
					CcFormatCellFormat f = (CcFormatCellFormat) getCellStyle(row, col).clone();
					change.apply(f);
					setStyle(row, col, (short) book.getStyleTable().register(f));
				}
			}
		}
		firePropertyChange("cellData", null, null);
	}

	private void changeSelectionFonts(final StyleChangeFont change) {
		changeSelectionStyles(new StyleChange() {
			public void apply(CcFormatCellFormat style) {
				CellFormat font = (CellFormat) getFont(style).clone();
				change.apply(font);
				style.setFontIndex(book.getFonts().register(font));
			}
		});
	}

	private interface StyleChangeFont {
		void apply(CellFormat font);
	}

	public void applyFontName(final String name) {
		changeSelectionFonts(new StyleChangeFont() {
			public void apply(CellFormat font) {
				font.setName(name);
			}
		});
	}

	public void applyFontColor(final byte color) {
		changeSelectionFonts(new StyleChangeFont() {
			public void apply(CellFormat font) {
				font.setColor(color);
			}
		});
	}

	public void applyStrike(final boolean strike) {
		changeSelectionFonts(new StyleChangeFont() {
			public void apply(CellFormat font) {
				font.setStrikeout(strike);
			}
		});
	}

	public void applyUnderline(final byte underline) {
		changeSelectionFonts(new StyleChangeFont() {
			public void apply(CellFormat font) {
				font.setUnderline(underline);
			}
		});
	}

	public void increaseDecimal() {
		stepDecimals(1);
	}

	public void decreaseDecimal() {
		stepDecimals(-1);
	}

	/** Adds or removes one decimal place in the number formats of the selection. */
	private void stepDecimals(final int step) {
		changeSelectionStyles(new StyleChange() {
			public void apply(CcFormatCellFormat style) {
				Object f = book.getFormatTable().get(style.getFormatIndex());
				String code = f instanceof FormatType ? ((FormatType) f).toPattern(true) : "General";
				String next = stepPattern(code, step);
				if (!next.equals(code)) {
					style.setFormatIndex(book.getFormatTable().addFormat(next));
				}
			}
		});
	}

	/** The number format code with one decimal place more or less. */
	static String stepPattern(String code, int step) {
		if (code == null || code.length() == 0 || code.equalsIgnoreCase("General")) {
			return step > 0 ? "0.0" : "0";
		}
		int dot = code.indexOf('.');
		if (step > 0) {
			if (dot >= 0) {
				return code.substring(0, dot + 1) + "0" + code.substring(dot + 1);
			}
			int last = code.lastIndexOf('0');
			if (last < 0) {
				return code;
			}
			return code.substring(0, last + 1) + ".0" + code.substring(last + 1);
		}
		if (dot < 0) {
			return code;
		}
		int end = dot + 1;
		while (end < code.length() && code.charAt(end) == '0') {
			end++;
		}
		if (end - dot - 1 <= 1) {
			return code.substring(0, dot) + code.substring(end);
		}
		return code.substring(0, dot + 1) + code.substring(dot + 2);
	}

	/** A comment of the sheet at a cell, or null. */
	public CommentRecord getComment(int row, int col) {
		return comments.getComment(row, col);
	}

	// ---- paste of cells
	//
	// The paste of copied cells (com.tf.calc.edit.RangePasteAction and its subclasses) works on
	// the sheet through these members: typed values with a style, styles by index, the row headers
	// as a list, the merged regions as flagged ranges (ActiveSheet.getRangeFlags) and the shapes
	// over the pasted block.

	private final ObjectTracker objectTracker = new ObjectTracker();
	private final ShapeEvents shapeEvents = new ShapeEvents();
	private final RowHeaders rowHeaders = new RowHeaders();
	private com.tf.ccdoc.PasteEntry pasteInfo;

	/** Sets the style (XF) index of a cell. */
	public void setCellStyle(int row, int col, short style) {
		setStyle(row, col, style);
	}

	/** Sets the style of a cell; the format is taken into the book's format list. */
	public void setCellStyle(int row, int col, CcFormatCellFormat format) {
		setStyle(row, col, (short) getBook().getFormats().register(format));
	}

	/** Sets the style (XF) index of a cell. */
	public void setCellFormat(int row, int col, short style) {
		setStyle(row, col, style);
	}

	/** The format of the book at a style index. */
	public CcFormatCellFormat getStyle(int styleIndex) {
		return getStyleAt(styleIndex);
	}

	/** The stored cell at row, col, or null. */
	public NumericValue findCell(int row, int col) {
		return peekCell(row, col);
	}

	/** Clears the cells of the ranges with their formats. */
	public void resetRange(RangeList v) {
		CcDocumentRowRange[] ranges = v.getRanges();
		for (int i = 0; ranges != null && i < ranges.length; i++) {
			resetRange(ranges[i], false);
		}
	}

	/**
	 * Removes the cells of a range formula (an array or a table) from the sheet; the cells keep
	 * their styles.
	 */
	public void removeFormulaRange(CcDocumentRowRange r) {
		removeCells(r, false);
	}

	/**
	 * Whether a paste into target can go ahead without asking: false when a cell of target outside
	 * the part the paste takes over from the source (overlap, may be null) holds data.
	 */
	public boolean checkConditionalFormats(CcDocumentRowRange target, CcDocumentRowRange overlap) {
		int bottom = Math.min(target.getLastRow(), getLastRow());
		for (int row = Math.max(target.getFirstRow(), getFirstRow()); row <= bottom; row++) {
			CellRow cr = getRow(row);
			if (cr == null) {
				continue;
			}
			for (int col = target.getFirstColumn(); col <= target.getLastColumn(); col++) {
				if (overlap != null && overlap.contains(row, col)) {
					continue;
				}
				NumericValue v = cr.getCellAt(col);
				if (v != null && !v.isEmpty() && !v.isBlank()) {
					return false;
				}
			}
		}
		return true;
	}

	private final Position position = new Position();

	/** The shared one-cell position of the sheet that text pastes enter cells at. */
	public Position getPosition() {
		return position;
	}

	/** A one-cell selection that is moved from cell to cell. */
	public static final class Position extends RangeList {

		/** Moves the position to the cell at column, row. */
		public void set(int column, int row) {
			set(new CcDocumentRowRange(row, column, row, column));
		}
	}

	/** The width of columns without a format of their own. */
	public short getDefaultColumnWidth() {
		return getColumnInfos().getDefaultWidth();
	}

	/** Gives the sheet its style: the default style of rows and columns without one. */
	public void setSheetFormat(short style) {
		setDefaultStyle(style);
		getColumnInfos().setDefaultStyle(style);
	}

	/** The stored row, or null. */
	public CellRow getCellRow(int row) {
		return getRow(row);
	}

	/** The row, created when it is not stored. */
	public CellRow createCellRow(int row) {
		return getOrCreateRow(row);
	}

	/** The first stored row, or -1. */
	public int getFirstCellRow() {
		return getFirstCellRowIn(getFirstRow(), getLastRow());
	}

	/** The last stored row, or -1. */
	public int getLastCellRow() {
		return getLastCellRowIn(getFirstRow(), getLastRow());
	}

	/** The first stored row from first to last, or -1. */
	public int getFirstCellRowIn(int first, int last) {
		for (int r = Math.max(first, getFirstRow()); r <= Math.min(last, getLastRow()); r++) {
			if (getRow(r) != null) {
				return r;
			}
		}
		return -1;
	}

	/** The last stored row from first to last, or -1. */
	public int getLastCellRowIn(int first, int last) {
		for (int r = Math.min(last, getLastRow()); r >= Math.max(first, getFirstRow()); r--) {
			if (getRow(r) != null) {
				return r;
			}
		}
		return -1;
	}

	/** The row headers (height, style, options) as a list by row index. */
	public com.tf.ccdoc.RowInfoList getRowInfos() {
		return rowHeaders;
	}

	/**
	 * Gets the sheet ready for the formats of a paste: the paste recorded before is dropped and
	 * the column formats table is in place.
	 */
	public void prepareFormats() {
		pasteInfo = null;
		if (getColumnInfos() == null) {
			setColumnInfos(new com.tf.ccdoc.ColumnInfoList());
		}
	}

	/** Records the paste being done into the sheet (the copied cells and where they go). */
	public void setPasteInfo(com.tf.ccdoc.PasteEntry entry) {
		pasteInfo = entry;
	}

	/** The paste last done into the sheet, or null. */
	public com.tf.ccdoc.PasteEntry getPasteInfo() {
		return pasteInfo;
	}

	/** The shapes of the sheet as the pastes and moves of cell blocks see them. */
	public ObjectTracker getObjectTracker() {
		return objectTracker;
	}

	public ObjectTracker getObjectManager() {
		return objectTracker;
	}

	/** Tells the listeners of the sheet that its shapes changed. */
	public ShapeEvents getShapeListeners() {
		return shapeEvents;
	}

	/** Notice of shape changes: a "shapes" property change of the sheet. */
	public final class ShapeEvents {

		public void fireChanged(ActiveSheet sheet) {
			firePropertyChange("shapes", null, sheet);
		}

		public void sheetChanged(ActiveSheet sheet) {
			fireChanged(sheet);
		}
	}

	/**
	 * The shapes over cell blocks that are pasted or moved. record keeps the top-level shapes
	 * whose top-left cell lies in a block (and not in the part left out), for the undo of the
	 * paste; the others tell the views that the shapes over a block changed.
	 */
	public final class ObjectTracker {

		private final List recorded = new ArrayList();

		public void record(CcDocumentRowRange area, CcDocumentRowRange except, IShapeList list) {
			recorded.clear();
			IShapeList from = list == null ? shapes : list;
			if (from == null || area == null) {
				return;
			}
			for (int i = 0; i < from.size(); i++) {
				DrawingShape s = from.getShape(i);
				Object anchor = s.getAnchor();
				if (s.getParent() != null || !(anchor instanceof CoordinateConverter)) {
					continue;
				}
				ShapeAnchor a = ((CoordinateConverter) anchor).getAnchor();
				if (a != null && area.contains(a.getTopRow(), a.getLeftColumn())
						&& (except == null || !except.contains(a.getTopRow(), a.getLeftColumn()))) {
					recorded.add(s);
				}
			}
		}

		/** The shapes found by the last record or relocate. */
		public List getRecorded() {
			return new ArrayList(recorded);
		}

		/** The cells of the ranges changed: the shapes over them are drawn again. */
		public void invalidate(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
			firePropertyChange("shapes", null, ranges);
		}

		/** The cells under the drawing moved (a cut): its shapes are laid out again. */
		public void layout(Object selectionModel, IShapeList drawing) {
			firePropertyChange("shapes", null, drawing);
		}

		/** Cells move from one block to another: the shapes over the first block are recorded. */
		public void relocate(CcDocumentRowRange from, CcDocumentRowRange to, IShapeList drawing) {
			record(from, null, drawing);
			firePropertyChange("shapes", from, to);
		}
	}

	/** The row headers of the sheet as a row info list: entries are the headers of stored rows. */
	private final class RowHeaders extends com.tf.ccdoc.RowInfoList {

		public com.tf.ccdoc.RowInfo get(int row) {
			CellRow r = row < 0 || row > MAX_ROW ? null : getRow(row);
			return r == null ? null : r.getHeader();
		}

		/** Copies the entry into the row's header (the row is created); null resets the header. */
		public void set(int row, com.tf.ccdoc.RowInfo info) {
			if (info == null) {
				CellRow r = getRow(row);
				if (r != null) {
					r.getHeader().copyFrom(new com.tf.ccdoc.RowInfo(row, row, getDefaultRowHeight(), (short) 0));
				}
				return;
			}
			getOrCreateRow(row).getHeader().copyFrom(info);
		}

		public short getDefaultSize() {
			return getDefaultRowHeight();
		}

		public short getDefaultHeight() {
			return getDefaultRowHeight();
		}

		public void setDefaultSize(short size) {
			setDefaultRowHeight(size);
		}

		public int size() {
			int n = 0;
			for (int r = getFirstRow(); r >= 0 && r <= getLastRow(); r++) {
				if (getRow(r) != null) {
					n++;
				}
			}
			return n;
		}
	}
}
