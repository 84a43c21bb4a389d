/*
 * Keeps a set of ranges and a saved top-left cell value for each. On undo, every range goes back
 * into the merged-region list and is marked changed. Its saved value is then restored, and a
 * formula cell is recalculated through the book's editor.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellChange;
import com.tf.calcedit.doc.EditableSheet;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.edit.CVClipboard;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.MergedRegionList;
import com.tf.ccdoc.RangeList;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccutil.NumericValue;

import javax.swing.undo.CannotUndoException;

/**
 * On undo, puts the given ranges back into the sheet's range list and restores
 * the cell values saved for them.
 */
public class CellContentUndoEdit extends com.tf.calcedit.undo.SheetEditUndo
		implements CVClipboard {

	/**
	 * ranges been affected
	 */
	private CcDocumentRowRange[] ranges;

	/**
	 * Parallel to ranges: slot i holds a clone of the top-left value of range i when oldState
	 * contained that cell, or null, in which case undo leaves that cell alone.
	 */
	private NumericValue[] savedValues;

	/**
	 * @param oldState
	 *            the state in which the cells of the ranges are looked up
	 * @param ranges
	 *            the ranges to restore on undo
	 */
	public CellContentUndoEdit(CalcEditTextPane view, EditableSheet doc,
			byte postEditSelectState, RangeList currentState,
			RangeList oldState, CcDocumentRowRange[] ranges) {

		super(view, doc, postEditSelectState, currentState);
		this.ranges = ranges;
		saveOldValues(oldState);
	}

	private void saveOldValues(RangeList state) {
		// With null ranges, savedValues stays null; undo tests ranges first, so it never reads the
		// array in that case.
		if (ranges != null) {
			savedValues = new NumericValue[ranges.length];
			for (int i = 0; i < ranges.length; i++) {
				boolean old = state.contains(ranges[i].getFirstRow(),
						ranges[i].getFirstCol());
				if (old) {
					savedValues[i] = (NumericValue) ((com.tf.xcom.ccutil.CellData) document.getCellValue(
							ranges[i].getFirstRow(), ranges[i].getFirstCol()))
							.clone();
				}
			}
		}
	}

	public CopyPasteEdit lastEdit() {
		return (CopyPasteEdit) edits.lastElement();
	}

	public void undo() throws CannotUndoException {
		super.undo();

		if (ranges != null) {
			MergedRegionList rangeManager = document.getMergedRegions();

			try {
				CcDocumentRowRange collision = null;

				for (int i = 0; i < ranges.length; i++) {

					// A region overlapping range i is removed so that adding the range does not
					// leave two overlapping entries; only the one region findOverlapping returns
					// is removed per range.
					collision = rangeManager.findOverlapping(ranges[i]);

					if (collision != null) {
						rangeManager.remove(collision);
					}

					// The list gets a clone rather than the stored range, so a later undo starts
					// from the same saved range.
					CcDocumentRowRange r = (CcDocumentRowRange) ranges[i]
							.clone();
					rangeManager.add(r);
					((SheetDocument) document)
							.getChangeTracker()
							.markChanged(r);

					if (savedValues[i] != null) {
						document.setCellValue(ranges[i].getFirstRow(), ranges[i].getFirstCol(),
								savedValues[i]);

						((SheetDocument) document)
								.getChangeTracker()
								.markChanged(ranges[i]);

						if (savedValues[i] instanceof CalcCell) {
							CalcCell cc = (CalcCell) savedValues[i];
							// A formula cell is recalculated only when the registry finds an entry
							// for it; a registry miss skips recalculation.
							CellChange entry = ((CalcDocument) document.getBook())
									.getFormulaRegistry().find(cc.getFormula(),
											cc, document.getSheetIndex(),
											cc.getRow(), cc.getColumn());
							try {
								if (entry != null) {
									((CalcDocument) document.getBook())
											.getEditor().recalculate(entry, true);
								}
							} catch (EditException ee) {
								if (DebugFlags.DEBUG)
									ee.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure inside the loop stops the remaining ranges and is reported as
				// CannotUndoException.
				throw new CannotUndoException();
			}
		}

	}
}
