package com.tf.calcedit.edit;

import com.tf.calcedit.doc.SheetBase;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.undo.RangeUndoEdit;
import com.tf.calcedit.undo.ShiftUndoEdit;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JOptionPane;
import javax.swing.undo.CompoundEdit;

/**
 * Inserts and deletes rows, columns and cells of the active sheet, with copied cells pasted into
 * the opened space when a clipboard is given, as one undo step. The shift codes: 0 insert rows,
 * 1 insert columns, 2 insert cells shifting down, 3 insert cells shifting right, 4 delete rows,
 * 5 delete columns, 6 delete cells shifting up, 7 delete cells shifting left. The subclass checks
 * the ranges (checkConflicts), runs each insert (doEdit) and delete (executeDelete) and makes the
 * undo (createUndo) and its steps.
 */
public abstract class CellShiftBase {

	/** The copied cells to insert, or null. */
	protected CVSelectionCopyData clipboard;

	protected final BaseBookView bookView;

	/** The sheet changed. */
	protected SheetBase sheet;

	/** The cell editor of the view. */
	protected CalcEditTextPane book;

	private ShiftUndoEdit presetUndo;

	protected CellShiftBase(BaseBookView view) {
		this(view, null);
	}

	protected CellShiftBase(BaseBookView view, CVSelectionCopyData data) {
		this.bookView = view;
		this.clipboard = data;
		this.sheet = (SheetBase) view.getActiveSheet();
		Object editor = view.getEditorView();
		if (editor instanceof CalcEditTextPane) {
			book = (CalcEditTextPane) editor;
		}
	}

	// ---- the steps of the subclass

	protected abstract boolean checkConflicts(RangeList ranges, CcDocumentRowRange[] affected, byte mode);

	protected abstract CcDocumentRowRange[] getAffectedRanges(RangeList ranges, byte mode);

	protected abstract void doEdit(CcDocumentRowRange range, byte mode, ShiftUndoEdit undo)
			throws EditException;

	protected abstract void executeDelete(CcDocumentRowRange range, byte mode, ShiftUndoEdit undo)
			throws EditException;

	protected abstract ShiftUndoEdit createUndo(byte mode, RangeList src, RangeList dst,
			CcDocumentRowRange[] chunk);

	protected abstract RangeUndoEdit createUndoRange(byte mode, CcDocumentRowRange range);

	protected abstract void repaintBook();

	protected abstract void updateView(CellRange range);

	// ---- helpers for the subclass

	public CalcViewFrame getWindow() {
		return bookView.getFrame();
	}

	public CalcEditTextPane getView() {
		return book;
	}

	public void showMessage(String message) {
		CalcViewFrame frame = getWindow();
		MessageBox.showMessage(frame instanceof Component ? (Component) frame : bookView, message,
				frame == null ? "" : frame.getApplicationName(), JOptionPane.WARNING_MESSAGE);
	}

	/** Inserts (codes 0 to 3) keep every cell; deletes remove cells. */
	public boolean isNonDestructive(byte mode) {
		return mode >= 0 && mode <= 3;
	}

	/** Copied cells go into the space an insert opens. */
	public boolean usesClipboard(byte mode) {
		return clipboard != null && isNonDestructive(mode);
	}

	/** True when a range lies on the copied cells themselves. */
	public boolean isOnClipboardRange(RangeList ranges, byte mode) {
		if (clipboard == null || clipboard.getSheet() != sheet) {
			return false;
		}
		CcDocumentRowRange[] src = clipboard.getRanges();
		for (int i = 0; i < ranges.size(); i++) {
			for (int j = 0; src != null && j < src.length; j++) {
				CcDocumentRowRange a = ranges.get(i), b = src[j];
				if (a.getFirstRow() <= b.getLastRow() && b.getFirstRow() <= a.getLastRow()
						&& a.getFirstColumn() <= b.getLastColumn() && b.getFirstColumn() <= a.getLastColumn()) {
					return true;
				}
			}
		}
		return false;
	}

	public void reportClipboardRange() {
		showMessage(com.tf.calc.ui.UiResources.getMessage(33));
	}

	/** The merged ranges the shift of the ranges touches, kept by the undo. */
	public CcDocumentRowRange[] createUndoData(RangeList ranges, byte mode) {
		return getAffectedRanges(ranges, mode);
	}

	/** The undo the next shift records into, instead of a new one. */
	public void setUndoEdit(ShiftUndoEdit undo) {
		presetUndo = undo;
	}

	// ---- the jobs

	/** Inserts whole columns for a column selection, else whole rows for the selected rows. */
	public void execute() throws EditException {
		RangeList sel = selection();
		run(sel, isColumns(sel) ? (byte) 1 : (byte) 0);
	}

	/** Inserts whole rows for the selected rows. */
	public void prepare() throws EditException {
		run(selection(), (byte) 0);
	}

	public void insertEntireColumns() throws EditException {
		run(selection(), (byte) 1);
	}

