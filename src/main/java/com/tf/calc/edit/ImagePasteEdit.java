/*
 * Pastes a bitmap image into a sheet's drawing as a new shape. The image comes from the
 * constructor or from the clipboard's image flavor; execute calls prepareData, then prepareEdit,
 * which reads the view and sheet from the request and builds the shape, then attaches the shape
 * and adds it to the drawing with repainting switched off. Subclasses change placement through
 * initContext and applyShape, and afterPaste runs last.
 */
package com.tf.calc.edit;

import com.tf.calcview.edit.CVShapeCopyData;
import com.tf.drawing.ImageShape;
import com.tf.drawing.ShapeList;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.undo.AbstractUndoableEdit;

public class ImagePasteEdit extends com.tf.calcedit.edit.ClipboardEdit implements com.tf.calcview.edit.CVClipboard {

    // this should be init by context.
    protected com.tf.calc.view.CalcSheetView bookView;
    protected com.tf.calc.doc.SheetDocument sheet;

    protected BufferedImage image;
    protected com.tf.ccdoc.ShapeGroup shape;

    private ShapeList shapeDrawing;

    public ImagePasteEdit(BufferedImage image) {
        this.image = image;
    }

    public ImagePasteEdit(Transferable transferable) throws com.tf.calcedit.exception.NoDataException {

        super(transferable);
        // A clipboard image that could not be read ends the constructor with NoDataException.
        image = ((com.tf.calcview.edit.CVImageCopyData)copyData).getImage();

        if (image == null) {
            throw new com.tf.calcedit.exception.NoDataException();
        }
    }

    protected void loadFromTransferable(Transferable transferable) {
        try {
            // copyData is set only when the image flavor is offered; read errors are printed and
            // leave it as it was.
            if (transferable.isDataFlavorSupported(com.tf.calcview.edit.CVEditTransfer.IMAGE_FLAVOR)) {
                copyData =
                        new com.tf.calcview.edit.CVImageCopyData((Image)transferable
                                .getTransferData(com.tf.calcview.edit.CVEditTransfer.IMAGE_FLAVOR));
            }
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String[] getFlavorNames() {
        return null;
    }

    protected void createUndo() {
    }

    protected void prepareData() {
        // Only fills image when the constructor did not supply one.
        if (image == null) {
            image = ((com.tf.calcview.edit.CVImageCopyData)copyData).getImage();
        }
    }

    protected void initContext(com.tf.calcedit.edit.EditRequest context) {

        bookView = (com.tf.calc.view.CalcSheetView)context.get("bookView");
        sheet = (com.tf.calc.doc.SheetDocument)context.get("sheet");

        // createShapeCopy reads bookView and sheet, so both must be set before it runs.
        shape = createShapeCopy();
    }

    protected boolean prepareEdit(com.tf.calcedit.edit.EditRequest context) {
        initContext(context);
        shapeDrawing = sheet.getDrawing().getShapeList();
        // The sheet's shape list is set non-editable before the shape is added in execute.
        shapeDrawing.setEditable(false);

        return true;
    }

    protected void afterPaste() {
    }

    protected void onAfterExecute() {
    }

    public void execute(com.tf.calcedit.edit.EditRequest req) {
        prepareData();

        if (prepareEdit(req)) {
            // Repainting stays off from before applyShape until the shape is added, selected and
            // unhighlighted, then is switched back on.
            bookView.setRepaintEnabled(false);
            com.tf.ccdoc.ShapeGroup drawing = (com.tf.ccdoc.ShapeGroup)sheet.getDrawing();
            applyShape();
            drawing.addShape(shape, bookView.getSelectionModel().getRenderContext());
            shape.setSelected(true);
            shape.setHighlighted(false);
            bookView.setRepaintEnabled(true);
            afterPaste();
        }
    }

    protected void applyShape() {
        shape.attachTo(bookView.getSelectionModel(), sheet.getDrawing());
    }

    protected com.tf.ccdoc.ShapeGroup createShapeCopy() {

        ImageShape imageItem = com.tf.calcview.util.ViewUtils.createImageShape(image, sheet);

        imageItem.setSheet(sheet);
        sheet.prepareDrawing();
        imageItem.setShapeId(sheet.getNextShapeId());

        // The image shape is wrapped with the view, book and sheet in an edit context and passed
        // through CVShapeCopyData, whose shape is returned instead of the bare image shape.
        com.tf.calcview.edit.CVEditContext packet = new com.tf.calcview.edit.CVEditContext(0);
        packet.put("bookView", bookView);
        packet.put("book", bookView.getBook());
        packet.put("sheet", sheet);
        packet.put("shape", imageItem);

        CVShapeCopyData shapeData = new CVShapeCopyData(packet);

        return shapeData.getShape();
    }

    public int getEditType() {
        return 1;
    }

    public AbstractUndoableEdit getUndoEdit() {
        return null;
    }

}
