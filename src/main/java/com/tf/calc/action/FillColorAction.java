/*
 * Applies the color picked in a fill-color chooser either to the selected cells or to the selected
 * drawing shapes, and copies the choice to the matching chooser in the other toolbar. With no
 * shapes selected, the color index is written to the cell selection inside an undoable
 * SelectionCompoundEdit. Otherwise each selected shape gets a copied format with fill turned on
 * and the new color, inside one update batch of the drawing main bean. The event source must be
 * the TFColorChooser that fired, since both the color and the toolbar pairing are read from it.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.ControlToolBar;
import com.tf.common.control.TFColorChooser;
import com.tf.drawing.ColorMap;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeFormat;
import com.tf.drawing.ShapeList;
import com.tf.drawing.handler.ShapeChangeHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.HashMap;

public class FillColorAction extends AbstractCalcAction {

    static final public String NAME = "FILLCOLOR";

    /**
     * Shared instance; the six bindings are passed unchanged to the superclass constructor with
     * NAME.
     */
    static final public FillColorAction INSTANCE = new FillColorAction(
                                                        new ActionBinding[] { CalcViewCopyAction.BINDING,
                                                                                CalcViewPasteAction.BINDING,
                                                                                CalcViewUndoAction.BINDING,
                                                                                CalcViewWorksheetAction.BINDING,
                                                                                CalcViewSelectAllAction.BINDING,
                                                                                CalcViewItalicAction.BINDING });

    /**
     * @param actionBinder
     */
    public FillColorAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        final CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();

        SheetDocument document = calcWindow.getDocument2();

        ShapeList  sl = document.getDrawingContainer().getSelectedShapes();

        //NOTE : update the chooser color in the view.
        TFColorChooser chooser = (TFColorChooser)e.getSource();
        // The other toolbar's chooser is updated first, whether the color lands on cells or on
        // shapes.
        updateChooser(calcWindow, chooser);

        // A null or empty shape selection sends the color to the cells.
        if (sl==null || sl.getShapeCount()==0) {

            // The edit is built on a clone of the cell selection, taken before the format is
            // applied.
            SelectionCompoundEdit ue = new SelectionCompoundEdit("Color", (CellEditorView) calcWindow.getBookView().getEditorView(), document, (RangeList) (document.getSelection().clone()));
            // Source state is saved before applyFormatCode and destination state after it, with
            // end() called between them.
            ue.saveSourceState();    // save source state
            ue.end();
            // The chooser's selected index is narrowed to a byte and applied as the format code of
            // the selected cells.
            document.applyFormatCode((byte)chooser.getSelectedColorIndex());
            ue.saveDestinationState();    // save destination state

            CalcSheetView calcSheetView = (CalcSheetView) calcWindow.getBookView();
            // The completed edit is posted to the sheet view's undo support, then the view
            // repaints.
            calcSheetView.getUndoSupport().postEdit(ue);
            ((Component) calcWindow).requestFocus();
            calcSheetView.repaint();

            // The window takes focus first and the book view last, so the book view ends up
            // holding it.
            calcWindow.getBookView().requestFocus();
            
        } else {
            HashMap map = new HashMap();
            DrawingShape shape = null;
            ShapeFormat format = null;
            ShapeFormat newFormat = null;


            ColorMap colorMap = null;

            DrawingDocument drawingDocument = document.getDrawingDocument();
            // Without a drawing document colorMap stays null and reaches applyFillColor as null.
            if (drawingDocument != null ) {
                colorMap = drawingDocument.getColorMap();
            }

            final DrawingMainBean mainBean = (DrawingMainBean)calcWindow.getMainBean();

            // beginUpdate and endUpdate bracket every shape change in the loop, and fireUpdate is
            // called once after the loop.
            mainBean.getUpdateController().beginUpdate();

            for (int i = 0; i < sl.getShapeCount(); i++) {
                shape = sl.getShape(i);
                format = shape.getFormat();

                // A shape with no format starts from a new ShapeFormat(false) instead of a copy,
                // so fill can still be set on it.
                if (format != null) {
                    newFormat = format.copy();
                } else {
                    newFormat = new ShapeFormat(false);
                }

                newFormat.setFilled(true);
                com.tf.drawing.util.ColorUtils.applyFillColor(newFormat, chooser, colorMap, mainBean);
                // One map is reused for all shapes; each put replaces the FORMAT entry, so every
                // shape receives its own newFormat object.
                map.put(DrawingShape.FORMAT, newFormat);

                shape.setProperties(map);
            }

            mainBean.getUpdateController().endUpdate();
            mainBean.getUpdateController().fireUpdate();
            
            // After the change the current drawing handler becomes a ShapeChangeHandler built from
            // this action, the document and the changed shape list.
            mainBean.getDrawingHandler().setCurrentHandler(new ShapeChangeHandler(this, document, sl, 2));
            
        }
    }
    /**
     *    It updates the color chooser in the format toolbar and the drawing toolbar.
     */
    private void updateChooser(final CalcWindow calcWindow, final TFColorChooser chooser){
        // The counterpart chooser is found by component name: a "FillColorChooserInFormatting"
        // source updates "FillColorChooserInDrawing" inside the "Drawing" toolbar, and the reverse
        // pairing searches the "Formatting" toolbar. The source name is expected to be one of
        // these two.
        TFColorChooser oppositeChooser = null;
        if(chooser.getName().equals("FillColorChooserInFormatting")){
            ControlToolBar drawingToolBar = ((ControlToolBar) ViewUtils
                    .findComponent((Container) calcWindow, "Drawing"));
            oppositeChooser =
                (TFColorChooser) ViewUtils.findComponent(drawingToolBar, "FillColorChooserInDrawing");
        }else if(chooser.getName().equals("FillColorChooserInDrawing")){
            ControlToolBar formatbar =
                (ControlToolBar) ViewUtils.findComponent((Container) calcWindow,
                        "Formatting");
            oppositeChooser =
                (TFColorChooser) ViewUtils.findComponent(formatbar, "FillColorChooserInFormatting");
        }
        // The same byte-narrowed index that the cells receive is copied to the other chooser.
        oppositeChooser.setSelectedColorIndex((byte)chooser.getSelectedColorIndex());
    }
    
    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return "com/tf/common/images/common_FillColor_18.png";
    }

    /**
     * {@inheritDoc}
     */
    protected String getLongDescription() {
        return UiResources.getLongDescription(103);
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return UiResources.getFormattingToolTip(22);
    }

}
