package com.tf.calc.undo;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.undo.SheetBoundEdit;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.CopyData;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.AbstractCellValue;
import com.tf.xcom.ccutil.NumericValue;

import java.util.Collection;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * The undo of a paste of cut (moved) cells. It is made before the move and keeps the cells of the
 * source and the target area, the array formulas inside them and the formulas elsewhere that refer
 * into them; the first undo keeps the state after the move for redo. Undo writes the cells from
 * before back and selects the source, redo writes the moved state back and selects the target.
 */
public class CopyPasteUndo extends AbstractUndoableEdit implements SheetBoundEdit {

	private static final long serialVersionUID = 1L;

	private final int mode;
	private final BaseBookView sourceView;
	private final ActiveSheet sourceSheet;
	private final BaseBookView targetView;
	private final ActiveSheet targetSheet;
	private final CopyData clipboard;
	private final CVEditTransfer copyState;

	/** The target area (first) and the source area; a linked shift moves them in place. */
	private final CcDocumentRowRange[] rangeCopies;

	private AreaState sourceBefore, targetBefore, sourceAfter, targetAfter;
	private MultiEditUndo sourceRefs, targetRefs;

	private CcDocumentRowRange[] sourceRanges;
	private CcDocumentRowRange[] targetRanges;
	private Object[] sheetState;
	private List comments;

	public CopyPasteUndo(int mode, BaseBookView sourceView, ActiveSheet sourceSheet, BaseBookView targetView,
			ActiveSheet targetSheet, CopyData clipboard, CcDocumentRowRange targetRange, CVEditTransfer copyState) {
		this.mode = mode;
		this.sourceView = sourceView;
		this.sourceSheet = sourceSheet;
		this.targetView = targetView;
		this.targetSheet = targetSheet;
		this.clipboard = clipboard;
		this.copyState = copyState;

		CcDocumentRowRange source = clipboard != null && clipboard.getRange() != null
				? (CcDocumentRowRange) clipboard.getRange().clone() : null;
		CcDocumentRowRange target = (CcDocumentRowRange) targetRange.clone();
		if (source != null) {
			int top = target.getFirstRow();
			int left = target.getFirstColumn();
			target = new CcDocumentRowRange(top, left, top + source.getRowCount() - 1,
					left + source.getColumnCount() - 1);
		}
		rangeCopies = source != null ? new CcDocumentRowRange[] { target, source }
				: new CcDocumentRowRange[] { target };

		if (source != null) {
			sourceBefore = AreaState.capture(sourceSheet, source);
			sourceRefs = captureRefs(sourceSheet, source);
		}
		targetBefore = AreaState.capture(targetSheet, target);
		targetRefs = captureRefs(targetSheet, target);
	}

	private static MultiEditUndo captureRefs(ActiveSheet sheet, CcDocumentRowRange range) {
		if (!(sheet instanceof SheetDocument) || !(sheet.getBook() instanceof CalcDocument)) {
			return null;
		}
		MultiEditUndo m = new MultiEditUndo((CalcDocument) sheet.getBook());
		m.capture(new RangeList(sheet.getSheetIndex(), range));
		return m;
	}

	public int getMode() {
		return mode;
	}

	public CVEditTransfer getCopyState() {
		return copyState;
	}

	public CopyData getClipboard() {
		return clipboard;
	}

	/** The target area first, then the source area. */
	public CcDocumentRowRange[] getRangeCopies() {
		return rangeCopies;
	}

	/** Anchored ranges reaching out of the target that were cleared for the paste. */
	public void setSourceRanges(CcDocumentRowRange[] ranges) {
		sourceRanges = ranges;
	}

	public CcDocumentRowRange[] getSourceRanges() {
		return sourceRanges;
	}

	/** Anchored ranges inside the overlap of source and target that were cleared for the paste. */
	public void setTargetRanges(CcDocumentRowRange[] ranges) {
		targetRanges = ranges;
	}

	public CcDocumentRowRange[] getTargetRanges() {
		return targetRanges;
	}

	/** The array formulas of the source that move with the cells. */
	public void setSheetState(Object[] formulas) {
		sheetState = formulas;
	}

