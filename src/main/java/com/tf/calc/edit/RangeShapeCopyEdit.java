/*
 * Copies a shape like ShapeCopyEdit but drops it at the top-left cell of the first target range.
 * initContext reads the "ranges" entry with the target view and sheet and builds the copy through
 * copyRange with a null range, and applyShape moves it to that range's start row and column
 * instead of attaching it.
 */
package com.tf.calc.edit;

import com.tf.calcview.edit.CVShapeCopyData;
import com.tf.ccdoc.CcDocumentRowRange;

public class RangeShapeCopyEdit extends ShapeCopyEdit {

    /** Target ranges; the shape is placed at the first one. */
    private CcDocumentRowRange[] ranges;

    public RangeShapeCopyEdit(CVShapeCopyData data) {
        super(data);
    }

    protected void initContext(com.tf.calcedit.edit.EditRequest context) {
        targetBookView = (com.tf.calc.view.CalcSheetView)context.get("bookView");
        targetSheet = (com.tf.calc.doc.SheetDocument)context.get("sheet");
        ranges = (CcDocumentRowRange[])context.get("ranges");

        targetShape = shape.copyRange(targetBookView.getSelectionModel(), null, true);
    }
    
    protected void applyShape() {
        
        targetShape.moveTo(targetBookView.getSelectionModel(), ranges[0].getStartRow(), ranges[0].getStartColumn(), false);
        
    }

    public int getEditType() {
        return 41;
    }

}
