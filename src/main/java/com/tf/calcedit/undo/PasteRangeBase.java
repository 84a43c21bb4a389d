package com.tf.calcedit.undo;

import com.tf.calcview.edit.CVSelectionContext;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PasteEntry;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo of a paste of copied cells. The cells of the destination ranges are kept before the
 * paste (initPastes); undo writes them back (pasteCells) and, for a move, puts the moved cells back
 * at their source (pasteWithOptions); redo pastes the copied cells again (pasteRanges).
 * bookView and targetSheet are where the cells were pasted, ranges the pasted ranges; view and
 * sheet the view and sheet of the copied cells, sourceRanges their ranges, entry the copied cells.
 */
public abstract class PasteRangeBase extends AbstractUndoableEdit implements DocumentBound {

	/** 0 copy, 1 move. */
	protected int mode;

	protected BaseBookView bookView;

	protected ActiveSheet targetSheet;

	protected BaseBookView view;

	protected ActiveSheet sheet;

	protected PasteEntry entry;

	protected CcDocumentRowRange[] ranges;

	protected CcDocumentRowRange[] sourceRanges;

	/** The destination cells before the paste, one per range. */
	protected PasteEntry[] pastes;

	protected List shapeBackups;

	protected CcDocumentRowRange[] blockedRanges;

	protected CcDocumentRowRange[] dependentRanges;

	protected CcDocumentRowRange[] linkedRanges;

	protected boolean singleCellMode;

	protected PasteRangeBase(int mode, BaseBookView bookView, ActiveSheet targetSheet,
			BaseBookView view, ActiveSheet sheet, PasteEntry entry, CcDocumentRowRange[] ranges) {
		this.mode = mode;
		this.bookView = bookView;
		this.targetSheet = targetSheet;
		this.view = view;
		this.sheet = sheet;
		this.entry = entry;
		this.ranges = ranges;
		if (entry != null && entry.getRange() != null) {
			sourceRanges = new CcDocumentRowRange[] {(CcDocumentRowRange) entry.getRange().clone()};
		} else {
			sourceRanges = CcDocumentRowRange.copyOf(ranges);
		}
		initPastes();
	}

	/** Keeps the cells of the destination ranges in pastes. */
	protected abstract void initPastes();

	/** Writes kept cells back into the sheet. */
	protected abstract void pasteCells(BaseBookView view, ActiveSheet sheet, PasteEntry paste);

	/** Pastes the copied cells into the ranges again. */
	protected abstract void pasteRanges(BaseBookView view, ActiveSheet sheet, CcDocumentRowRange[] ranges);

	/** Puts moved cells back at their source. */
	protected abstract void pasteWithOptions();

	protected abstract CVSelectionEdit createAction(CVSelectionContext context);

	/** Sets the registered ranges of the destination after a redo. */
	protected void applyRanges() {
	}

	/** Sets the registered ranges of the destination back after an undo. */
	protected void restoreRanges() {
	}

	/** Drops the range marks the undo left on the destination. */
	protected void refreshRanges() {
	}

	/** The range at the top left of dest with the size of src. */
	protected CcDocumentRowRange adjustRange(CcDocumentRowRange src, CcDocumentRowRange dest) {
		if (src == null) {
			return dest == null ? null : (CcDocumentRowRange) dest.clone();
		}
		if (dest == null) {
			return (CcDocumentRowRange) src.clone();
		}
		int rows = Math.max(src.getRowCount(), dest.getRowCount());
		int cols = Math.max(src.getColumnCount(), dest.getColumnCount());
		return new CcDocumentRowRange(dest.getFirstRow(), dest.getFirstColumn(),
				Math.min(ActiveSheet.MAX_ROW, dest.getFirstRow() + rows - 1),
				Math.min(ActiveSheet.MAX_COLUMN, dest.getFirstColumn() + cols - 1));
	}

	/** Selection type of a range: 5 whole sheet, 1 whole rows, 3 whole columns, 8 cells. */
	protected int createSelection(CcDocumentRowRange r) {
		if (r == null) {
			return 8;
		}
		if (r.isWholeSheet()) {
			return 5;
		}
		if (r.isWholeRow()) {
			return 1;
		}
		if (r.isWholeColumn()) {
			return 3;
		}
		return 8;
	}

	public void setShapeBackups(List backups) {
		shapeBackups = backups;
	}

	public void setBlockedRanges(CcDocumentRowRange[] ranges) {
		blockedRanges = ranges;
	}

	public void setDependentRanges(CcDocumentRowRange[] ranges) {
		dependentRanges = ranges;
	}

	public void setLinkedRanges(CcDocumentRowRange[] ranges) {
		linkedRanges = ranges;
	}

	public void setSingleCellMode(boolean on) {
		singleCellMode = on;
	}

	public void setPrevRanges(CcDocumentRowRange[] ranges) {
	}

	public void setPasteRanges(CcDocumentRowRange[] ranges) {
	}

	public void setAltRanges(CcDocumentRowRange[] ranges) {
	}

	public void undo() {
		super.undo();
		if (pastes != null) {
			for (int i = 0; i < pastes.length; i++) {
				if (pastes[i] != null) {
					pasteCells(bookView, targetSheet, pastes[i]);
				}
			}
		}
		if (mode == 1) {
			pasteWithOptions();
		}
		restoreRanges();
		refreshRanges();
		if (bookView != null) {
			bookView.repaint();
		}
	}

	public void redo() {
		super.redo();
		pasteRanges(bookView, targetSheet, CcDocumentRowRange.copyOf(ranges));
		applyRanges();
		if (bookView != null) {
			bookView.repaint();
		}
	}

	public boolean belongsTo(ActiveSheet as) {
		return targetSheet == as || (mode == 1 && sheet == as);
	}
}
