/*
 * Pastes the clipboard block over the destination of a range-to-range paste. initTarget picks the
 * clipboard, and prepareRanges builds the target ranges; for a single-cell origin in modes 2 and 3
 * it also sets the row and column steps. checkPreconditions refuses destinations because of merged
 * cells, protection, outside cells, array formulas or an unconfirmed overwrite. doPaste moves the
 * cursor over the destination and calls executePaste at each stop, and publishResult then clears
 * the clipboard or hands it back. In modes 2 and 3 with a single-cell origin, the paste overrides
 * write only a format, to row headers, cell-row headers and existing cells, instead of the
 * inherited paste.
 */
package com.tf.calc.edit;

import com.tf.calc.ui.UiResources;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.edit.RangeChecks;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.PasteShape;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RowInfo;
import com.tf.ccdoc.RowInfoList;
import com.tf.xcom.ccutil.Span;

/**
 * Pastes referenced or copied range data.
 */
public class PasteCommand extends RangePasteAction {
	
	//-- init -------------------------------------------------------

	/**
	 * Construct.
	 * @param copyData - destination copy data
	 */	
	public PasteCommand(CVSelectionCopyData copyData) {
		super(copyData);
	}
	
	// -- analysis ----------------------------------------------------
		
	protected void initTarget() {
		
		// An existing clipboard is kept. Otherwise the copy data's clipboard is used, and a new
		// SheetClipboard over the first source range is made only when that is null too.
		if (clipboard == null) { 
			clipboard = ((CVSelectionCopyData)copyData).getClipboard();
				
			if (clipboard == null)
				clipboard = new SheetClipboard(selection.getWorkbook(),
					destSheet, srcRanges[0], true);				
		}
	}
	
	/**
	 * Range selection for cell range paste.
	 */
	protected boolean prepareRanges() {
		CcDocumentRowRange srcRange = clipboard.getSourceRange();
		CcDocumentRowRange range = (CcDocumentRowRange)(selectedRanges[0]).clone();
		
		// one range onto another range of the same sheet
		if (mode == 0 && sourceSheet == destSheet && selectedRanges.length == 1 
			&& !srcRange.equals(range)
			&& destSheet.getMergedCells().indexOf(srcRange) > -1 
			&& sheet.getMergedCells().indexOf(range) > -1) {
			
			// Reached in mode 0 on one sheet when the single selected range differs from the
			// source and both are merged ranges. The whole target is pasted once. Selection and
			// paste type 3 are set only when the target is inside bounds, yet true is returned
			// either way.
			singleCellMode = true;
			targetRanges = new CcDocumentRowRange[] { range };		
			
			if (!targetRanges[0].isColumnOutOfBounds() && !targetRanges[0].isRowOutOfBounds()) {
				selectRanges(targetRanges);
				pasteOptions = new PasteSpecialOption();
				pasteOptions.setType(3);	
			}
			
			return true;
		}		
				
		if (super.prepareRanges()) {
			
			// For a single-cell origin in modes 2 and 3, the shape from PasteShape.detect sets the
			// steps: kind 1 sets both, kind 3 only rowStep, kind 5 only colStep. A step at least
			// as large as the destination makes doPaste stop only at its first row or column on
			// that axis.
			if ((mode == 2 || mode == 3)
				&& origin.isSingleCell()) {
				
				pasteKind = PasteShape.detect(destSheet, targetRanges);
			
				if (pasteKind == 1) {
					colStep = 65536;
					rowStep = 256;

				} else
					if (pasteKind == 3) {
						rowStep = 256;
						
					} else
						if (pasteKind == 5) {
							colStep = 65536;
						}
				}
				
			return true;
		}
		return false;
	}

