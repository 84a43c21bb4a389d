/*
 * Shifts sheet cells to open or close a block. When the shared clipboard holds type 8, 3 or 5
 * content, it then pastes that content into the opened block. checkConflicts runs first and
 * returns true to stop the shift when a range formula would be cut, selected ranges overlap, or a
 * clipboard drop would collide with its own source or with merged cells. doEdit then calls
 * executeInsert, and for a mode-1 clipboard from the same sheet also executeDelete on the source
 * block. Each insert or delete adds a CopyPasteEdit, with shape snapshots taken before and after
 * the change, to the one ShiftUndoEdit passed down through the calls.
 */
package com.tf.calc.edit;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.CellContentUndoEdit;
import com.tf.calc.undo.CopyPasteEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.undo.ShiftUndoEdit;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.view.CalcBookView;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.util.List;

public class CellShiftEdit extends com.tf.calcedit.edit.CellShiftBase implements com.tf.calcview.edit.CVClipboard
{
	/**
	 * Undo record set through setUndoAction. When present, createUndo returns it instead of
	 * building a new CellContentUndoEdit.
	 */
	CellContentUndoEdit undoAction;
	
	public CellShiftEdit(com.tf.calc.CalcWindow window)
	{
		super((CalcSheetView)window.getBookView());
	}
	
	public CellShiftEdit(com.tf.calc.CalcWindow window, CVSelectionCopyData data)
	{
		super((CalcSheetView)window.getBookView(), data);
	}
	
	
	public void setUndoAction (CellContentUndoEdit undo) {
        undoAction = undo;
    }
	
	private int askConfirm(String message)
	{
		return MessageBox.confirm((Component)getWindow(), message, getWindow().getApplicationName(), 0);
	}
	
	///////////////////////////// 예외처리용 메시지 출력 ////////////////////////////////////////
    
    private final void reportCannotMove() {
        showMessage(UiResources.getMessage(32));
    }
    
    private final void reportCannotShift() {
        showMessage(UiResources.getMessage(13));
    }
    
    private final void reportOverlap() {
        showMessage(UiResources.getMessage(33));        
    }
    
