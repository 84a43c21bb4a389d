/*
 * Pastes a copy of a shape from copy data into a target sheet's drawing. prepareData takes the
 * source view, sheet and shape from the copy data; prepareEdit refuses when the view mode is not
 * editable and otherwise reads the target view and sheet from the request and makes the target
 * copy; execute then places and adds it with repainting off and finally repaints. Source and
 * target are held in separate fields, and subclasses override initContext and applyShape to change
 * how the copy is made and placed.
 */
package com.tf.calc.edit;

import com.tf.calcview.edit.CVShapeCopyData;
import com.tf.drawing.ShapeList;

import java.awt.datatransfer.Transferable;

import javax.swing.undo.AbstractUndoableEdit;

public class ShapeCopyEdit extends com.tf.calcedit.edit.ClipboardEdit implements com.tf.calcview.edit.CVClipboard {

    // source, taken from the copy data.
    protected com.tf.calc.view.CalcSheetView bookView;
    protected com.tf.calc.doc.SheetDocument sheet;

    protected com.tf.ccdoc.ShapeGroup shape;

    // this should be init by context.
    protected com.tf.calc.view.CalcSheetView targetBookView;
    protected com.tf.calc.doc.SheetDocument targetSheet;

    protected com.tf.ccdoc.ShapeGroup targetShape;

    protected ShapeList shapeDrawing;

    public ShapeCopyEdit(CVShapeCopyData data) {
        super();
        this.copyData = data;
    }

    public ShapeCopyEdit(Transferable transferable) throws com.tf.calcedit.exception.NoDataException {
        super(transferable);
    }

    /**
     * Loading from a Transferable always throws IllegalStateException.
     */
    protected void loadFromTransferable(Transferable transferable) {

        throw new IllegalStateException("Not Used !");
    }

    public String[] getFlavorNames() {
        return null;
    }

    protected void createUndo() {
    }

    protected void prepareData() {

        bookView = (com.tf.calc.view.CalcSheetView)((CVShapeCopyData)copyData).getBookView();
        sheet = (com.tf.calc.doc.SheetDocument)((CVShapeCopyData)copyData).getSheet();
        shape = ((CVShapeCopyData)copyData).getShape();
    }

    protected void initContext(com.tf.calcedit.edit.EditRequest context) {
        targetBookView = (com.tf.calc.view.CalcSheetView)context.get("bookView");
        targetSheet = (com.tf.calc.doc.SheetDocument)context.get("sheet");

        // The copy is made for the target view's selection model, not the source one.
        targetShape = shape.copyFor(targetBookView.getSelectionModel(), true);

    }

    protected boolean prepareEdit(com.tf.calcedit.edit.EditRequest context) {

        // With a non-editable view mode a message is shown and the request is dropped before any
        // target field or the shape list is touched.
        if(!com.tf.calcview.view.CalcViewAccessor.ViewModes.isEditable()){
            com.tf.calc.ui.UiResources.showMessage(52);
            return false;
        }

        initContext(context);
        shapeDrawing = targetSheet.getDrawing().getShapeList();
        shapeDrawing.setEditable(false);

        return true;
    }

    protected void repaintView() {
        targetBookView.repaint();
    }

    protected void onAfterExecute() {}

    public void execute(com.tf.calcedit.edit.EditRequest req) {

        prepareData();
        
        if (prepareEdit(req)) {

            // createUndo has no body here and getUndoEdit returns null, so no undo edit results.
            if (req.isUndoable()) {
                createUndo();
            }

            targetBookView.setRepaintEnabled(false);
            com.tf.ccdoc.ShapeGroup drawing = (com.tf.ccdoc.ShapeGroup)targetSheet.getDrawing();
            applyShape();
            // The render context comes from the target view's selection model.
            drawing.addShape(targetShape, targetBookView.getSelectionModel().getRenderContext());
            targetShape.setSelected(true);

            targetBookView.setRepaintEnabled(true);
            // repaintView runs only after repainting is switched back on.
            repaintView();
        }
    }

    protected void applyShape() {
        targetShape.attachTo(targetBookView.getSelectionModel(), targetSheet.getDrawing());
    }

    public int getEditType() {
        return 0;
    }

    public AbstractUndoableEdit getUndoEdit() {
        return null;
    }

}
