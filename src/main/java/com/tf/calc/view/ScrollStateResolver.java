/*
 * Decides, for a split sheet view, whether the row and column parts of a scroll state count as
 * scrolled, based on the view's reference state. Each strategy treats rows and then columns the
 * same way. An axis already scrolled becomes unscrolled when the view position is before the
 * split. An unscrolled axis becomes scrolled when the position is at or past the split. Otherwise
 * a reference or selection range decides. The strategies differ only in which range they read,
 * whether they test its first or last row and column, and whether they move the sheet's scroll row
 * or column.
 */
package com.tf.calc.view;

import com.tf.calc.view.reference.ReferenceState;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.ScrollState;
import com.tf.calcview.view.ViewPosition;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;

public class ScrollStateResolver extends com.tf.calcedit.view.ScrollPolicy {

    public ScrollStateResolver(BaseBookView view) {
        super(view);
    }
    
    /**
     * Returns the pending reference's range at the reference state's second index, or null when
     * there is no pending reference or that index is not below its range count.
     */
    private CcDocumentRowRange getCurrentCellSheet() {
        CalcSheetView calcBookView = (CalcSheetView) bookView;
        ReferenceState refState = (ReferenceState) calcBookView.getReferenceState();
        CellRange pendingRef = calcBookView.getPendingReference();
        if(pendingRef != null && refState.getSecondIndex() < pendingRef.getCount())
            return pendingRef.getRange(refState.getSecondIndex());
        return null;
    }
    
    private ScrollState adjustScrollForReference(ScrollState state) {
        
        ScrollState newState = state;
        
        ActiveSheet sheet = bookView.getActiveSheet();
        int horiPositon = ViewPosition.getInstance().getColumn();
        int verPositon = ViewPosition.getInstance().getRow();
        
        if(newState.isScrolled(true))
        {
            if(verPositon < sheet.getSplitRow()) 
            {
                newState = newState.withScrolled(true, false);
            }
        }
        else if(verPositon >= sheet.getSplitRow()) 
        {
            newState = newState.withScrolled(true, true);
        }
        else 
        {
            // Before the split, the axis still scrolls when the reference range starts strictly
            // below the split row. With split row 10, a first row of 12 scrolls and a first row of
            // 10 does not.
            CcDocumentRowRange cell = getCurrentCellSheet();
            if(cell != null) 
            {
                if(cell.getFirstRow() > sheet.getSplitRow()) 
                {
                    newState = newState.withScrolled(true, true);
                }                
            }
        }
        
        if(newState.isScrolled(false))
        {
            if(horiPositon < sheet.getSplitCol()) 
            {
                newState = newState.withScrolled(false, false);
            }
        }
        else if(horiPositon >= sheet.getSplitCol()) 
        {
            newState = newState.withScrolled(false, true);
        }
        else 
        {
            CcDocumentRowRange cell = getCurrentCellSheet();
            if(cell != null) 
            {
                if(cell.getFirstCol() > sheet.getSplitCol()) 
                {
                    newState = newState.withScrolled(false, true);
                }
            }
        }
            
        return newState;
    }
    
