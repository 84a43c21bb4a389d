package com.tf.calcedit.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellClipboard;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RowFormat;
import com.tf.xcom.ccutil.NumericValue;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A copy of the cells of one range of a sheet: values with their styles, the row formats and the
 * column formats, taken when the content is made. Executed, it writes the cells back at the top
 * left of the request's first range (or at their own range).
 */
public abstract class ClipboardContent implements CellClipboard, EditCommand {

	protected final ActiveSheet sheet;

	protected final CcDocumentRowRange range;

	private final NumericValue[][] values;

	private final RowFormat[] rowFormats;

	private final ColumnFormat[] columnFormats;

	/** Merged regions of the sheet that the range cuts, or null when it cuts none. */
	private final CcDocumentRowRange[] cutRegions;

	/** Array formula ranges inside the range, or null when there are none. */
	private CcDocumentRowRange[] arrayRanges;

	/** Parallel to arrayRanges: each array's top-left cell, carrying the array's body formula. */
	private NumericValue[] arrayValues;

	protected ClipboardContent(ActiveSheet sheet, CcDocumentRowRange range) {
		this.sheet = sheet;
		this.range = (CcDocumentRowRange) range.clone();
		int r1 = Math.max(0, range.getFirstRow());
		int r2 = Math.min(ActiveSheet.MAX_ROW, range.getLastRow());
		int c1 = Math.max(0, range.getFirstColumn());
		int c2 = Math.min(ActiveSheet.MAX_COLUMN, range.getLastColumn());
		// rows past the stored ones hold nothing to keep
		int lastStored = Math.min(r2, sheet.getLastRow());
		int rows = Math.max(0, lastStored - r1 + 1);
		values = new NumericValue[rows][];
		rowFormats = new RowFormat[rows];
		for (int i = 0; i < rows; i++) {
			CellRow cr = sheet.getRow(r1 + i);
			if (cr == null) {
				continue;
			}
			RowFormat rf = cr.getRowFormat();
			rowFormats[i] = rf == null ? null : (RowFormat) rf.clone();
			values[i] = new NumericValue[c2 - c1 + 1];
			for (int j = c1; j <= c2; j++) {
				NumericValue v = cr.getCellAt(j);
				values[i][j - c1] = v == null ? null : (NumericValue) v.clone();
			}
		}
		CcDocumentRowRange[] merged = sheet.getMergedCells() == null ? null
				: sheet.getMergedCells().getIntersecting(this.range);
		java.util.List cut = new java.util.ArrayList();
		for (int k = 0; merged != null && k < merged.length; k++) {
			if (!this.range.contains(merged[k])) {
				cut.add(merged[k].clone());
			}
		}
		cutRegions = cut.isEmpty() ? null : (CcDocumentRowRange[]) cut.toArray(new CcDocumentRowRange[cut.size()]);
		columnFormats = new ColumnFormat[c2 - c1 + 1];
		for (int j = c1; j <= c2; j++) {
			ColumnFormat cf = sheet.getColumnFormat(j);
			columnFormats[j - c1] = cf == null ? null : (ColumnFormat) cf.clone();
		}
		copyArrays();
	}