	/**
	 * Widens the given range to the region that a shift of this type can disturb, reaching to the
	 * sheet's last row, last column or both. Rows 5–9, columns 2–4 with type 2 give rows 5 to
	 * MAX_ROW, columns 2–4; with type 3 they give rows 5–9, columns 2 to MAX_COLUMN. Types 0 and 4
	 * build the same shape, as do 2 and 6, and any type above 6 takes the default, which matches
	 * type 3.
	 */
	private CcDocumentRowRange buildRange(CcDocumentRowRange p_Range, byte moveType){
	    CcDocumentRowRange result = null;

	    
	    switch (moveType) {
	        case 0 :                  
	            result = new CcDocumentRowRange(p_Range.getFirstRow(), 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
	            break;
	        case 1 :
	            result = new CcDocumentRowRange(0, p_Range.getFirstColumn(), CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
	            break;
	        case 2 :
	            result = new CcDocumentRowRange(p_Range.getFirstRow(), p_Range.getFirstColumn(), CcDocumentRowRange.MAX_ROW, p_Range.getLastColumn());
	            break;
	        case 3 :
	            result = new CcDocumentRowRange(p_Range.getFirstRow(), p_Range.getFirstColumn(), p_Range.getLastRow(), CcDocumentRowRange.MAX_COLUMN);
	            break;
	        case 4 :                 
	            result = new CcDocumentRowRange(p_Range.getFirstRow(), 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
	            break;
	        case 5 :
	            result = new CcDocumentRowRange(0, p_Range.getLastColumn(), CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
	            break;
	        case 6 :
	            result = new CcDocumentRowRange(p_Range.getFirstRow(), p_Range.getFirstColumn(), CcDocumentRowRange.MAX_ROW, p_Range.getLastColumn());
	            break;
	        default :
	            result = new CcDocumentRowRange(p_Range.getFirstRow(), p_Range.getFirstColumn(), p_Range.getLastRow(), CcDocumentRowRange.MAX_COLUMN);
	            break;
	    }
	    
	    return result;
	}
	    
    private boolean isRowMoveType(byte moveType){
        
        // Types 0 to 3 return false; every other value, including the codes 4 to 7 that toMoveCode
        // produces, returns true.
        switch (moveType) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
                return false;
            default:
                return true;
        }
    }
    
    /*
     * Reports a conflict when the shift would cut through a range formula,
     * that is when the formulas touching a range are not all inside it.
     */
    protected boolean checkConflicts(com.tf.ccdoc.RangeList p_Ranges, CcDocumentRowRange[] destRanges, byte moveType) {

        // A destructive type with destination ranges asks the user first. Any answer other than 0
        // ends the check with true, which stops the shift.
        if (!isNonDestructive(moveType) && destRanges != null) {
        	CalcViewFrame mainFrame = CalcViewRegistry.getCurrent();
        	if (MessageBox.confirm(mainFrame.getBookView(), UiResources.getMessage(26), mainFrame.getApplicationName(),
        			0) != 0){
        		return true;
        	}
        }
        
        // The sheet must be a SheetDocument or this cast fails.
        com.tf.calc.doc.RangeFormulaList array = ((com.tf.calc.doc.SheetDocument)sheet).getFormulaRanges();

        boolean isRowMoveType = isRowMoveType(moveType);
        
        // For each selected range, findIncluding returns the formulas touching it and findWithin
        // those wholly inside it. Unequal counts mean some formula reaches outside, so the shift
        // would split it. Types above 3 also test the selected range itself before testing the
        // widened range.
        for(int i=0; i<p_Ranges.size(); i++){
        
	    	if(isRowMoveType){
	    		RangeFormulaList result = array.findIncluding(p_Ranges.get(i));
	    		if(result.size() > 0) {
	    		    RangeFormulaList result2 = array.findWithin(p_Ranges.get(i));
	    			if(result.size() != result2.size()) {
	        		    showMessage(UiResources.getMessage(50));
	        			return true;
	    		    }
	    		}
	    	}	
	        
			CcDocumentRowRange pr = buildRange(p_Ranges.get(i), moveType);
			RangeFormulaList result = array.findIncluding(pr);
		    if(result.size() > 0) {
		        RangeFormulaList result2 = array.findWithin(pr);
		    	if(result.size() != result2.size()){
	    		    showMessage(UiResources.getMessage(50));
	    			return true;
	    		}
		    }
        }

        if (p_Ranges.hasOverlap()) {
            reportCannotMove();
            return true;
        }
        
        // The remaining tests apply only when the move type draws on the clipboard.
        if (usesClipboard(moveType)) {
            
            // check the case of drop on the clipboard's range
            if (isOnClipboardRange(p_Ranges, moveType)) {                
                reportClipboardRange();
                return true;
            }
                            
            // check clipboard range if congested MergedCells
            if (clipboard != null && clipboard.getMode() != 1 && clipboard.getType() == 8) {
                CcDocumentRowRange checkRange = (CcDocumentRowRange) p_Ranges.get(0).clone();
                												
                if(sheet.getMergedRegions().getOverlapping(checkRange) != null){
                	showMessage(UiResources.getMessage(36));
                    return true;
                }
            }          	
        	
        	
			// check clipboard(range) on sheet that may be congested with other areas.        	
            if (clipboard != null 
            		&& (clipboard.getType() == 8 
            				|| clipboard.getType() == 3
            				|| clipboard.getType() == 5)){
            	// check if selection count over one
            	if(p_Ranges.size() != 1){
                    reportCannotShift();
            		return true;
            	}
            	
            	// Only a clipboard copied from this same sheet is compared against its own source
            	// range.
            	if(clipboard.getSheet() == sheet){
                    CcDocumentRowRange checkRange = (CcDocumentRowRange) p_Ranges.get(0).clone();                    
            		CcDocumentRowRange sheetRange = clipboard.getRanges()[0];
                	// Types other than 0 and 2 compare row spans and first columns; types 0 and 2
                	// compare column spans and first rows. b2 is evaluated only when the spans
                	// differ, so b1 and b2 are never both true. Because && binds before ||, the
                	// drop is refused when the spans partly overlap and the drop starts before the
                	// source, or when the spans match and the drop starts after the source's first
                	// edge but inside the source. With source columns 3–6 and equal rows, a drop
                	// at column 4 is refused and a drop at column 7 is not.
                	if(moveType != 0
            				&& moveType != 2){
            			boolean b1 = checkRange.getRowSpan().matches(sheetRange.getRowSpan()) ? true : false;
            			boolean b2 = false;
            			if(!b1){
            				b2 = checkRange.getRowSpan().overlaps(sheetRange.getRowSpan()) ? true : false;
            			}            			
            			if(b2 == true && checkRange.getFirstColumn() < sheetRange.getFirstColumn()
            					|| b1 == true && b2 == false && checkRange.getFirstColumn() > sheetRange.getFirstColumn()
            						&& checkRange.getFirstColumn() <= sheetRange.getLastColumn()){
                            reportOverlap();
            				return true;
            			}
            		}else{
            			boolean b1 = checkRange.getColumnSpan().matches(sheetRange.getColumnSpan()) ? true : false;
            			boolean b2 = false;
            			if(b1 == false){
            				b2 = checkRange.getColumnSpan().overlaps(sheetRange.getColumnSpan()) ? true : false;
            			}            			
            			if(b2 == true && checkRange.getFirstRow() < sheetRange.getFirstRow()
            					|| b1 == true && b2 == false && checkRange.getFirstRow() > sheetRange.getFirstRow()
           							&& checkRange.getFirstRow() <= sheetRange.getLastRow()){
                            reportOverlap();
            				return true;
            			}            			
            		}
            	}
            }
        }
        
        return false;
    }

    /**
     * Only clipboard types 8, 3 and 5 are pasted here, into the range just opened by the shift.
     * undo must be a CellContentUndoEdit. The paste undo is added as a sub-edit of its last edit
     * only: undoing the shift takes the pasted cells away, so it is not undone a second time.
     */
    protected final void applyShiftEdit(CcDocumentRowRange pr, 
    									byte direction, ShiftUndoEdit undo)
        throws EditException 
    {
		// check clipboard type to decide if process here.
		if (clipboard != null 
				&& (clipboard.getType() == 8
						|| clipboard.getType() == 3
						|| clipboard.getType() == 5)){
			// 'Shift cells' feature of clipboard.
			CalcBookView view = CalcViewRegistry.getCurrent().getBookView();
			PasteSpecialOptions options = new PasteSpecialOptions();
			options.put("bookView", view);
			options.put("sheet", view.getActiveSheet());
			// The cloned range keeps later changes to pr from reaching the paste.
			options.put("ranges", new CcDocumentRowRange[]{(CcDocumentRowRange) pr.clone()});
			com.tf.calcedit.edit.ClipboardEdit cellEdit = null;

			// Mode 1 clipboards go through SelectionCopyEdit; every other mode goes through
			// PasteCommand.
			if(clipboard.getMode() == 1){
				cellEdit = new SelectionCopyEdit(clipboard);
			}else{
				cellEdit = new PasteCommand(clipboard);
			}
			
        	try
            {
				cellEdit.execute(options);
				// refresh a undo's range with a sub-undo's range
				CellContentUndoEdit undoEdit = (CellContentUndoEdit)undo;
				undoEdit.lastEdit().addSubEdit(cellEdit.getUndoEdit());
            }
            catch(RuntimeException re)
            {
                throw re;
            }
		}
    }
    
    protected final void repaintBook() {
        ((CalcWindow)getWindow()).getBookView().repaint();
    }
    
    protected final void updateView(CellRange range) {
    	CellEditorView view = (CellEditorView)getView();
        view.refresh(range);
    }
    
    /**
     * This method finds affected area of the ranges for the move type.
     */	
    public CcDocumentRowRange[] getAffectedRanges(com.tf.ccdoc.RangeList transferRanges, byte moveType) {
    	
    	com.tf.ccdoc.RangeList affectedRanges = (com.tf.ccdoc.RangeList)transferRanges.clone();
    	
    	// Types 2 and 6 stretch each range down to MAX_ROW, and types 3 and 7 stretch it right to
    	// MAX_COLUMN; other types keep the ranges as given. Rows 4–6, columns 1–2 with type 6
    	// become rows 4 to MAX_ROW, columns 1–2, and the merged regions affected by that area are
    	// returned.
    	if(moveType == 2
    			|| moveType == 6){
    		for(int i=0; i<affectedRanges.size(); i++){
    			affectedRanges.get(i).setLastRow(CcDocumentRowRange.MAX_ROW);
    		}    		
    	}else if(moveType == 3
    			|| moveType == 7){
    		for(int i=0; i<affectedRanges.size(); i++){
    			affectedRanges.get(i).setLastColumn(CcDocumentRowRange.MAX_COLUMN);
    		}    		
    	}
    	
    	
        CcDocumentRowRange[] result = CcDocumentRowRange.toArray(sheet.getMergedRegions().getAffected(affectedRanges));

        return result;
    }
	
	protected com.tf.calcedit.undo.ShiftUndoEdit createUndo(
								byte direction, 
								com.tf.ccdoc.RangeList src,
								com.tf.ccdoc.RangeList dst,
								CcDocumentRowRange[] chunk)
	{
		// A preset undo from setUndoAction takes precedence, and the arguments are then ignored.
		if (undoAction != null) {
		    return undoAction;
		} else {
		    return new CellContentUndoEdit(
		            book, sheet,
		            direction, src, dst, chunk);
		}
	}
	
	protected com.tf.calcedit.undo.RangeUndoEdit createUndoRange(
			byte direction, 
			CcDocumentRowRange range)
	{
        // The record is asked to paste back only for a clipboard in mode 0. With no clipboard, or
        // any other mode, the flag is false.
        boolean needPaste = false;
        if (clipboard != null && clipboard.getMode() == 0) {
            needPaste = true;
        }
        
		// The range is cloned so the record keeps the range as it was at this point.
		return new CopyPasteEdit(
				book, sheet,
				direction, (CcDocumentRowRange)range.clone(), needPaste);
	}
	
	/**
	 * Map between shift direction and move direction
	 */
	private byte toMoveCode(int direction)
	{
	    byte moveDirection;
		
	    // Maps 0 to 4, 1 to 5, 2 to 6 and every other value to 7. doEdit passes these codes to
	    // executeDelete, whose cases are 4 to 7.
	    switch (direction) {
		    case 0 :
		        moveDirection = 4;
		        break;
		        
		    case 1 :
		        moveDirection = 5;
		        break;
		        
    		case 2 :
    			moveDirection = 6;
    			break;
    			
    		default:
    		    moveDirection = 7;
	    }
		
		return moveDirection;
	}
	
	/**
	 * Execute edit - shift cells and data.
	 * When the clipboard holds a cut range of this sheet, the cells are
	 * inserted at the drop position, the source range is deleted and the
	 * inserted range is set as selection of the undo.
	 */
	protected void doEdit(CcDocumentRowRange pr, byte mode, ShiftUndoEdit undo)
    throws EditException 
	{
        byte direction = mode;
        
		// Recorded before the edits, because the shared clipboard is cleared at the end when it
		// was in mode 1.
		boolean selFlag = false;
		
		if(clipboard != null){
			selFlag = clipboard.getMode() == 1;
			
			// Only the clipboard's first range is treated as the source.
			CcDocumentRowRange sr = clipboard.getRanges()[0];
			com.tf.ccdoc.ActiveSheet ash = clipboard.getSheet();
			switch(direction)
			{
				case 0 :
				case 2 :
					// Same sheet and identical column span: rows inserted or removed at one block
					// shift the other.
					if(ash == sheet && sr.getColumnSpan().matches(pr.getColumnSpan())){
						if(clipboard.getMode() == 1){
							CcDocumentRowRange cr = (CcDocumentRowRange) pr.clone();  
							// Drop below the source: the insert at pr leaves the source in place,
							// then deleting the source pulls the inserted block up by the source's
							// row count, and cr follows it. Source rows 2–4 with drop rows 10–12
							// leave the selection on rows 7–9.
							if(cr.getFirstRow() > sr.getFirstRow()){
								// clipboard sheet is ahead of drop position
								executeInsert(pr, direction, undo);
								executeDelete(sr, toMoveCode(direction), undo);
								cr.setRows(cr.getFirstRow() - sr.getRowCount(), cr.getLastRow() - sr.getRowCount());
							}else{
								// behind
								if(pr.getFirstRow() < sr.getFirstRow()){
									sr.setRows(sr.getFirstRow() + pr.getRowCount(), sr.getLastRow() + pr.getRowCount());
								}
								executeInsert(pr, direction, undo);
								executeDelete(sr, toMoveCode(direction), undo);
							}
							// The new selection is the block at its final position, and the undo
							// keeps a copy of it.
							com.tf.ccdoc.RangeList sources = sheet.getSelection();
							sources.set(cr);
							sources.setActiveCell(cr.getFirstRow(), cr.getFirstColumn());
							undo.setSelection((com.tf.ccdoc.RangeList)sources.clone());
						}else{
					        // Other clipboard modes only insert, but still keep sr in step with
					        // rows pushed down by the insert.
					        if(pr.getFirstRow() < sr.getFirstRow()){
					            sr.setRows(sr.getFirstRow() + pr.getRowCount(), sr.getLastRow() + pr.getRowCount());
					        }
					        executeInsert(pr, direction, undo);
						}
					}else{
						executeInsert(pr, direction, undo);
					}
					break;
				case 1 :
				case 3 :
					// Same steps on columns when the row spans match. For a drop right of the
					// source, the selection moves left by the source's column count.
					if(ash == sheet && sr.getRowSpan().matches(pr.getRowSpan())){
						if(clipboard.getMode() == 1){
							CcDocumentRowRange cr = (CcDocumentRowRange) pr.clone(); 
							if(cr.getFirstColumn() > sr.getFirstColumn()){
								// clipboard sheet is ahead of drop position
								executeInsert(pr, direction, undo);
								executeDelete(sr, toMoveCode(direction), undo);
								cr.setColumns(cr.getFirstColumn() - sr.getColumnCount(), cr.getLastColumn() - sr.getColumnCount());
							}else{
								// behind
								if(pr.getFirstColumn() < sr.getFirstColumn()){
									sr.setColumns(sr.getFirstColumn() + pr.getColumnCount(), sr.getLastColumn() + pr.getColumnCount());
								}
								executeInsert(pr, direction, undo);
								executeDelete(sr, toMoveCode(direction), undo);
							}
							com.tf.ccdoc.RangeList tops = sheet.getSelection();
							tops.set(cr);
							tops.setActiveCell(cr.getFirstRow(), cr.getFirstColumn());
							undo.setSelection((com.tf.ccdoc.RangeList)tops.clone());
						}else{
					        if(pr.getFirstColumn() < sr.getFirstColumn()) {
					            sr.setColumns(sr.getFirstColumn() + pr.getColumnCount(), sr.getLastColumn() + pr.getColumnCount());
					        }
					        
							executeInsert(pr, direction, undo);	
						}
					} else{
						executeInsert(pr, direction, undo);
					}
					break;
			}
		}else{
			executeInsert(pr, direction, undo);
		}
		// After a mode-1 clipboard operation the shared clipboard is emptied.
		if(selFlag){
			com.tf.calcview.edit.CVClipboard.SHARED.clear();
		}
	}
	
	
	
	/**
	 * Registers an undo record for pr with undo before touching the sheet, then snapshots the
	 * shapes overlapping pr and changes the sheet by mode. Modes 0, 1 and 2 call insertColumns,
	 * insertRowsAt and deleteBlock; any other mode calls insertBlock. Clipboard content is then
	 * pasted through applyShiftEdit, and only after that are the shapes recorded again.
	 */
	private void executeInsert(CcDocumentRowRange pr, byte mode, ShiftUndoEdit undo)
	throws EditException 
	{		
		CopyPasteEdit undoRangeEdit = (CopyPasteEdit)createUndoRange(mode, pr);
		undo.addEdit(undoRangeEdit);
	    List overlappingShapes = ((com.tf.calc.doc.SheetDocument)sheet).findOverlappingShapes(pr, mode);
        undoRangeEdit.captureShapes(overlappingShapes);
        
		switch(mode)
		{
			case 0 :                  
				sheet.insertColumns(pr.getFirstRow(), pr.getLastRow());
				break;
				
			case 1 :
			    sheet.insertRowsAt(pr.getFirstColumn(), pr.getLastColumn());
				break;
				
			case 2 :
			    sheet.deleteBlock(pr.getFirstRow(), pr.getFirstColumn(), pr.getLastRow(), pr.getLastColumn());
				break;
				
			default :
			    sheet.insertBlock(pr.getFirstRow(), pr.getFirstColumn(), pr.getLastRow(), pr.getLastColumn());
				break;
		}		
		
	    this.applyShiftEdit(pr, mode, undo);
	    
	    // Taken after the paste, so this snapshot reflects the sheet with the clipboard content in
	    // place.
	    undoRangeEdit.captureRedoShapes(overlappingShapes);
	}
	
	/**
	 * Follows the same steps as executeInsert, using the codes from toMoveCode. Code 4 calls
	 * shiftRowsUp, 5 calls shiftColumnsLeft, 6 calls shiftBlockDown and any other code calls
	 * shiftBlockRight. Nothing is pasted here.
	 */
	protected void executeDelete(CcDocumentRowRange pr, byte mode, ShiftUndoEdit undo)
	throws EditException 
	{
		CopyPasteEdit undoRangeEdit = (CopyPasteEdit)createUndoRange(mode, pr);
		undo.addEdit(undoRangeEdit);
        List overlappingShapes = ((com.tf.calc.doc.SheetDocument)sheet).findOverlappingShapes(pr, mode);
        undoRangeEdit.captureShapes(overlappingShapes);
		
		switch(mode){
			case 4 :                 
			    sheet.shiftRowsUp(pr.getFirstRow(), pr.getLastRow());
				break;
				
			case 5 :
			    sheet.shiftColumnsLeft(pr.getFirstColumn(), pr.getLastColumn());
				break;
				
			case 6 :
			    sheet.shiftBlockDown(pr.getFirstRow(), pr.getFirstColumn(), pr.getLastRow(), pr.getLastColumn());
				break;
				
			default :
			    sheet.shiftBlockRight(pr.getFirstRow(), pr.getFirstColumn(), pr.getLastRow(), pr.getLastColumn());
				break;
		}
		
        undoRangeEdit.captureRedoShapes(overlappingShapes);		
	}
}