	/*
	 * Check the conditions for pasting into the destination range.
	 * @return true to paste
	 */
	protected boolean checkPreconditions() {
				
		// One source cell pasted onto a destination that is exactly one merged range, in mode 0 or
		// 5, is accepted at once. DEFAULT is swapped for a new option object before setType, so
		// the shared default is not changed. The destination shrinks to its top-left cell, and
		// every later check, super included, is skipped.
		if (srcRanges.length == 1 && srcRanges[0].isSingleCell() 
			&& selectedRanges.length == 1) {
			
			CcDocumentRowRange[] refs = 
				sheet.getMergedCells().getContained(destRange);
			
			if (refs != null && refs.length == 1  
				&& refs[0].equals(destRange) 
				&& (mode == 0 || mode == 5)) {
					
				if (pasteOptions == PasteSpecialOption.DEFAULT) 
					pasteOptions = new PasteSpecialOption();
				
				pasteOptions.setType(3);
				destRange = new CcDocumentRowRange(
					destRange.getFirstRow(), destRange.getFirstCol(), 
					destRange.getFirstRow(), destRange.getFirstCol());
				return true;
			}
		}	

		// The checks below run in order; the first failure shows its message and returns false,
		// and a protection failure also selects the destination through undo.
		if (!pasteOptions.isTranspose() && 
			RangeChecks.conflictsWithKind(pasteKind, destRange)) {
			UiResources.showMessage(25);
			return false;
		} 
		
		if (RangeChecks.isInvalidTarget(destRange)) {
			UiResources.showMessage(25);
			return false;
		}
		
		if (!sheet.getProtection().isEditable(destRange)) {
			UiResources.showMessage(52);             
			undo.setRange(destRange); 
			sheet.setSelection(undo);
			return false;
		}
		 
		// Mode 4 asks for confirmation before overwriting a non-blank destination.
		if (mode == 4) {
						
			if (!sheet.isBlank(destRange) &&
				!UiResources.confirmMessage(55)) {
				return false;
			}

		}
		
		// When isRangeFree is true for a destination that is not an entire row or column, mode 5
		// always refuses and selects the origin. Other modes refuse and select the merged-cell
		// bounds of the destination, unless some merged range intersecting it is in overlapRanges.
		if (!destRange.isEntireRow() && 
			!destRange.isEntireColumn() &&
			isRangeFree(sheet, destRange)) {
			
			if (mode == 5) {				
				undo.setRange(origin);
				sheet.setSelection(undo);
				UiResources.showMessage(36);
				return false;
			}
			
			boolean	showMsg = true;
			
			if (overlapRanges != null) {
				CcDocumentRowRange overlaps[] = 
					sheet.getMergedCells().getIntersecting(destRange);
					
				for (int i = 0; i < overlaps.length; i++)
					if (overlapRanges.contains(overlaps[i]))	
						showMsg = false;
			}
			
			if (showMsg) {
				CcDocumentRowRange occupied = 
					sheet.getMergedCells().getBounds(destRange);
				undo.setRange(occupied);
				sheet.setSelection(undo);
				UiResources.showMessage(36);	
				return false;
			}
		}

		// Paste types other than 4, 5 and 6 are refused when hasOutsideCells is true.
		if ((pasteOptions.getType() != 4) 
			&& (pasteOptions.getType() != 5)
			&& (pasteOptions.getType() != 6) 
			&& hasOutsideCells()) {
			
			UiResources.showMessage(50);
			return false;
		}

		// Part of an array formula can't be pasted (SelectionCopyEdit refuses a move the same way).
		if (sourceSheet instanceof com.tf.calc.doc.SheetDocument) {
			com.tf.calc.doc.RangeFormulaList formula = ((com.tf.calc.doc.SheetDocument) sourceSheet).getArrayFormulas().findIncluding(sourceRange);
			// A smaller count within the source than in the full list means an array formula
			// touching the source reaches outside it.
			if (formula.findWithin(sourceRange).size() != formula.size()) {
				UiResources.showMessage(50);
				return false;
			}
		}

		return super.checkPreconditions();
	}
	
	// -- paste ------------------------------------------------------
	 
     /*
      * Paste into the destination range, or into its first cell in single cell mode.
      */
    protected void doPaste() {
    	// The steps are swapped when transposing. Example: destination rows 0..9 with rowStep 5
    	// puts the cursor on rows 0 and 5, with a column stop every colStep at each.
    	int colStep = this.colStep;
    	int rowStep = this.rowStep;
    	
    	if (pasteOptions.isTranspose()) {
    		colStep = this.rowStep;
    		rowStep = this.colStep;
    	}
    	
    	
    	if (singleCellMode) {    
    		cursorCol = destRange.getFirstCol(); 
    		cursorRow = destRange.getFirstRow(); 
    		executePaste(); 
    	} else { 
	    	for (int row = destRange.getFirstRow(); row <= destRange.getLastRow(); row += rowStep) {
	    		cursorRow = row;
	    		for (int col = destRange.getFirstCol(); col <= destRange.getLastCol(); col += colStep) {
	    			cursorCol = col;
	    			executePaste();
	    		}
	    	}
    	}
    }
    
	/*
	 * Clear the clipboard or hand it back to the copy data.
	 */
	protected void publishResult() {
		
		// In modes 0 and 3, with clipboard contents and a paste target, the shared clipboard is
		// cleared only if its source ranges overlap the destination; without overlap nothing
		// happens. In every other case the clipboard is handed back to the copy data.
		if (CVClipboard.instance.getContents() != null &&
				(mode == 0 || mode == 3)
				&& pasteTarget != null) {
			
			if (RangeChecks.findOverlap(sourceSheet, clipboard.getSourceRanges(),
				sheet, destRange) != null)
					
				CVClipboard.instance.clear();
				
		} else {
			((CVSelectionCopyData) copyData).setClipboard(clipboard);
		}
	}
	
	//-- paste types ------------------------------------------------

	/**
	 * Skipped in modes 2 and 3. 
	 */
	protected void pasteRows() {
		
		if (mode == 2 || mode == 3) {

		} else
			super.pasteRows();
	}

