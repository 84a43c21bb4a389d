/*
 * Pastes the clipboard block into target ranges derived from each selected range. isPlainCell
 * orders the preparation: it refuses a selection overlapping the clipboard source, builds the
 * targets with prepareRanges, then refuses targets overlapping the source. prepareRanges grows
 * single cells, single columns and single rows to the step size. doPaste walks each target in row
 * and column steps, calling executePaste, then clears the clipboard in mode 2 or hands it back to
 * the copy data.
 */
package com.tf.calc.edit;

import com.tf.calc.ui.UiResources;
import com.tf.calcedit.edit.PasteContext;
import com.tf.calcedit.edit.RangeChecks;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Pastes the clipboard block repeatedly over the selected ranges.
 */
public class ShiftCellsCommand extends RangePasteAction {

	//-- init -------------------------------------------------------

	/**
	 * Construct.
	 * @param copyData - destination copy data
	 */
	public ShiftCellsCommand(CVSelectionCopyData copyData) {
		super(copyData);
	}	

	//-- activation -------------------------------------------------

	/**
	 * Paste the clipboard block into each target range.
	 */
	protected void doPaste() {
		// At the first target for which isRangeFree is true, the target is replaced by its
		// merged-cell bounds and the loop stops. Earlier targets are already pasted, later ones
		// are skipped, and message 36 is shown.
		boolean cleared = false;
		int colStep = this.colStep;
		int rowStep = this.rowStep;
		
		if (pasteOptions.isTranspose()) {
			colStep = this.rowStep;
			rowStep = this.colStep;
		}
		
		for (int i = 0; i < targetRanges.length; i++) {
			destRange = targetRanges[i];
		
			if (isRangeFree(sheet, destRange)) {
				targetRanges[i] = sheet.getMergedCells().getBounds(destRange);
				cleared = true;
				break;
			}		
		
			for (int row = destRange.getFirstRow(); row <= destRange.getLastRow(); row += rowStep) {
				cursorRow = row;

				for (int col = destRange.getFirstCol(); col <= destRange.getLastCol(); col += colStep) {
					cursorCol = col;
					executePaste();
				}
			}			
		}

		if (cleared) UiResources.showMessage(36);
	
		// Mode 2 empties the shared clipboard; other modes give it back to the copy data, as
		// publishResult also does.
		if (this.mode == 2)
			CVClipboard.instance.clear();
		else				
			((CVSelectionCopyData) copyData).setClipboard(clipboard);
	}
		
	// -- analysis ---------------------------------------------------

	/**
	 * Check the clipboard source against the selection and the target ranges.
	 */
	protected boolean isPlainCell(PasteContext target) {
		initContext(target);	

		// A selection overlapping the clipboard source is refused.
		if (RangeChecks.intersects(selectedRanges, clipboard.getSourceRanges())) {
			UiResources.showMessage(25);
			return false;
		}
		
		// prepareSource runs before prepareRanges, and the second overlap check needs the
		// targetRanges that prepareRanges builds.
		prepareSource();
		if (!prepareRanges())
			return false;
	
		// no copy from/to same destination
		if (RangeChecks.intersects(clipboard.getSourceRanges(), targetRanges)) {
			UiResources.showMessage(10);
			return false;
		}
			
		return true;
	}

	//-- targets ----------------------------------------------------

	/**
	 * Create the clipboard if none is set and read its float ranges.
	 */
	protected void initTarget() {
		
		if (clipboard == null) {
			
			// A new clipboard is transposed in every mode except 1 and 4. Float ranges are read on
			// each call, so excludedRanges follows whatever clipboard is set at that time.
			boolean transpose = (mode != 1 && mode != 4);
			clipboard = new SheetClipboard(selection.getWorkbook(), destSheet,
				srcRanges[0], transpose);
		}			
		
		excludedRanges = this.clipboard.getFloatRanges();
	}
	
	/**
	 * Get a list of target ranges for a shift.
	 */
	protected boolean prepareRanges() {
		int colStep = this.colStep;
		int rowStep = this.rowStep;
		
		if (pasteOptions.isTranspose()) {
			colStep = this.rowStep;
			rowStep = this.colStep;
		}
		
		targetRanges = new CcDocumentRowRange[selectedRanges.length];

		for (int i = 0; i < selectedRanges.length; i++) {
			CcDocumentRowRange src = selectedRanges[i];
			
			// Example with rowStep 4 and colStep 2: cell (3, 2) becomes rows 3..6, columns 2..3. A
			// single column keeps its rows and grows to 2 columns, a single row keeps its columns
			// and grows to 4 rows, and larger ranges stay as selected.
			if (src.getColCount() == 1 && src.getRowCount() == 1)
				targetRanges[i] = new CcDocumentRowRange(
					src.getFirstRow(), src.getFirstCol(), 
					src.getFirstRow() + rowStep - 1, src.getFirstCol() + colStep - 1);
			else
				if (src.getColCount() == 1 && src.getRowCount() > 1)
					targetRanges[i] = new CcDocumentRowRange(
						src.getFirstRow(), src.getFirstCol(), 
						src.getLastRow(), src.getFirstCol() + colStep - 1);
				else
					if (src.getColCount() > 1 && src.getRowCount() == 1)
						targetRanges[i] = new CcDocumentRowRange(
							src.getFirstRow(), src.getFirstCol(), 
							src.getLastRow() + rowStep - 1, src.getLastCol());
					else
						targetRanges[i] = new CcDocumentRowRange(
							src.getFirstRow(), src.getFirstCol(), 
							src.getLastRow(), src.getLastCol());
		}
				
		// Any target out of bounds fails the whole preparation before the selection changes.
		for (int i = 0; i < targetRanges.length; i++) 			
			if (targetRanges[i].isColumnOutOfBounds() || targetRanges[i].isRowOutOfBounds())
				return false;
		
		selectRanges(targetRanges);
		return true;
	}
	
	//-- preconditions ----------------------------------------------
	
	/**
	 * Check the conditions not checked at command level.
	 * @return false to interrupt
	 */
	protected boolean checkPreconditions() {
		
		// Mode 4 refuses more than one range and reselects them. Each later failing check shows
		// its message and returns false, and a protection failure selects all targets.
		if (mode == 4 && selectedRanges.length > 1) {
			selectRanges(selectedRanges);
			UiResources.showMessage(54);
			return false;
		}

        if (RangeChecks.conflictsWithKind(pasteKind, destRange)) {			
			UiResources.showMessage(25);
			return false;
        } 

        if (!sheet.getProtection().isEditable(destRange)) {
        	UiResources.showMessage(52);             
            undo.setRanges(targetRanges); 
            sheet.setSelection(undo);
            return false;
        }
        
		if (RangeChecks.isInvalidTarget(destRange)) {
			UiResources.showMessage(25);
			return false;
		}

		if (RangeChecks.overlaps(srcRanges[0], destRange)) {
			UiResources.showMessage(25);
			return false;
		}
		
		return super.checkPreconditions();
    }
	
	//-- publish result ---------------------------------------------
	
	/**
	 * Hand the clipboard back to the copy data.
	 */
	protected void publishResult() {
		((CVSelectionCopyData) copyData).setClipboard(clipboard);
	}

}
