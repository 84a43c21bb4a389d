package com.tf.calc.undo;

import com.tf.calc.doc.CellStore;
import com.tf.calc.doc.SheetDocument;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellRow;
import com.tf.xcom.ccutil.NumericValue;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoes/redoes the format and cell modifications stored under one index.
 */
class CellRangeUndoEdit extends AbstractUndoableEdit implements
		com.tf.calcedit.undo.SnapshotEdit {
	/**
	 * The document.
	 */
	private SheetDocument doc = null;

	/**
	 * The sheet index.
	 */
	private int sheetIndex = -1;

	/**
	 * The affected format.
	 */
	private com.tf.ccdoc.FormatEntry formatBefore = null;

	/**
	 * Captured by captureRedoState. Null means no format entry existed after the change, and redo
	 * then removes the entry.
	 */
	private com.tf.ccdoc.FormatEntry formatAfter = null;

	/**
	 * The original rows with their extent.
	 */
	private int savedMinRow = -1, savedMaxRow = -1;

	/**
	 * These stay -1 until captureRedoState runs, so it must be called before redo.
	 */
	private int minRow = -1, maxRow = -1;

	/**
	 * Saves the original cells until undo.
	 */
	private NumericValue[] savedCells = null;

	/**
	 * Indexed by row - minRow. A null slot marks a row that had no cell for this sheet.
	 */
	private NumericValue[] redoCells = null;

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * The main constructor.
	 * 
	 * @param doc
	 *            the SheetDocument
	 * @param sheetIndex
	 *            the sheet
	 */
	CellRangeUndoEdit(SheetDocument doc, int sheetIndex) {
		this.doc = doc;
		this.sheetIndex = sheetIndex;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Saves the current state of the affected ranges, to be able to undo a
	 * modification later.
	 */
	public final void captureState() {
		saveFormat();
		saveCells();
	}

	/**
	 * Call after the modification is applied. Redo replays exactly what is captured here.
	 */
	public final void captureRedoState() {
		saveFormatAfter();
		saveCellsAfter();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Saves the original format until undo.
	 */
	private final void saveFormat() {
		// save the old format
		com.tf.ccdoc.FormatEntry f = doc.getFormatTable().getFormatEntry(sheetIndex);
		// A clone is kept, not the live entry. Null records that the sheet had no format entry.
		formatBefore = (f == null ? null : (com.tf.ccdoc.FormatEntry) f.clone());

	}

	/**
	 * Saves the original cells until undo.
	 */
	private final void saveCells() {
		// copy the sheet contents
		savedMinRow = doc.getMinRow(sheetIndex);
		savedMaxRow = doc.getMaxRow(sheetIndex);
		// Example: rows 3..7 give 5 slots, and savedCells[0] is row 3. A negative length gives an
		// empty array, and undo's loop over the extent then runs no times.
		final int length = savedMaxRow - savedMinRow + 1;

		if (length < 0) {
			savedCells = new NumericValue[0];
		} else {
			savedCells = new NumericValue[length];

			int i = 0;
			for (int row = savedMinRow; row <= savedMaxRow; row++) {
				com.tf.xcom.ccutil.CellData cell = doc
						.getCell(row, sheetIndex);
				// Null marks a row with no cell for this sheet; undo erases whatever is there.
				savedCells[i++] = cell == null ? null : (NumericValue) cell.clone();
			}
		}
	}

	private final void saveFormatAfter() {
		// save the new format
		com.tf.ccdoc.FormatEntry f = doc.getFormatTable().getFormatEntry(sheetIndex);
		formatAfter = (f == null ? null : (com.tf.ccdoc.FormatEntry) f.clone());
	}

	private final void saveCellsAfter() {
		// copy the sheet contents
		minRow = doc.getMinRow(sheetIndex);
		maxRow = doc.getMaxRow(sheetIndex);
		final int length = maxRow - minRow + 1;

		if (length < 0) {
			redoCells = new NumericValue[0];
		} else {
			redoCells = new NumericValue[maxRow - minRow + 1];

			int i = 0;
			for (int row = minRow; row <= maxRow; row++) {
				com.tf.xcom.ccutil.CellData cell = doc
						.getCell(row, sheetIndex);
				redoCells[i++] = cell == null ? null : (NumericValue) cell.clone();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// UndoableEdit
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Undoes the modification: It puts the original cells back in their place.
	 */
	public final void undo() throws CannotUndoException {
		super.undo();

		com.tf.calcedit.doc.FormatTable ncd = doc.getFormatTable();

		// restore the formatting
		if (formatBefore == null) {
			// there was no format:
			if (ncd.getFormatEntry(sheetIndex) != null) {
				ncd.setFormatEntry(sheetIndex, null);
			}
		} else {
			// With no entry present, a default-style FormatRecord is set first and then replaced
			// by the clone of formatBefore.
			if (ncd.getFormatEntry(sheetIndex) == null) {
				ncd.setFormatEntry(sheetIndex,
						new com.tf.calcedit.doc.FormatRecord(
								sheetIndex,
								sheetIndex,
								doc.getFormatTable().getDefaultStyle(),
								(short) 0));

			}
			// The table gets a clone, never formatBefore itself, so undo can run again after a
			// redo.
			ncd.setFormatEntry(sheetIndex, (com.tf.ccdoc.FormatEntry) formatBefore
					.clone());
		}

		// clear the cells outside the saved rows
		clearRows(0, savedMinRow - 1);
		clearRows(savedMaxRow + 1, ActiveSheet.MAX_ROW);

		// restore cell contents
		for (int row = savedMinRow; row <= savedMaxRow; row++) {
			// Row 5 with savedMinRow 3 reads slot 2.
			com.tf.xcom.ccutil.CellData nv = savedCells[row - savedMinRow];

			if (nv != null) {
				// getOrCreateRow recreates a row that was removed since the capture.
				doc.getOrCreateRow(row).setCell(sheetIndex, (NumericValue) nv.clone());
			} else {
				// erase whatever we find
				if (doc.getRow(row) != null)
					((CellStore) doc.getRow(row)).setCell(sheetIndex, null);
			}
		}
	}

	/**
	 * Redoes the modification: It puts the modified cells back in their place.
	 */
	public final void redo() throws CannotRedoException {
		super.redo();
		com.tf.calcedit.doc.FormatTable ncd = doc.getFormatTable();

		// restore the formatting
		if (formatAfter == null) {
			// there was no format:
			if (ncd.getFormatEntry(sheetIndex) != null) {
				ncd.setFormatEntry(sheetIndex, null);
			}
		} else {
			if (ncd.getFormatEntry(sheetIndex) == null) {
				ncd.setFormatEntry(sheetIndex,
						new com.tf.calcedit.doc.FormatRecord(
								sheetIndex,
								sheetIndex,
								doc.getFormatTable().getDefaultStyle(),
								(short) 0));

			}
			ncd.setFormatEntry(sheetIndex, (com.tf.ccdoc.FormatEntry) formatAfter
					.clone());
		}

		// clear the cells outside the saved rows
		clearRows(0, minRow - 1);
		clearRows(maxRow + 1, ActiveSheet.MAX_ROW);

		// restore cell contents
		for (int row = minRow; row <= maxRow; row++) {
			com.tf.xcom.ccutil.CellData nv = redoCells[row - minRow];

			if (nv != null) {
				doc.getOrCreateRow(row).setCell(sheetIndex, (NumericValue) nv.clone());
			} else {
				// erase whatever we find
				if (doc.getRow(row) != null)
					((CellStore) doc.getRow(row)).setCell(sheetIndex, null);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Clears the cells of a range of rows; rows left empty are removed.
	 */
	private final void clearRows(int minRow, int maxRow) {
		// Inverted spans and bounds outside 0..65535 do nothing. This lets callers pass
		// savedMinRow - 1 when savedMinRow is 0.
		if (minRow > maxRow || minRow < 0 || maxRow > ActiveSheet.MAX_ROW) {
			return;
		}
		for (int row = minRow; row <= maxRow; row++) {
			CellRow cellRow = (CellStore) doc.getRow(row);

			if (cellRow != null) {
				cellRow.setCell(sheetIndex, null);
				// A row left empty after the clear is removed from the document.
				if (cellRow.isEmpty((short) 0)) {
					doc.setRow(row, null);
				}
			}
		}
	}

}