	/** Keeps the array formulas lying wholly inside the range, with their body formulas. */
	private void copyArrays() {
		if (!(sheet instanceof com.tf.calc.doc.SheetDocument)) {
			return;
		}
		com.tf.calc.doc.RangeFormulaList rfl = ((com.tf.calc.doc.SheetDocument) sheet).getFormulaRanges()
				.takeWithin(new RangeList((CcDocumentRowRange) range.clone()));
		if (rfl == null || rfl.size() == 0) {
			return;
		}
		java.util.List rs = new java.util.ArrayList(), vs = new java.util.ArrayList();
		for (int i = 0; i < rfl.size(); i++) {
			com.tf.calc.doc.RangeFormula rf = rfl.get(i);
			CcDocumentRowRange r = rf.getRange();
			CellRow cr = sheet.getRow(r.getFirstRow());
			NumericValue v = cr == null ? null : cr.getCellAt(r.getFirstColumn());
			if (!(v instanceof com.tf.ccdoc.FormulaCell) || rf.getFormula() == null) {
				continue;
			}
			com.tf.ccdoc.FormulaCell anchor = (com.tf.ccdoc.FormulaCell) v.clone();
			anchor.setFormula(rf.getFormula().clone());
			rs.add(r.clone());
			vs.add(anchor);
		}
		if (!rs.isEmpty()) {
			arrayRanges = (CcDocumentRowRange[]) rs.toArray(new CcDocumentRowRange[rs.size()]);
			arrayValues = (NumericValue[]) vs.toArray(new NumericValue[vs.size()]);
		}
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public CcDocumentRowRange getRange() {
		return range;
	}

	/** The copied range of the source sheet. */
	public CcDocumentRowRange getSourceRange() {
		return range;
	}

	/** The copied ranges of the source sheet (the one range of this content). */
	public CcDocumentRowRange[] getSourceRanges() {
		return new CcDocumentRowRange[] {(CcDocumentRowRange) range.clone()};
	}

	/**
	 * The parts of the source whose cells a paste leaves out: the merged regions that the copied
	 * range cuts (null when there are none).
	 */
	public CcDocumentRowRange[] getExcludedRanges() {
		return cutRegions == null ? null : CcDocumentRowRange.copyOf(cutRegions);
	}

	/**
	 * The rows of the source that are being edited (moved) while the content is pasted, which a
	 * repeated paste takes apart from the rows around them; null when there are none, as for a
	 * plain copy.
	 */
	public com.tf.xcom.ccutil.RowBlock getEditingRows() {
		return null;
	}

	public CcDocumentRowRange getDestination() {
		return range;
	}

	public int getOriginRow() {
		return range.getFirstRow();
	}

	public int getOriginColumn() {
		return range.getFirstColumn();
	}

	public int toRelativeRow(int row) {
		return row - range.getFirstRow();
	}

	public int toRelativeColumn(int col) {
		return col - range.getFirstColumn();
	}

	public int getRowCount() {
		return range.getRowCount();
	}

	public int getColumnCount() {
		return range.getColumnCount();
	}

	/**
	 * Takes the formulas of the kept formula cells again from the sheet: a move rewrites the
	 * references of the cells it moves before they are written at the target.
	 */
	public void refreshFormulas() {
		int r1 = Math.max(0, range.getFirstRow()), c1 = Math.max(0, range.getFirstColumn());
		for (int i = 0; i < values.length; i++) {
			CellRow cr = sheet.getRow(r1 + i);
			for (int j = 0; cr != null && values[i] != null && j < values[i].length; j++) {
				NumericValue v = cr.getCellAt(c1 + j);
				if (values[i][j] instanceof com.tf.ccdoc.FormulaCell && v instanceof com.tf.ccdoc.FormulaCell) {
					values[i][j] = (NumericValue) v.clone();
				}
			}
		}
	}

	/** The kept value at the sheet position, or null. */
	public NumericValue getValue(int row, int col) {
		int i = toRelativeRow(row), j = toRelativeColumn(col);
		if (i < 0 || i >= values.length || values[i] == null || j < 0 || j >= values[i].length) {
			return null;
		}
		return values[i][j];
	}

	/** The format of the i-th row of the range, or null when the row was not stored. */
	public RowFormat getRowFormat(int i) {
		return i >= 0 && i < rowFormats.length ? rowFormats[i] : null;
	}

	/** The format of the j-th column of the range, or null when the column has none. */
	public ColumnFormat getColumnFormat(int j) {
		return j >= 0 && j < columnFormats.length ? columnFormats[j] : null;
	}

	/** The style of the copied sheet's cells that have no format of their own. */
	public short getBaseStyle() {
		return sheet.getDefaultStyle();
	}

	public int getMergedRangeCount() {
		return 0;
	}

	public NumericValue[] getFloatObjects() {
		return null;
	}

	/** The array formula ranges inside the copied range (sheet positions), or null. */
	public CcDocumentRowRange[] getArrayRanges() {
		return arrayRanges == null ? null : CcDocumentRowRange.copyOf(arrayRanges);
	}

	/** Parallel to getArrayRanges: the top-left cell of each array, holding its body formula. */
	public NumericValue[] getArrayValues() {
		return arrayValues;
	}

	/** Writes the kept cells back, at the request's first range or at their own place. */
	public void execute(EditRequest request) {
		ActiveSheet target = sheet;
		int row = range.getFirstRow(), col = range.getFirstColumn();
		if (request != null) {
			Object s = request.get("sheet");
			if (s instanceof ActiveSheet) {
				target = (ActiveSheet) s;
			}
			Object r = request.get("ranges");
			if (r instanceof CcDocumentRowRange[] && ((CcDocumentRowRange[]) r).length > 0) {
				row = ((CcDocumentRowRange[]) r)[0].getFirstRow();
				col = ((CcDocumentRowRange[]) r)[0].getFirstColumn();
			}
		}
		int rows = Math.min(getRowCount(), ActiveSheet.MAX_ROW - row + 1);
		for (int i = 0; i < rows; i++) {
			NumericValue[] line = i < values.length ? values[i] : null;
			CellRow cr = target.getRow(row + i);
			if (cr == null) {
				if (line == null) {
					continue;
				}
				if (target instanceof com.tf.calcedit.doc.SheetBase) {
					cr = ((com.tf.calcedit.doc.SheetBase) target).getSheet(row + i);
				}
				if (cr == null) {
					continue;
				}
			}
			for (int j = 0; j < getColumnCount() && col + j <= ActiveSheet.MAX_COLUMN; j++) {
				NumericValue v = line == null ? null : line[j];
				cr.setCell(col + j, v == null ? null : (NumericValue) v.clone());
			}
		}
		target.setSelection(new RangeList(new CcDocumentRowRange(row, col,
				row + getRowCount() - 1, col + getColumnCount() - 1)));
	}

	public AbstractUndoableEdit getUndoableEdit() {
		return null;
	}
}