	/** Keeps the range formulas (as they were before the move) for the undo. */
	public void setSheetState(com.tf.calc.doc.RangeFormulaList formulas) {
		if (formulas == null) {
			sheetState = null;
			return;
		}
		sheetState = new Object[formulas.size()];
		for (int i = 0; i < sheetState.length; i++) {
			sheetState[i] = formulas.get(i);
		}
	}

	public void setSheetState(Collection formulas) {
		sheetState = formulas == null ? null : formulas.toArray();
	}

	public Object[] getSheetState() {
		return sheetState;
	}

	/** The drawings that left the source sheet (a move to another sheet). */
	public void setComments(List comments) {
		this.comments = comments;
	}

	public List getComments() {
		return comments;
	}

	private CcDocumentRowRange targetArea() {
		return rangeCopies[0];
	}

	private CcDocumentRowRange sourceArea() {
		return rangeCopies.length > 1 ? rangeCopies[1] : null;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		if (targetAfter == null) {
			targetAfter = AreaState.capture(targetSheet, targetArea());
			if (sourceArea() != null) {
				sourceAfter = AreaState.capture(sourceSheet, sourceArea());
			}
			if (sourceRefs != null) {
				sourceRefs.cloneSnapshots();
			}
			if (targetRefs != null) {
				targetRefs.cloneSnapshots();
			}
		}
		targetBefore.write(targetSheet, targetArea());
		if (sourceBefore != null) {
			sourceBefore.write(sourceSheet, sourceArea());
		}
		if (targetRefs != null) {
			targetRefs.restore();
		}
		if (sourceRefs != null) {
			sourceRefs.restore();
		}
		targetBefore.register(targetSheet, targetArea());
		if (sourceBefore != null) {
			sourceBefore.register(sourceSheet, sourceArea());
		}
		if (targetRefs != null) {
			targetRefs.apply();
		}
		if (sourceRefs != null) {
			sourceRefs.apply();
		}
		select(sourceArea() != null ? sourceSheet : targetSheet,
				sourceArea() != null ? sourceArea() : targetArea());
	}

	public void redo() throws CannotRedoException {
		super.redo();
		if (targetAfter == null) {
			return;
		}
		if (sourceAfter != null) {
			sourceAfter.write(sourceSheet, sourceArea());
		}
		targetAfter.write(targetSheet, targetArea());
		if (sourceRefs != null) {
			sourceRefs.restoreAfter();
		}
		if (targetRefs != null) {
			targetRefs.restoreAfter();
		}
		if (sourceAfter != null) {
			sourceAfter.register(sourceSheet, sourceArea());
		}
		targetAfter.register(targetSheet, targetArea());
		if (sourceRefs != null) {
			sourceRefs.apply();
		}
		if (targetRefs != null) {
			targetRefs.apply();
		}
		select(targetSheet, targetArea());
	}

	private void select(ActiveSheet sheet, CcDocumentRowRange range) {
		if (sheet != null && range != null) {
			sheet.setSelection(new RangeList(sheet.getSheetIndex(), (CcDocumentRowRange) range.clone()));
		}
		if (sourceView != null) {
			sourceView.repaint();
		}
		if (targetView != null && targetView != sourceView) {
			targetView.repaint();
		}
	}

	public boolean belongsTo(ActiveSheet sheet) {
		return sheet == sourceSheet || sheet == targetSheet;
	}

	public String getPresentationName() {
		return "Move";
	}

	/**
	 * The cells of an area (down to the last used row of the sheet) and the array formulas inside
	 * it, kept relative to the top-left cell of the area.
	 */
	static final class AreaState {

		private NumericValue[][] cells;
		private RangeFormulaList formulas;
		private int top;
		private int left;