    /**
     * Unlike the reference case, this tests the range's last row and column, so a range that only
     * ends past the split still scrolls.
     */
    private ScrollState adjustScrollForRange(ScrollState state) {
        
        ScrollState newState = state;
        
        ActiveSheet sheet = bookView.getActiveSheet();
        CcDocumentRowRange cell = getCurrentCellSheet();
        int horiPositon = ViewPosition.getInstance().getColumn();
        int verPositon = ViewPosition.getInstance().getRow();
        
        if(newState.isScrolled(true))
        {
            if(verPositon < sheet.getSplitRow()) 
            {
                newState = newState.withScrolled(true, false);
            }
        }
        else if(verPositon >= sheet.getSplitRow()) 
        {
            // When the range ends before the current scroll row, the scroll row moves back to the
            // split row before the axis is marked scrolled. With split 10, scroll row 40 and last
            // row 20, the scroll row becomes 10.
            if (cell != null && cell.getLastRow() < sheet.getScrollRow()) {
                sheet.setScrollRow(sheet.getSplitRow());
            }
            newState = newState.withScrolled(true, true);
        }
            
        // 선택 영역 체크.
        else if(cell != null && cell.getLastRow() > sheet.getSplitRow()) {
            newState = newState.withScrolled(true, true);
        } 
        
        if(newState.isScrolled(false))
        {
            // In the scrolled column case, the view position is compared, as on the row
            // axis.
            if(horiPositon < sheet.getSplitCol()) 
            {
                newState = newState.withScrolled(false, false);
            }
        }
        else if(horiPositon >= sheet.getSplitCol()) 
        {
            // Column counterpart: the scroll column returns to the split column when the range
            // ends left of it.
            if (cell != null && cell.getLastCol() < sheet.getScrollCol()) {
                sheet.setScrollCol(sheet.getSplitCol());
            } 
            newState = newState.withScrolled(false, true);
        }
        
        // 선택 영역 체크.
        else if(cell != null && cell.getLastCol() > sheet.getSplitCol()) {
            newState = newState.withScrolled(false, true);
        }
        
        return newState;
    }
    
    private ScrollState adjustScrollForFormula(ScrollState state) {
    	
    	ScrollState newState = state;
        
        CalcSheetView calcBookView = (CalcSheetView) bookView;
        ActiveSheet sheet = bookView.getActiveSheet();
        int horiPositon = ViewPosition.getInstance().getColumn();
        int verPositon = ViewPosition.getInstance().getRow();
        
        if(newState.isScrolled(true))
        {
            if(verPositon < sheet.getSplitRow()) 
            {
                newState = newState.withScrolled(true, false);
            }
        }
        else if(verPositon >= sheet.getSplitRow()) 
        {
            newState = newState.withScrolled(true, true);
        }
        else 
        {
        	// Read per axis, so rows and columns fall back to the selection independently of each
        	// other.
        	CcDocumentRowRange cell = calcBookView.getFirstRange();
            if(cell == null) 
            {
                // 참조 범위가 없으면 현재 선택 영역을 사용한다.
                cell = sheet.getSelection().getActiveRange();
            }
            // Strictly past the split, as in the range case; a last row equal to the split row
            // does not scroll.
            if(cell.getLastRow() > sheet.getSplitRow()) 
            {
                newState = newState.withScrolled(true, true);
            }
        }
        
        if(newState.isScrolled(false))
        {
            if(horiPositon < sheet.getSplitCol()) 
            {
                newState = newState.withScrolled(false, false);
            }
        }
        else if(horiPositon >= sheet.getSplitCol()) 
        {
            newState = newState.withScrolled(false, true);
        }
        else 
        {
        	CcDocumentRowRange cell = calcBookView.getFirstRange();
            if(cell == null) 
            {
                // 참조 범위가 없으면 현재 선택 영역을 사용한다.
                cell = sheet.getSelection().getActiveRange();
            }
            if(cell.getLastCol() > sheet.getSplitCol()) 
            {
                newState = newState.withScrolled(false, true);
            }
        }
            
        return newState;
    }

    /**
     * control reaches only the superclass rule; the reference and formula strategies ignore it.
     */
    protected ScrollState adjustScrollState(ScrollState state, boolean control) {
        ReferenceState refState = (ReferenceState) bookView.getReferenceState();
        // Any specified reference state returns here, before the mode is read: SET uses the
        // reference rule and every other specified state uses the range rule.
        if(refState.getState() != ReferenceState.UNSPECIFIED) {
            if(refState.getState() == ReferenceState.SET) {
                return adjustScrollForReference(state);
            } else {
                return adjustScrollForRange(state);
            }
        }
        // Modes 1 and 3 use the formula rule; any other mode falls back to the superclass.
        if(refState.getMode() == 1 || 
                refState.getMode() == 3) {
            return adjustScrollForFormula(state);
        }
        
        return super.adjustScrollState(state, control);
    }
}
