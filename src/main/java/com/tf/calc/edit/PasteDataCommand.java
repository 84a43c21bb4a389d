package com.tf.calc.edit;

import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.PasteFormatEdit;
import com.tf.calcedit.edit.ClipboardPasteAction;
import com.tf.calcedit.edit.PasteContext;
import com.tf.calcedit.exception.TransferException;
import com.tf.ccdoc.RangeList;

import java.awt.datatransfer.Transferable;

/**
 * Pastes transferred data into a single target range of a sheet.
 */
public class PasteDataCommand extends ClipboardPasteAction {

	//-- init -------------------------------------------------------

	/**
	 * Construct.
	 * @param transferable - location of the data
	 * @throws TransferException
	 */
	public PasteDataCommand(Transferable transferable) 
		throws TransferException {
		super(transferable);
	}

	
	/**
	 * Construct.
	 * @param type - data as a string
	 */
	public PasteDataCommand(String type) {
		super(type);
	}

	//-- operation --------------------------------------------------
	
	/**
	 * Update the target range before committing: its formula cells are registered again.
	 */
	protected void commitDataChange() {
		((SheetDocument)document).refreshRanges(new RangeList(range));
		
		// The range update runs before the inherited commit.
		super.commitDataChange();
	}
	
	//-- analysis ---------------------------------------------------

	/**
	 * Check that there is exactly one target and that the paste range
	 * does not cut merged cells or formula ranges.
	 * @param target - destination
	 */
	protected boolean validateTarget(PasteContext target) {
		
		if (super.validateTarget(target)) {
			
			// Zero or several targets are refused.
			if (targets == null || targets.length != 1) {
				UiResources.showMessage(13);
				return false;
			}
			
			// The data range is anchored at the target's top-left cell.
			range = getDataRange(data, 
				targets[0].getFirstCol(), targets[0].getFirstRow());
				
			// Only a multi-cell target larger than the data asks for confirmation; a single-cell
			// target never does.
			if (!targets[0].isSingleCell() && 
				(targets[0].getColCount() > range.getColCount() || targets[0].getRowCount() > range.getRowCount())
				&& !UiResources.confirmMessage(42))
				return false;
			
			range = fitRange(targets[0], range);
				
			// Any non-null result rejects the paste, even one only partly covered.
			if (document.getMergedCells().getIntersecting(range) != null) {			
				
				UiResources.showMessage(36);
				return false;
			}
				
			// The selection is replaced only after the merge check passes.
			selection = new RangeList(range);
			
			RangeFormulaList formulas = 
					((SheetDocument)document).getFormulaRanges().findIncluding(range);
					
			// Every formula range touching the paste range must lie wholly inside it. Example: 3
			// touching and 2 inside rejects the paste.
			if (formulas.size() != 
					formulas.findWithin(range).size()) {
				
				UiResources.showMessage(50);
				return false;
			}
								
			return true;
			
		} else
			return false;
	}
	
	
	//-- result -----------------------------------------------------

	/*
	 * Create an undo command.
	 */
	protected void createUndoCommand() {
		undoEdit = new PasteFormatEdit(source, document, range, data);
	}
	
	//-- paste ------------------------------------------------------

	/**
	 * Set the text of the cell at the given position.
	 * @param column
	 * @param row
	 * @param componentText 
	 */
	protected void setCellText(int column, int row, String componentText) { 
	       	
		// The document's shared position is set first because setCellText reads it.
		document.getPosition().set(column, row);       	
    	((SheetDocument)document).setCellText(document.getPosition(), componentText);    	
	}	
}