	/**
	 * Apply the paste format to a cell row and its cells.
	 * @param col - offset from the cursor
	 */
	protected void pasteColumnCells(int col) {

		if ((mode != 2 && mode != 3) || !origin.isSingleCell())
			super.pasteColumnCells(col);
		else {
			// The format at offset (0, 0) goes to the header of the CellRow at cursorCol + col,
			// which is created if absent. It then goes to each index of that CellRow's span, from
			// end to start.
			short unavailable = getFormat(0, 0);
			CellRow row = sheet.getCellRow(this.cursorCol + col);
			
			if (row == null)
				row = sheet.createCellRow(this.cursorCol + col);
				
			row.getHeader().setFormat(unavailable);
		
			Span range = row.getSpan();
			
			if (range != null && range.size() > 0) {
				
				for (int destCol = range.getEnd(); 
										destCol >= range.getStart(); destCol--) { 
					        			
					sheet.setCellFormat(destCol, col + cursorCol, unavailable);
				}
			}		
		}
	}
	
	/**
	 * Skipped in modes 2 and 3. 
	 */
	protected void pasteColumns() {
		
		if (mode == 2 || mode == 3) {

		} else
			super.pasteColumns();
	}

	/**
	 * Apply the paste format to the rows at the cursor and their cells.
	 */
	protected void pasteRangeCells() {
		int startRow = cursorRow;
		// Rows formatted start at cursorRow and run for rowStep rows: cursorRow 10 with rowStep 5
		// covers 10..14.
		int endRow = cursorRow + rowStep - 1;
		
		if ((mode != 2 && mode != 3) || !origin.isSingleCell())
			super.pasteRangeCells();
		else {
			short unavailable = getFormat(0, 0);	    
			RowInfoList rows = sheet.getRowInfos();
		
			// set row header
			for (int row = startRow; 
						row <= endRow; row++) {
					        	  
				// A missing row info is created with the default size and the format; an existing
				// one gets setFormat.
				RowInfo sheetRow = rows.get(row); 
            	
				if (sheetRow == null) {                	
					sheetRow = new RowInfo(row, row, rows.getDefaultSize(), unavailable);
					rows.set(row, sheetRow);
				} else
					sheetRow.setFormat(unavailable);
			}
						
			int cMin = sheet.getFirstCellRowIn(startRow, endRow);
			int cMax = sheet.getLastCellRowIn(startRow, endRow);            
			Span colSpan = new Span(cMin, cMax);

			// This is skipped when the span reports status -1 or is empty. Each CellRow index,
			// from last to first, gets the format on all rows startRow..endRow when it has no
			// CellRow or its span misses them. Otherwise only rows in both are formatted, with
			// maxRow as the lower bound and minRow as the upper: span 12..20 against rows 10..14
			// formats 14 down to 12.
			if (colSpan.getStatus() != -1 && colSpan.size() > 0) {
			
				for (int col = colSpan.getEnd(); 
					col >= colSpan.getStart(); col--) {
					
					CellRow cellRow = sheet.getCellRow(col);
					Span rowSpan = null;
					
					if (cellRow != null)
						rowSpan = cellRow.getSpan();
						
					if (cellRow == null ||
						!rowSpan.overlaps(startRow, endRow)) { 
					
						for (int row = startRow; 
							row <= endRow; row++)        				
							sheet.setCellFormat(row, col, unavailable);
			        
					} else { 
						int maxRow = Math.max(startRow, rowSpan.getStart());
						int minRow = Math.min(endRow, rowSpan.getEnd());

			        	for (int row = minRow; row >= maxRow; row--) {
			        		sheet.setCellFormat(row, col, unavailable);
			        	}
					}
	        	}            
			}
		}
	}

	/**
	 * Skipped in modes 2 and 3.
	 */
	protected void pasteCellValues() {

		if (mode == 2 || mode == 3) {

		} else
			super.pasteCellValues();
	}

	/**
	 * Apply the paste format to the whole sheet.
	 */
	protected void pasteCellsReversed() {

		if ((mode != 2 && mode != 3) || !origin.isSingleCell())
			super.pasteCellsReversed();
		else {
			// The format goes to the sheet itself, then to row infos 0 through 255, creating any
			// that are missing. After that it goes to the header and every spanned index of each
			// existing CellRow between getFirstCellRow and getLastCellRow.
			short unavailable = getFormat(0, 0);
			sheet.setSheetFormat(unavailable);
            
            RowInfoList rows = sheet.getRowInfos();
            
            // set row header
			for (int row = 0; row <= 255; row++) {
				
				RowInfo sheetRow = rows.get(row);
                  
				if (sheetRow == null) {
					sheetRow = new RowInfo(row, row, rows.getDefaultSize(), unavailable);
					rows.set(row, sheetRow);
				} 
                  
				sheetRow.setFormat(unavailable);
			}            
                     
			int cMin = sheet.getFirstCellRow();
			int cMax = sheet.getLastCellRow();            
			Span colSpan = new Span(cMin, cMax);

			if (colSpan.getStatus() != -1 && colSpan.size() > 0) {
				
				for (int row = colSpan.getEnd(); 
					row >= colSpan.getStart(); row--) {
                    
					CellRow cellRow = sheet.getCellRow(row);

					if (cellRow != null) {
						cellRow.getHeader().setFormat(unavailable);
						Span rowSpan = cellRow.getSpan();
						
						for (int col = rowSpan.getEnd(); 
							col >= rowSpan.getStart(); col--) {
                            
							sheet.setCellFormat(row, col, unavailable);
						}            
					}
				}
			}                
		}
	}

}
