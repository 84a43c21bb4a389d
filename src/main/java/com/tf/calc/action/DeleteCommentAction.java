/*
 * Removes cell comments: either every comment in a range selection, or the one comment tied to a
 * selected drawing shape. actionPerformed dispatches on the type of the active window's selection.
 * removeComment is public, and DeleteShapeAction reuses it. Both removal methods wrap their work
 * the same way. They open an update on the view's undo support, start a drawing undo record and
 * attach an UndoRecorder to the range collector. They then make the changes, end and commit the
 * drawing record, close the update and detach the recorder. Edits posted to the support while the
 * update is open are grouped together.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.UndoRecorder;
import com.tf.calcview.view.ShapeDeleteMode;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.undo.DrawingUndoBase;

import java.awt.event.ActionEvent;

import javax.swing.undo.UndoableEditSupport;

public class DeleteCommentAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "DeleteCommentAction";
    public static final DeleteCommentAction INSTANCE = new DeleteCommentAction(
        new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewImageAction.INSTANCE,
            CalcViewWorksheetAction.INSTANCE,
            CalcViewUndoAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        }
    );

    public DeleteCommentAction(ActionBinding[] actionBindings) {
        super(ACTION_NAME, actionBindings);
    }

    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWin = (CalcWindow) CalcViewRegistry.getActiveFrame();
        CalcSheetView calcView = (CalcSheetView) calcWin.getBookView();
        Object selection = calcWin.getSelection();
        // Range selections remove every comment inside them. Chart selections are excluded before
        // the DrawingShape test, and any other kind of selection does nothing.
        if(selection instanceof RangeList) removeComments(calcView, (RangeList)selection);
        else if(!(selection instanceof com.tf.chartview.ChartSelection) && selection instanceof DrawingShape) removeComment(calcView, (DrawingShape)selection);
    }

    public void removeComment(CalcSheetView sheetView, DrawingShape shape) {
        ActiveSheet sheet = sheetView.getActiveSheet();
        RangeCollector rangeCollector = sheet.getRangeCollector();

        CommentRecord comment = rangeCollector.getComment(shape);

        // A shape with no comment attached is left alone, and no undo update is opened.
        if(comment == null) return;

        UndoableEditSupport undoEditSupport = sheetView.getUndoSupport();
        undoEditSupport.beginUpdate();

        // The drawing undo belongs to the window's main bean, which is cast to CalcDocumentView.
        CalcDocumentView calcDocVw = (CalcDocumentView) ((CalcWindow)sheetView.getFrame()).getMainBean();
        DrawingUndoBase drawingUndo = calcDocVw.getDrawingUndo();
        drawingUndo.beginRecord();

        // The recorder, created for this collector and undo support, is attached only while the
        // comment is removed and is detached after the update closes.
        UndoRecorder undoRecorder = RangeCollector.createUndoRecorder(rangeCollector, undoEditSupport);
        rangeCollector.addUndoRecorder(undoRecorder);

        // The delete mode is set on the shape before it leaves the sheet's shape list.
        shape.setDeleteMode(ShapeDeleteMode.DELETE);
        sheet.getShapeList().removeShape(shape);
        // The comment record is removed after its shape, inside the same drawing record and undo
        // update.
        rangeCollector.removeComment(comment);

        drawingUndo.endRecord();
        drawingUndo.commit();
        undoEditSupport.endUpdate();

        // Detaching comes after endUpdate, so the recorder stays attached while the update closes.
        rangeCollector.removeUndoRecorder(undoRecorder);
    }

    public void removeComments(CalcSheetView sheetView, RangeList rangeList) {
        // A note whose text is being edited ends the edit first, so its editor goes with it.
        RangeCollector notes = ((CalcWindow) sheetView.getFrame()).getDocument2().getRangeCollector();
        for (int i = 0; i < notes.size(); i++) {
            // Each note is matched against the ranges by its row and column. Its shape is looked
            // up in the document's shape list to find the shape view whose text edit is ended.
            if (rangeList.contains(notes.get(i).getRow(), notes.get(i).getColumn())) {
                sheetView.getEditorView().getShapeView(notes.get(i).getShape(
                        ((CalcWindow) sheetView.getFrame()).getDocument2().getShapeList())).endTextEdit();
            }
        }
        // Text edits are ended before the undo update and the drawing record begin.
        UndoableEditSupport undoEditSupport = sheetView.getUndoSupport();
        undoEditSupport.beginUpdate();

        CalcWindow calcWin = (CalcWindow) sheetView.getFrame();
        CalcDocumentView calcDocVw = (CalcDocumentView) calcWin.getMainBean();
        DrawingUndoBase du = calcDocVw.getDrawingUndo();
        du.beginRecord();


        SheetDocument sheetDocument = calcWin.getDocument2();
        IShapeList shapeList = sheetDocument.getShapeList();
        RangeCollector rangeCollector = sheetDocument.getRangeCollector();

        UndoRecorder undoRecorder = RangeCollector.createUndoRecorder(rangeCollector, undoEditSupport);
        rangeCollector.addUndoRecorder(undoRecorder);

        int lim = rangeList.getRangeCount();
        for (int i = 0; i < lim; i++) {
            CcDocumentRowRange rowRange = rangeList.getRange(i);
            // Comments are removed one selected range at a time, with the sheet's shape list
            // passed along, all inside the single update opened above.
            rangeCollector.removeComments(rowRange, null, shapeList);
        }
        du.endRecord();
        du.commit();
        undoEditSupport.endUpdate();
        rangeCollector.removeUndoRecorder(undoRecorder);
    }

    protected String getIconPath() {
        return "com/tf/calc/images/calc_CommentDelete.png"; //$NON-NLS-1$
    }

    protected String getText(){
        return null;
    }

    protected String getToolTipText() {
        return UiResources.getPopupMenuItem(15);
    }

    protected int getMnemonic() {
        // Only the first character is used, so the resource string must be non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_CLEAR_COMMENT").charAt(0); //$NON-NLS-1$
    }
}
