/*
 * Tiles a copied range over the target after refusing targets that are blocked, that overlap
 * merged cells, that are protected, or that conflict with the source. ensureHelper builds the
 * paste source and takes its excluded ranges. doPaste calls executePaste once per tile, and the
 * paste* overrides loop over the source's columns or rows. onFinish hands the source to the owner
 * unless a conflict stopped the paste.
 */
package com.tf.calc.edit;

import com.tf.calc.ui.UiResources;
import com.tf.calcedit.edit.EditTarget;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.ccutil.RowBlock;

/**
 * Pastes the copied range repeatedly so that it covers the whole
 * target range. The method executePaste is called once for each
 * repetition.
 */

public class RangeEditCommand extends RangePasteAction{

	public RangeEditCommand(CVSelectionCopyData owner) {
		super(owner);
	}


	protected void onFinish() {
		// conflictFound is set in checkPreconditions. When it is true, finishPaste is never
		// called.
		if(conflictFound){
			return;
		}
		owner.finishPaste(pasteSource);

	}
	
	
	protected boolean checkPreconditions(){
		if(com.tf.calcedit.edit.PasteChecks.isBlocked(selectionType, targetRange)){
			UiResources.showMessage(25);
			return false;
		}
		if(intersectsMergedCells(sheet, targetRange)){
			CcDocumentRowRange actual = sheet.getMergedCells().expand(targetRange);
			selection.setRange(actual);
			sheet.setSelection(selection);
			UiResources.showMessage(36);
			return false;
		}

		if (!sheet.getProtection().isEditable(targetRange)) {
			UiResources.showMessage(52);
			selection.setRange(targetRange);
			sheet.setSelection(selection);
			return false;
		}

		// Runs only after the blocked, merged and protection tests pass. The result is kept so
		// onFinish can skip finishPaste.
		conflictFound = com.tf.calcedit.edit.PasteChecks.findConflict(sourceDocument, pasteSource.getSourceRange(), sheet, targetRange)!=null;
		if(conflictFound){
			UiResources.showMessage(10);
			return false;
		}
		// Passing these checks still leaves the inherited checks to run.
		return super.checkPreconditions();
	}

	protected void ensureHelper() {
		if(pasteSource==null){
			pasteSource = new SortSettings(sourceDocument, srcRanges, selectionType);
		}
		// Refreshed on every call, even when pasteSource already exists.
		excludedRanges = pasteSource.getExcludedRanges();
	}


	/**
	 * Returns true only when collectTargets leaves exactly one target, which is then applied.
	 * Otherwise it shows a message and returns false.
	 */
	protected boolean isPlainCell(EditTarget taregt) {
		toNumericValue(taregt);
		collectTargets();
		if (targets != null && targets.length == 1 ){
			applyTargets();
		} else {
			UiResources.showMessage(13);
			return false;
		}
		return true;
	}


	protected void doPaste(){
		// Without transpose, rows advance by sourceRowCount and columns by sourceColumnCount, and
		// transposing swaps them. For a 2-row, 3-column source over target rows 1 to 6, tiles
		// start at rows 1, 3 and 5, or at rows 1 and 4 when transposed.
		int colCount = sourceRowCount;
		int rowCount = sourceColumnCount;

		if(pasteOptions.isTranspose()) {
			colCount = sourceColumnCount;
			rowCount = sourceRowCount;
		}

		for (int top = targetRange.getStartColumn(); top <= targetRange.getEndColumn(); top += rowCount) {
			currentColumn =  top;
			for (int left = targetRange.getStartRow(); left <= targetRange.getEndRow(); left += colCount) {
				currentRow = left;
				executePaste();
			}
		}
	}
	

	protected void pasteColumns(){
		for(int i = 0; i < sourceColumnCount; i++) {
			pasteColumn(i);
		}
	}

	protected void pasteRows(){
		for (int i = 0; i < sourceRowCount; i++){
			pasteRowCell(i);
		}
	}


	protected void pasteRowColumns(){
		for (int i = 0; i < sourceRowCount; i++){
			pasteColumnCells(i);
		}
	}
	
	// pastes the rows above, within and below the editing rows separately
	protected void pasteRangeCells(){
		
		int firstCol = currentColumn;
		int lastCol = currentColumn + sourceColumnCount - 1;
		// The row span covers every used row in the tile's columns.
		int minRow = sheet.getFirstRow(firstCol, lastCol);
		int maxRow = sheet.getLastRow(firstCol, lastCol);
		
		RowBlock b = pasteSource.getEditingRows();
		// With no editing rows in the source, every cell in the span is pasted in one pass.
		if(b == null || b.getAnchor() == -1 || b.getCount() <= 0){
			for (int i = minRow; i <= maxRow; i++){
				for(int j = firstCol; j <= lastCol; j++){
					pasteCell(i, j-currentColumn);
				}
			}
			return;
		}
		
		// paste upper range
		for (int i = minRow; i < b.getFirstRow(); i++){
			for(int j = firstCol; j <= lastCol; j++){
				pasteCell(i, j-currentColumn);
				// Cells above the editing rows are pasted, then their value is cleared and their
				// style is set to the column style.
				sheet.setCellValue(i, j, (NumericValue)null);
				sheet.setCellStyle(i, j, sheet.getColumnStyle(j));
			}
		}

		// paste editing-row
		for(int i = b.getLastRow(); i >= b.getFirstRow(); --i){
			for(int j = pasteSource.getColumnCount()-1; j >= 0; --j){
				pasteCell(i, j);
			}
		}
		
		// paste lower range
		for (int i = b.getLastRow()+1; i <= maxRow; i++){
			for(int j = firstCol; j <= lastCol; j++){
				pasteCell(i, j-currentColumn);
			}
		}
	}


	protected void clipPasteSize(){
		// For paste modes 2 and 3, unless selectionType is 1, the paste range is cut to one
		// source-sized block at its top-left corner.
		if ((pasteMode == 2 ||
			 pasteMode == 3) && 
			selectionType != 1){
			pasteRange = new CcDocumentRowRange(pasteRange.getStartRow(),
									pasteRange.getStartColumn(),
									pasteRange.getStartRow()+sourceRowCount-1,
									pasteRange.getStartColumn()+sourceColumnCount-1);
		}
	}

	/**
	 * Written by checkPreconditions and read by onFinish.
	 */
	private boolean conflictFound;

}
