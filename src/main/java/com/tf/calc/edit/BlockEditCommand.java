/*
 * Tiles a copied block over the target range, after checks that can refuse the paste. doPaste
 * steps through the target in strides of the source size and calls executePaste once per tile,
 * with currentColumn and currentRow set first. The cell, drawing and lifecycle hooks are left
 * empty here.
 */
package com.tf.calc.edit;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Pastes the copied block repeatedly over the target range.
 */

public class BlockEditCommand extends RangePasteAction {

	public BlockEditCommand (CVSelectionCopyData owner){
		super(owner);
	}

	protected void recordDestinationRange(){
	}


	protected void ensureHelper() {
		if(pasteSource == null){
			pasteSource = new SheetClipboard(sourceDocument, srcRanges[0]);
		}
	}

	protected void doPaste() {
		// Columns advance by sourceColumnCount and rows by sourceRowCount, so a 6-column target
		// with a 3-column source starts tiles at its start column and three columns later.
		for (int top = targetRange.getStartColumn(); top <= targetRange.getEndColumn(); top += sourceColumnCount) {
			currentColumn =  top;
			for (int left = targetRange.getStartRow(); left <= targetRange.getEndRow(); left += sourceRowCount) {
				currentRow = left;
				executePaste();
			}
		}
	}


	protected void pasteCellContents() {
	}


	protected void pasteDrawingObjects() {
	}


	protected void onCancel() {
	}


	protected void onFinish() {
	}


	protected void onStart() {
	}

	protected boolean checkPreconditions(){
		// Each failed check shows a message and returns false at once, so later checks run only
		// when earlier ones pass. The blocked test is skipped for transposed pastes.
		if (!pasteOptions.isTranspose() && com.tf.calcedit.edit.PasteChecks.isBlocked(selectionType, targetRange)) {
			UiResources.showMessage(25);
			return false;
		}
		
		if(com.tf.calcedit.edit.PasteChecks.isLocked(targetRange)){
			UiResources.showMessage(25);
			return false;
		}

		if (!sheet.getProtection().isEditable(targetRange)) {
			UiResources.showMessage(52);
			selection.setRange(targetRange);
			sheet.setSelection(selection);
			return false;
		}

		if (intersectsMergedCells(sheet, targetRange)) {
			// The selection is widened to the merged area that expand computes for the target, so
			// the user sees what overlaps.
			CcDocumentRowRange actual = sheet.getMergedCells().expand(targetRange);
			selection.setRange(actual);
			sheet.setSelection(selection);
			UiResources.showMessage(36);
			return false;
		}

		// Paste types 4, 5 and 6 skip the outside-cells test, but every type still goes through
		// the conflicting-cells test below.
		if(pasteOptions.getPasteType() != 4
				&& pasteOptions.getPasteType() != 5
					&& pasteOptions.getPasteType() != 6
						&& hasOutsideCells()) {
			UiResources.showMessage(50);
			return false;
		}
		
		if(hasConflictingCells()) {
			UiResources.showMessage(50);
			return false;
		}
		return true;
	}


	protected void onApply(CcDocumentRowRange[] ranges) {
	}

}
