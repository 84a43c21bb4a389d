/*
 * Groups the cell changes of one document update into a single undoable edit. updateStarted opens
 * a ReplaceAllCellsUndo holding a clone of the current selection. Each cellsUpdated adds a
 * CellRangeUndo for the changed block, and updateFinished ends the compound edit and posts it to
 * the sheet's undo support. Before the first updateStarted, compoundEdit is null and the other two
 * callbacks do nothing.
 */
package com.tf.calc.view;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.event.CalcDocumentEvent;
import com.tf.calc.event.CalcDocumentListener;
import com.tf.calc.undo.CellRangeUndo;
import com.tf.calc.undo.ReplaceAllCellsUndo;
import com.tf.ccdoc.RangeList;

/**
 * Collects the cell changes of a document update into one undoable edit.
 */
final class UndoEditListener implements CalcDocumentListener {
    
    CellEditorView view;
    
    ReplaceAllCellsUndo compoundEdit;
    
    UndoEditListener(CellEditorView view) {
        
        this.view = view;
    }
    
    public void updateStarted(CalcDocumentEvent e) {
        
        // A new compound edit replaces the previous one at every update start. The selection is
        // cloned here, while the per-range edits below receive the live selection object.
        this.compoundEdit = new ReplaceAllCellsUndo(view,
                (SheetDocument) view.getDocument(), (RangeList) view.getDocument().getSelection().clone());
    }

    public void cellsUpdated(CalcDocumentEvent e) {
        
        if (compoundEdit != null) {
            // Each edit covers the rectangle from the first to the last row and column, with the
            // old and new values and formats, and the controller of the document view.
            CellRangeUndo edit = new CellRangeUndo(
                    this.view, (SheetDocument) e.getSource(), e.getFirstRow(), e.getFirstColumn(), 
                    e.getLastRow(), e.getLastColumn(), e.getOldValues(), e.getNewValues(), e.getOldFormats(), 
                    e.getNewFormats(), view.getDocument().getSelection(), 
                    ((CalcDocumentView) view.getSheetView().getMainBean()).getController());
            compoundEdit.addEdit(edit);
        }
    }

    public void updateFinished(CalcDocumentEvent e) {
        
        if (compoundEdit != null) {
            // The edit is ended before it is posted, so it takes no further child edits through
            // addEdit.
            compoundEdit.end();
            ((CalcSheetView) view.getSheetBean()).getUndoSupport().postEdit(compoundEdit);
        }
    }
}
