package com.tf.calc.undo;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.NumericValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The formula cells of a book that an edit of some ranges may change: the cells inside the ranges
 * and every formula cell whose references reach into them. capture takes copies of them before
 * the edit, cloneSnapshots copies of them after it; restore (restoreAfter) puts the copies from
 * before (after) back into their sheets and apply registers their references again, which
 * recalculates them.
 */
public class MultiEditUndo {

	private final CalcDocument book;

	private SheetSnapshot[] snapshots = new SheetSnapshot[0];

	private RangeList ranges;

	public MultiEditUndo(CalcDocument book) {
		this.book = book;
	}

	/** Takes copies of the formula cells that an edit of the ranges may change. */
	public void capture(RangeList ranges) {
		this.ranges = ranges == null ? null : (RangeList) ranges.clone();
		List list = new ArrayList();
		if (this.ranges != null && book != null) {
			int sheetCount = book.getSheetCount();
			for (int s = 0; s < sheetCount; s++) {
				ActiveSheet as = book.getSheet(s);
				if (!(as instanceof SheetDocument)) {
					continue;
				}
				SheetDocument sheet = (SheetDocument) as;
				int rows = sheet.getLastRowIndex();
				int cols = sheet.getLastColumnIndex();
				for (int r = 0; r <= rows; r++) {
					for (int c = 0; c <= cols; c++) {
						if (!sheet.hasCell(r, c)) {
							continue;
						}
						NumericValue v = sheet.getCell(r, c);
						if (!(v instanceof CalcCell)) {
							continue;
						}
						CalcCell cell = (CalcCell) v;
						cell.setSheetIndex(s);
						cell.setRow(r);
						cell.setColumn(c);
						if (isAffected(sheet, cell)) {
							list.add(new SheetSnapshot(cell));
						}
					}
				}
			}
		}
		snapshots = (SheetSnapshot[]) list.toArray(new SheetSnapshot[list.size()]);
	}

	public void captureRangeList(RangeList ranges) {
		capture(ranges);
	}

	/** Takes copies of the captured cells as they are now (after the edit). */
	public void cloneSnapshots() {
		for (int i = 0; i < snapshots.length; i++) {
			SheetSnapshot s = snapshots[i];
			SheetDocument sheet = sheetAt(s.getSheetIndex());
			NumericValue v = sheet != null && sheet.hasCell(s.getRow(), s.getColumn())
					? sheet.getCell(s.getRow(), s.getColumn()) : null;
			s.setAfter(v instanceof CalcCell ? (CalcCell) v : null);
		}
	}

	public SheetSnapshot[] getSnapshots() {
		return snapshots;
	}

	public RangeList getRanges() {
		return ranges;
	}

	/** Puts copies of the cells from before the edit back into their sheets. */
	public void restore() {
		for (int i = 0; i < snapshots.length; i++) {
			SheetSnapshot s = snapshots[i];
			SheetDocument sheet = sheetAt(s.getSheetIndex());
			if (sheet == null) {
				continue;
			}
			CalcCell copy = (CalcCell) s.getDocument().clone();
			copy.setSheetIndex(s.getSheetIndex());
			copy.setRow(s.getRow());
			copy.setColumn(s.getColumn());
			sheet.setCell(s.getRow(), s.getColumn(), copy);
		}
	}

	/** Puts the copies taken by cloneSnapshots back into their sheets (for a redo). */
	public void restoreAfter() {
		for (int i = 0; i < snapshots.length; i++) {
			SheetSnapshot s = snapshots[i];
			SheetDocument sheet = sheetAt(s.getSheetIndex());
			if (sheet == null || s.getAfter() == null) {
				continue;
			}
			CalcCell copy = (CalcCell) s.getAfter().clone();
			copy.setSheetIndex(s.getSheetIndex());
			copy.setRow(s.getRow());
			copy.setColumn(s.getColumn());
			sheet.setCell(s.getRow(), s.getColumn(), copy);
		}
	}

	/** Registers the references of the restored cells again, which recalculates them. */
	public void apply() {
		for (int i = 0; i < snapshots.length; i++) {
			SheetSnapshot s = snapshots[i];
			SheetDocument sheet = sheetAt(s.getSheetIndex());
			if (sheet == null || !sheet.hasCell(s.getRow(), s.getColumn())) {
				continue;
			}
			NumericValue v = sheet.getCell(s.getRow(), s.getColumn());
			if (v instanceof CalcCell) {
				try {
					sheet.updateCell((CalcCell) v, true);
				} catch (EditException e) {
					// the cell keeps its restored formula and value
				}
			}
		}
	}

	private SheetDocument sheetAt(int index) {
		if (book == null || index < 0 || index >= book.getSheetCount()) {
			return null;
		}
		ActiveSheet as = book.getSheet(index);
		return as instanceof SheetDocument ? (SheetDocument) as : null;
	}

	/** Inside one of the ranges, or referring into one of them. */
	private boolean isAffected(SheetDocument sheet, CalcCell cell) {
		int sheetIndex = ranges.getSheetIndex();
		if (cell.getSheetIndex() == sheetIndex && contains(cell.getRow(), cell.getColumn())) {
			return true;
		}
		byte[] formula = cell.getFormula();
		if (formula == null) {
			return false;
		}
		CellRange[] refs;
		try {
			refs = book.getFormulaEngine().getReferences(formula, sheet);
		} catch (RuntimeException e) {
			return true;
		}
		if (refs == null) {
			return false;
		}
		for (int i = 0; i < refs.length; i++) {
			CellRange ref = refs[i];
			if (ref == null) {
				continue;
			}
			if (ref.size() == 0) {
				if (intersects(ref)) {
					return true;
				}
				continue;
			}
			for (int j = 0; j < ref.size(); j++) {
				if (intersects(ref.getRange(j))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean contains(int row, int col) {
		for (int i = 0; i < ranges.getRangeCount(); i++) {
			if (ranges.getRange(i).contains(row, col)) {
				return true;
			}
		}
		return false;
	}

	private boolean intersects(CcDocumentRowRange r) {
		for (int i = 0; i < ranges.getRangeCount(); i++) {
			if (ranges.getRange(i).intersects(r)) {
				return true;
			}
		}
		return false;
	}
}