		static AreaState capture(ActiveSheet sheet, CcDocumentRowRange area) {
			AreaState s = new AreaState();
			s.top = area.getFirstRow();
			s.left = area.getFirstColumn();
			int rows = Math.min(area.getLastRow(), lastRow(sheet)) - area.getFirstRow() + 1;
			int cols = area.getLastColumn() - area.getFirstColumn() + 1;
			s.cells = new NumericValue[Math.max(rows, 0)][];
			for (int i = 0; i < s.cells.length; i++) {
				int r = area.getFirstRow() + i;
				if (sheet.getRow(r) == null) {
					continue;
				}
				NumericValue[] line = new NumericValue[cols];
				for (int j = 0; j < cols; j++) {
					int c = area.getFirstColumn() + j;
					if (!sheet.hasCell(r, c)) {
						continue;
					}
					NumericValue v = sheet.getCell(r, c);
					line[j] = v == null || v.isEmpty() ? null : (NumericValue) ((AbstractCellValue) v).clone();
				}
				s.cells[i] = line;
			}
			if (sheet instanceof SheetDocument) {
				RangeFormulaList f = ((SheetDocument) sheet).getFormulaRanges().findWithin(area);
				s.formulas = f == null ? null : f.deepCopy();
			}
			return s;
		}

		private static int lastRow(ActiveSheet sheet) {
			return sheet instanceof SheetDocument ? ((SheetDocument) sheet).getLastRowIndex() : sheet.getLastRow();
		}

		/** Writes the kept cells into the area (which a shift may have moved since). */
		void write(ActiveSheet sheet, CcDocumentRowRange area) {
			if (!(sheet instanceof SheetDocument)) {
				return;
			}
			SheetDocument doc = (SheetDocument) sheet;
			int rowShift = area.getFirstRow() - top;
			int colShift = area.getFirstColumn() - left;
			int rows = Math.max(cells.length, Math.min(area.getLastRow(), lastRow(sheet)) - area.getFirstRow() + 1);
			int cols = area.getLastColumn() - area.getFirstColumn() + 1;
			for (int i = 0; i < rows; i++) {
				int r = area.getFirstRow() + i;
				NumericValue[] line = i < cells.length ? cells[i] : null;
				CellRow row = sheet.getRow(r);
				if (line == null && row == null) {
					continue;
				}
				for (int j = 0; j < cols; j++) {
					int c = area.getFirstColumn() + j;
					NumericValue v = line == null ? null : line[j];
					if (v == null) {
						if (sheet.hasCell(r, c)) {
							doc.setCell(r, c, null);
						}
						continue;
					}
					v = (NumericValue) ((AbstractCellValue) v).clone();
					if (v instanceof CalcCell) {
						CalcCell cell = (CalcCell) v;
						cell.setSheetIndex(sheet.getSheetIndex());
						cell.setRow(r);
						cell.setColumn(c);
					}
					doc.setCell(r, c, v);
				}
			}
			RangeFormulaList list = doc.getFormulaRanges();
			RangeFormulaList now = list.findWithin(area);
			if (now != null && now.size() > 0) {
				list.removeAll(now);
			}
			if (formulas != null && formulas.size() > 0) {
				RangeFormulaList copy = formulas.deepCopy();
				for (int i = 0; i < copy.size(); i++) {
					CcDocumentRowRange r = copy.get(i).getRange();
					if (r != null && (rowShift != 0 || colShift != 0)) {
						r = (CcDocumentRowRange) r.clone();
						r.moveTo(r.getFirstRow() + rowShift, r.getFirstColumn() + colShift);
						copy.get(i).setRange(r);
					}
				}
				list.addAll(copy);
			}
		}

		/** Registers the references of the formula cells of the area again. */
		void register(ActiveSheet sheet, CcDocumentRowRange area) {
			if (!(sheet instanceof SheetDocument)) {
				return;
			}
			SheetDocument doc = (SheetDocument) sheet;
			int last = Math.min(area.getLastRow(), doc.getLastRowIndex());
			for (int r = area.getFirstRow(); r <= last; r++) {
				for (int c = area.getFirstColumn(); c <= area.getLastColumn(); c++) {
					if (!doc.hasCell(r, c)) {
						continue;
					}
					NumericValue v = doc.getCell(r, c);
					if (v instanceof CalcCell) {
						try {
							doc.updateCell((CalcCell) v, true);
						} catch (EditException e) {
							// the cell keeps its value; its references are not tracked
						}
					}
				}
			}
		}
	}
}
