/*
 * Pastes an image like ImagePasteEdit but places it at the top-left cell of the first target range
 * instead of attaching it through the selection model. initContext also reads the "ranges" entry
 * from the request, and applyShape then moves the shape to that range's start row and column.
 */
package com.tf.calc.edit;

import com.tf.ccdoc.CcDocumentRowRange;

import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

public class RangeImagePasteEdit extends ImagePasteEdit implements com.tf.calcview.edit.CVClipboard {

    /** Target ranges; the image is placed at the first one. */
    private CcDocumentRowRange[] ranges;

    public RangeImagePasteEdit(BufferedImage image) {
        super(image);
    }

    public RangeImagePasteEdit(Transferable transferable) throws com.tf.calcedit.exception.NoDataException {
        super(transferable);
    }

    protected void initContext(com.tf.calcedit.edit.EditRequest context) {
        bookView = (com.tf.calc.view.CalcSheetView)context.get("bookView");
        sheet = (com.tf.calc.doc.SheetDocument)context.get("sheet");
        ranges = (CcDocumentRowRange[])context.get("ranges");

        shape = createShapeCopy();
    }
    
    protected void applyShape() {
        
        // ranges must be non-null with at least one entry; only the first range is used.
        shape.moveTo(bookView.getSelectionModel(), ranges[0].getStartRow(), ranges[0].getStartColumn(), false);
        
    }

    public int getEditType() {
        return 42;
    }

}