	/** Inserts by the shape of the selection: rows, columns, or cells shifting down. */
	public void insertEntireSheet() throws EditException {
		RangeList sel = selection();
		if (isColumns(sel)) {
			run(sel, (byte) 1);
		} else if (isRows(sel)) {
			run(sel, (byte) 0);
		} else {
			run(sel, (byte) 2);
		}
	}

	public void insertShiftDown() throws EditException {
		run(selection(), (byte) 2);
	}

	public void insertShiftRight() throws EditException {
		run(selection(), (byte) 3);
	}

	public void deleteRows() throws EditException {
		run(selection(), (byte) 4);
	}

	public void deleteColumns() throws EditException {
		run(selection(), (byte) 5);
	}

	public void deleteShiftUp() throws EditException {
		run(selection(), (byte) 6);
	}

	public void deleteShiftLeft() throws EditException {
		run(selection(), (byte) 7);
	}

	public void shiftRowsDown(RangeList ranges) throws EditException {
		run(ranges, (byte) 0);
	}

	public void shiftColumnsRight(RangeList ranges) throws EditException {
		run(ranges, (byte) 1);
	}

	public void shiftCellsDown(RangeList ranges) throws EditException {
		run(ranges, (byte) 2);
	}

	public void shiftCellsRight(RangeList ranges) throws EditException {
		run(ranges, (byte) 3);
	}

	public void seriesEntireRows(RangeList ranges) throws EditException {
		run(ranges, (byte) 0);
	}

	public void seriesEntireColumns(RangeList ranges) throws EditException {
		run(ranges, (byte) 1);
	}

	public void seriesVertical(RangeList ranges) throws EditException {
		run(ranges, (byte) 2);
	}

	public void seriesHorizontal(RangeList ranges) throws EditException {
		run(ranges, (byte) 3);
	}

	public void extendEntireRows(RangeList ranges) throws EditException {
		run(ranges, (byte) 4);
	}

	public void extendEntireColumns(RangeList ranges) throws EditException {
		run(ranges, (byte) 5);
	}

	public void extendVertical(RangeList ranges) throws EditException {
		run(ranges, (byte) 6);
	}

	public void extendHorizontal(RangeList ranges) throws EditException {
		run(ranges, (byte) 7);
	}

	private RangeList selection() {
		RangeList sel = sheet.getSelection();
		return sel == null ? null : (RangeList) sel.clone();
	}

	private static boolean isColumns(RangeList sel) {
		if (sel == null || sel.size() == 0) {
			return false;
		}
		for (int i = 0; i < sel.size(); i++) {
			if (!sel.get(i).isEntireColumns() || sel.get(i).isEntireRows()) {
				return false;
			}
		}
		return true;
	}

	private static boolean isRows(RangeList sel) {
		if (sel == null || sel.size() == 0) {
			return false;
		}
		for (int i = 0; i < sel.size(); i++) {
			if (!sel.get(i).isEntireRows()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs one shift over every range, the last one first so the earlier ones keep their place,
	 * and posts the undo, also when a step fails.
	 */
	protected void run(RangeList ranges, final byte mode) throws EditException {
		if (ranges == null || ranges.size() == 0) {
			return;
		}
		RangeList src = (RangeList) ranges.clone();
		CcDocumentRowRange[] affected = getAffectedRanges(src, mode);
		if (checkConflicts(src, affected, mode)) {
			return;
		}
		ShiftUndoEdit undo = presetUndo != null ? presetUndo : createUndo(mode, src, (RangeList) src.clone(), affected);
		presetUndo = null;

		CcDocumentRowRange[] order = new CcDocumentRowRange[src.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = (CcDocumentRowRange) src.get(i).clone();
		}
		final boolean vertical = mode % 2 == 0;
		Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				CcDocumentRowRange x = (CcDocumentRowRange) a, y = (CcDocumentRowRange) b;
				return vertical ? y.getFirstRow() - x.getFirstRow() : y.getFirstColumn() - x.getFirstColumn();
			}
		});
		try {
			for (int i = 0; i < order.length; i++) {
				if (isNonDestructive(mode)) {
					doEdit(order[i], mode, undo);
				} else {
					executeDelete(order[i], mode, undo);
				}
			}
		} finally {
			if (undo instanceof CompoundEdit && ((CompoundEdit) undo).isInProgress()) {
				((CompoundEdit) undo).end();
			}
			if (undo != null && bookView instanceof CalcEditBookView) {
				((CalcEditBookView) bookView).getUndoSupport().postEdit(undo);
			}
			if (!isNonDestructive(mode)) {
				RangeList sel = (RangeList) src.clone();
				sel.setActiveCell(order[order.length - 1].getFirstRow(), order[order.length - 1].getFirstColumn());
				sheet.setSelection(sel);
			}
			repaintBook();
			if (book != null) {
				updateView(src);
			}
		}
	}
}
