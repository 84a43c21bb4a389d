/*
 * Deletes the selected drawing shapes on the active sheet. In restricted view mode without shape
 * editing allowed, it shows a warning and stops. A single selected shape that carries a cell
 * comment is passed to DeleteCommentAction.removeComment, so the comment record goes with it.
 * Otherwise every selected shape is removed from the sheet's shape list inside one drawing undo
 * record, and the book is marked modified. The shared instance has no bindings, icon, text or
 * tooltip.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.common.control.MessageBox;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeList;
import com.tf.drawing.undo.DrawingUndoBase;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class DeleteShapeAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "deleteShapeAction";
    public static final DeleteShapeAction INSTANCE = new DeleteShapeAction(null);
    
    private DeleteShapeAction(ActionBinding[] actionBindings) {
        super(ACTION_NAME, actionBindings);
    }
    
    protected String getIconPath() {
        return null;
    }

    protected String getText() {
        return null;
    }

    protected String getToolTipText() {
        return null;
    }
    
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame calcViewFrame = CalcViewRegistry.getActiveFrame();
        final BaseBookView bookView = calcViewFrame.getBookView();
        ActiveSheet activeSheet = calcViewFrame.getBook().getActiveSheet();
        IShapeList list = activeSheet.getShapeList();
        
        // Shape editing permission is checked only in restricted mode; outside it, deletion always
        // proceeds.
        if (CalcViewAccessor.ViewModes.isRestricted()) {
        	if (!CalcViewAccessor.ViewModes.isShapeEditAllowed()) {
        		MessageBox.showMessage(bookView, UiResources.getMessage(52), calcViewFrame.getApplicationName(), JOptionPane.WARNING_MESSAGE);
        		return;
        	}        		        	
        }        
        
        ShapeList list2 = list.getSelectedShapes();
        // a single selected shape that belongs to a cell comment is removed together with the comment
        boolean isCellComment = false;
        // Only a selection of exactly one shape is checked for a comment; with two or more
        // selected shapes, all of them take the plain removal path.
        if (list2.getShapeCount() == 1) {
            if (activeSheet.getRangeCollector().getComment(list2.getShape(0)) != null) {
                isCellComment = true;
            }
        }
        
        if (isCellComment == true) {
            DeleteCommentAction.INSTANCE.removeComment((CalcSheetView) bookView, list2.getShape(0));
        } else {
            DrawingUndoBase undoDrawing = ((CalcDocumentView) calcViewFrame.getMainBean()).getDrawingUndo();
            undoDrawing.beginRecord();
            // Shapes are taken from the selected-shape list and removed from the sheet's full
            // shape list.
            for (Iterator it = list2.iterator(); it.hasNext();) {
                list.removeShape((DrawingShape) it.next());
            }
            // The book is marked modified before the drawing record is ended and committed.
            activeSheet.getBook().setModified(true);
            
            undoDrawing.endRecord();
            undoDrawing.commit();
        }
    }
}
