/*
 * Row header for a calc sheet and the row counterpart of the column header class. The constructor
 * installs a CellCursorSelector for the sheet bean, createMouseHandler supplies a RowMouseHandler,
 * and the cursors are the row variants from CalcResources. Private helpers reach the parent
 * CalcSheetView, its sheet tab bar and the sheet document through casts.
 */
package com.tf.calc.view;

import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.view.RowHeader;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.view.RowHeaderHandler;
import com.tf.calcview.view.SheetView;

import java.awt.Cursor;

@SuppressWarnings("serial")
public class CalcSheetView2 extends RowHeader implements CVClipboard {

    //////////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTOR
    //
    //////////////////////////////////////////////////////////////////

    public CalcSheetView2(SheetView view) {
        
        super(view);
        
        // Set after super(view), replacing any selector the base constructor assigned. The sheet
        // bean must be a CalcSheetView or the cast fails.
        selector = new com.tf.calc.view.CellCursorSelector
                ((CalcSheetView)view.getSheetBean(), this);
    }

    //////////////////////////////////////////////////////////////////
    //
    //  over ride METHODS
    //
    //////////////////////////////////////////////////////////////////

    protected RowHeaderHandler createMouseHandler() {
        
        // The handler is bound to this header instance.
        return new com.tf.calc.view.RowMouseHandler(this);
    }
    
   /**
     * Returns the calc bean workbook belongs to.
     */
    private CalcSheetView getCalcBean() {
        
        // Valid only while the header's direct parent is a CalcSheetView.
        return (CalcSheetView) getParent();
    }

    /**
     * Returns the sheet tab bar of the calc bean.
     */
    private SheetTabBar getTabBar() {
        
        // A second cast: the bean's sheet tabs must be a SheetTabBar.
        return (SheetTabBar) getCalcBean().getSheetTabs();
    }
    
    /**
     * @return the document
     */
    private final SheetDocument getDocument() {
        
        return (SheetDocument) view.getDocument();
    }
 
    public Cursor getResizeCursor() {
        
        return com.tf.calc.ui.CalcResources.getResizeRowCursor();
    }
    
    public Cursor getUnhideCursor() {
        
        return com.tf.calc.ui.CalcResources.getUnhideRowCursor();
    }

}
