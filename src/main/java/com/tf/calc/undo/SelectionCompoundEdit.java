/*
 * Groups the child edits for one change to a selection. captureState builds a row/column edit and
 * a selection edit, then one edit per snapshot range, chosen by whether the range covers the whole
 * sheet, whole rows, whole columns or plain cells. captureRedoState asks each snapshot child for
 * its after state. Undo and redo restore the saved range list around the children's own undo or
 * redo, then reapply the selection, refresh cell values and repaint, optionally driving a
 * MultiEditUndo history tracker.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.undo.UndoableSelectionEdit;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.Cursor;

public class SelectionCompoundEdit extends com.tf.calcedit.undo.UndoCompound implements
		com.tf.calcedit.undo.SheetBoundEdit, com.tf.calcedit.undo.SnapshotEdit {

	private String name;

	private CellEditorView view;

	private SheetDocument doc;

	private RangeList snapshot, postState;

	private boolean trackHistory;

	private MultiEditUndo historyTracker;

	public SelectionCompoundEdit(String name, CellEditorView view,
			SheetDocument doc, RangeList snapshot) {
		this(name, view, doc, snapshot, false);
	}

	public SelectionCompoundEdit(String name, CellEditorView view,
			SheetDocument doc, RangeList snapshot, boolean trackHistory) {
		this.name = name;
		this.view = view;
		this.doc = doc;
		// Cloned so the caller's later changes to its own list object do not alter what undo
		// restores.
		this.snapshot = (RangeList) snapshot.clone();
		this.trackHistory = trackHistory;

		if (trackHistory) {
			// Only built when tracking is on; every later use checks trackHistory or a null
			// tracker first.
			this.historyTracker = new MultiEditUndo((CalcDocument) doc.getBook());
		}
	}

	/**
	 * Adds child edits.
	 */
	public void captureState() {

		RowColumnUndoEdit rowEdit = new RowColumnUndoEdit(view, doc,
				snapshot, snapshot.getFirstRow(),
				snapshot.getLastRow());
		rowEdit.captureBefore();
		addEdit(rowEdit);

		UndoableSelectionEdit selectionEdit = new UndoableSelectionEdit(view,
				doc, snapshot, snapshot.getFirstColumn(),
				snapshot.getLastColumn());
		selectionEdit.captureState();
		addEdit(selectionEdit);

		for (int i = 0; i < snapshot.getRangeCount(); i++) {
			CcDocumentRowRange range = snapshot.getRange(i);

			// Reversed ranges are normalized in place in the snapshot before their kind is tested
			// and before they reach a child edit.
			if (range.isReversed()) {
				range.normalize();
			}

			// Order matters: the whole-sheet test comes first, so such a range gets a
			// RangeShiftEdit even if the row or column tests would also match.
			if (range.isEntireSheet()) {
				RangeShiftEdit shiftEdit = new RangeShiftEdit(view, doc, range);
				shiftEdit.captureOldState();
				addEdit(shiftEdit);
			} else if (range.isEntireRows()) {
				CellSnapshotEdit snapshotEdit = new CellSnapshotEdit(view, doc, range);
				snapshotEdit.captureOldState();
				addEdit(snapshotEdit);
			} else if (range.isEntireColumns()) {
				FillRangeUndo fillEdit = new FillRangeUndo(view, doc, range);
				fillEdit.build();
				addEdit(fillEdit);
			} else {
				CellDataUndoEdit dataEdit = new CellDataUndoEdit(view, doc, range);
				dataEdit.captureBefore();
				addEdit(dataEdit);
			}
		}

		if (snapshot.hasEntireSheet()
				|| snapshot
						.hasEntireRows()
				|| snapshot
						.hasEntireColumns()) {
			// postState is captured only when some range spans the sheet, whole rows or whole
			// columns; otherwise it stays null when passed to applyRangeState.
			postState = new RangeList(view.getCurrentRanges());
		}

		if (trackHistory) {
			historyTracker.capture(snapshot);
		}
	}

	public void captureRedoState() {
		for (int i = 0; i < edits.size(); i++) {
			Object e = edits.elementAt(i);

			// Only children that take snapshots record their after state; the others are skipped.
			if (e instanceof com.tf.calcedit.undo.SnapshotEdit) {
				((com.tf.calcedit.undo.SnapshotEdit) e).captureRedoState();
			}
		}
		if (trackHistory) {
			historyTracker.cloneSnapshots();
		}
	}

	private void restoreSnapshot() {
		doc.refreshRangesLight(snapshot);
	}

	private void applyState() {
		// The document gets a clone, so the stored snapshot keeps its values for the next undo or
		// redo.
		RangeList r = (RangeList) snapshot.clone();

		doc.setRangeList(r);

		ViewUtils
				.applyRangeState(view, doc, snapshot, postState);

		doc.setActiveCell(r.getActiveRow(), r.getActiveColumn());
		r.setSheetIndex(doc.getSheetIndex());
		applyCellValues(r);
	}

	private void applyCellValues(RangeList range) {
		// Without tracker snapshots, all cells in the ranges are refreshed in one call.
		if (historyTracker == null || historyTracker.getSnapshots() == null
				|| historyTracker.getSnapshots().length == 0) {
			doc.refreshCells(range, true);
			return;
		} else {
			int rows = doc.getLastRowIndex();
			int cols = doc.getLastColumnIndex();

			SheetSnapshot[] s = historyTracker.getSnapshots();

			// ranges
			for (int i = 0; i < range.getRangeCount(); i++) {
				CcDocumentRowRange r = range.getRange(i);

				// rows
				for (int row = r.getFirstRow(); row <= r.getLastRow() && row <= rows; row++) {
					// columns
					for (int col = r.getFirstCol(); col <= r.getLastCol() && col <= cols; col++) {
						if (!doc.hasCell(row, col)) {
							continue;
						}
						CalcCell cv = (CalcCell) doc.getCell(row, col);
						cv.setSheetIndex(doc.getSheetIndex());
						cv.setRow(row);
						cv.setColumn(col);

						// find matching snapshot
						boolean gotSnapshot = false;
						// A cell with a tracker snapshot for the same sheet, row and column is
						// skipped; only cells without one are updated.
						for (int j = 0; j < s.length; j++) {
							CalcCell ss = s[j].getDocument();

							if (cv.getSheetIndex() == ss.getSheetIndex()
									&& cv.getRow() == ss.getRow()
									&& cv.getColumn() == ss.getColumn()) {
								gotSnapshot = true;
								break;
							}
						}

						try {
							if (!gotSnapshot) {
								doc.updateCell(cv, true);
							}
						} catch (EditException ee) {
						}
					}
				}
			}
		}
	}

	private void setFlag(boolean dirty) {
	}

	protected void prepareUndo() {
		// History is restored before the children undo, then applied again afterwards in
		// applyUndo.
		if (trackHistory) {
			historyTracker.restore();
		}

		restoreSnapshot();
	}

	protected void applyUndo() {
		applyState();
		setFlag(true);

		if (trackHistory) {
			historyTracker.apply();
		}

		refreshView();
	}

	protected void prepareRedo() {
		if (trackHistory) {
			historyTracker.capture(snapshot);
		}

		restoreSnapshot();
	}

	protected void applyRedo() {
		applyState();
		setFlag(false);

		if (trackHistory) {
			for (int i = 0; i < snapshot.getRangeCount(); i++) {
				CcDocumentRowRange range = snapshot.getRange(i);

				try {
					((CalcDocument) doc.getBook()).getEditor().reapply(snapshot.getOwnerSheet(),
							range);
				} catch (EditException ex) {
				}
			}
		}

		refreshView();
	}

	private void refreshView() {
		doc.getEventDispatcher().fireSelectionChanged(doc.getSelection());
		view.getGridPane().repaint();
	}

	/**
	 * Undo the edit
	 */
	public void undo() {
		// The wait cursor covers the whole sequence of prepare, child undo and apply.
		view.getMainBean2().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		prepareUndo();
		super.undo();
		applyUndo();
		view.getMainBean2().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Redo the edit
	 */
	public void redo() {
		view.getMainBean2().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		prepareRedo();
		super.redo();
		applyRedo();
		view.getMainBean2().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Return true which sheet is relative this undo an edit.
	 */
	public final boolean belongsTo(com.tf.ccdoc.ActiveSheet as) {

		com.tf.calcedit.undo.SheetBoundEdit docUndo = null;

		for (int i = 0; i < edits.size(); i++) {
			// Every child is cast to SheetBoundEdit, so each edit added must implement it; the
			// first child that claims the sheet decides the result.
			docUndo = (com.tf.calcedit.undo.SheetBoundEdit) edits
					.elementAt(i);

			if (docUndo.belongsTo(as)) {
				return true;
			}
		}
		return false;
	}

	public String getName() {
		return name;
	}
}
