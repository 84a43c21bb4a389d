/*
 * Column header for a calc sheet that plugs calc behaviour into the generic ColumnHeader. The
 * constructor replaces the inherited selector with a CellCursorSelector bound to the sheet bean.
 * createMouseHandler supplies a ColumnMouseHandler, and the resize and unhide cursors are the
 * column variants from CalcResources.
 */
package com.tf.calc.view;

import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.view.ColumnHeader;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.view.ColumnHeaderHandler;
import com.tf.calcview.view.SheetView;

import java.awt.Cursor;

@SuppressWarnings("serial")
public class CalcCellView extends ColumnHeader implements CVClipboard {

    //////////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTOR
    //
    //////////////////////////////////////////////////////////////////

    public CalcCellView(SheetView view) {
        
        super(view);
        
        // This is assigned after super(view) returns, so it replaces any selector the base
        // constructor set. The cast requires the view's sheet bean to be a CalcSheetView.
        selector = new com.tf.calc.view.CellCursorSelector
                ((CalcSheetView)view.getSheetBean(), this);
    }

    //////////////////////////////////////////////////////////////////
    //
    //  over ride METHODS
    //
    //////////////////////////////////////////////////////////////////

    protected ColumnHeaderHandler createMouseHandler() {
        
        // Each header gets its own ColumnMouseHandler, bound to this instance.
        return new com.tf.calc.view.ColumnMouseHandler(this);
    }

    /**
     * Returns the calc bean workbook belongs to.
     */
    private CalcSheetView getCalcBean() {
        
        // The cast holds only while the header's direct parent is a CalcSheetView; any other
        // parent throws ClassCastException.
        return (CalcSheetView) getParent();
    }
    
    /**
     * @return the document
     */
    private final SheetDocument getDocument() {
        
        return (SheetDocument) view.getDocument();
    }

    public Cursor getResizeCursor() {
        
        return com.tf.calc.ui.CalcResources.getResizeColumnCursor();
    }
    
    public Cursor getUnhideCursor() {
        
        return com.tf.calc.ui.CalcResources.getUnhideColumnCursor();
    }
}
