package com.tf.calc.undo;

import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CalcBook;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Brings the sheet that was active when an edit was made back to the front when the edit is
 * undone or redone. It is added after the edit in a compound step, so undo shows the sheet
 * before the edit is reverted and redo shows it after the edit is made again.
 */
public class SheetSwitchUndo extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	private final BaseBookView bookView;

	private final CalcBook book;

	private final int sheetIndex;

	public SheetSwitchUndo() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		bookView = frame != null ? frame.getBookView() : null;
		book = frame != null ? frame.getBook() : null;
		sheetIndex = book != null ? book.getActiveSheetIndex() : -1;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		showSheet();
	}

	public void redo() throws CannotRedoException {
		super.redo();
		showSheet();
	}

	private void showSheet() {
		if (book == null || sheetIndex < 0 || sheetIndex >= book.getSheetCount()) {
			return;
		}
		if (book.getActiveSheetIndex() == sheetIndex) {
			return;
		}
		if (bookView instanceof CalcSheetView) {
			((CalcSheetView) bookView).changeSheet(sheetIndex);
		} else {
			book.setActiveSheetIndex(sheetIndex);
		}
	}

	public boolean isSignificant() {
		return false;
	}
}
