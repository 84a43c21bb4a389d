/*
 * Saves and restores a sheet's column formats and its selection around one change. captureBefore
 * (also reached through begin and captureState) must run before the change and captureAfter (end,
 * captureRedoState) after it. Each capture stores clones of the sheet's column list and selection.
 * undo and redo hand the saved pair to restore, which writes the formats back into the sheet's own
 * column table, sets the selection, tells the current frame that sizes changed and repaints.
 */
package com.tf.calcedit.undo;

import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ColumnInfoList;
import com.tf.ccdoc.ColumnWidthTable;
import com.tf.ccdoc.RangeList;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo of a change of column widths or of hidden columns: the columns of the sheet and its
 * selection before (captureBefore, begin) and after (captureAfter, end) the change.
 */
public class UndoableSelectionEdit extends AbstractUndoableEdit implements SheetBoundEdit, SnapshotEdit {

	private CalcEditTextPane view;

	private ActiveSheet sheet;

	private RangeList selection;

	private int firstIndex;

	private int lastIndex;

	private ColumnInfoList oldColumns;

	private ColumnInfoList newColumns;

	private RangeList oldSelection;

	private RangeList newSelection;

	public UndoableSelectionEdit(CalcEditTextPane view, ActiveSheet sheet, RangeList selection,
			int startIndex, int endIndex) {
		this.view = view;
		this.sheet = sheet;
		// Kept as a fallback for when the sheet has no selection at capture time, and for undo
		// when none was captured.
		this.selection = selection == null ? null : (RangeList) selection.clone();
		// Puts the bounds in order and clamps the first at 0: start 7 and end -2 give firstIndex 0
		// and lastIndex 7.
		this.firstIndex = Math.max(0, Math.min(startIndex, endIndex));
		this.lastIndex = Math.max(startIndex, endIndex);
	}

	public void begin() {
		captureBefore();
	}

	public void end() {
		captureAfter();
	}

	public void captureState() {
		captureBefore();
	}

	public void captureRedoState() {
		captureAfter();
	}

	public void captureBefore() {
		oldColumns = copyColumns();
		oldSelection = currentSelection();
	}

	public void captureAfter() {
		newColumns = copyColumns();
		newSelection = currentSelection();
	}

	/** The first and last column index given when the edit was made. */
	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	private RangeList currentSelection() {
		RangeList s = sheet.getSelection();
		if (s == null) {
			s = selection;
		}
		return s == null ? null : (RangeList) s.clone();
	}

	private ColumnInfoList copyColumns() {
		ColumnInfoList columns = sheet.getColumnInfos();
		return columns == null ? null : (ColumnInfoList) columns.clone();
	}

	private void restore(ColumnInfoList saved, RangeList savedSelection) {
		ColumnInfoList columns = sheet.getColumnInfos();
		// Nothing captured but the sheet has columns: restoring an empty list removes every column
		// entry and takes the defaults of a new list.
		if (saved == null && columns != null) {
			saved = new ColumnInfoList();
		}
		if (saved != null) {
			if (columns == null) {
				sheet.setColumnInfos((ColumnInfoList) saved.clone());
			} else {
				// restored in place: views and editors keep the sheet's own column table
				for (int c = 0; c < ColumnWidthTable.COLUMN_COUNT; c++) {
					ColumnFormat f = saved.get(c);
					if (f == null) {
						columns.remove(c);
					} else {
						columns.put(c, (ColumnFormat) f.clone());
					}
				}
				// The loop only touches per-column entries, so the default width and style are
				// copied separately.
				columns.setDefaultWidth(saved.getDefaultWidth());
				columns.setDefaultStyle(saved.getDefaultStyle());
			}
		}
		if (savedSelection != null) {
			sheet.setSelection((RangeList) savedSelection.clone());
		}
		CalcViewFrame frame = CalcViewRegistry.getCurrent();
		if (frame != null) {
			frame.propertyChange(new CalcPropertyEvent(this, "sizeChanged", null, null));
		}
		if (view != null) {
			view.repaint();
		}
	}

	public void undo() {
		super.undo();
		// super.undo() throws CannotUndoException before the sheet is touched; the selection falls
		// back to the one given at construction, while redo with no captured selection leaves it
		// unchanged.
		restore(oldColumns, oldSelection != null ? oldSelection : selection);
	}

	public void redo() {
		super.redo();
		restore(newColumns, newSelection);
	}

	public boolean belongsTo(ActiveSheet as) {
		return sheet == as;
	}

	public String getPresentationName() {
		return "Column";
	}
}
