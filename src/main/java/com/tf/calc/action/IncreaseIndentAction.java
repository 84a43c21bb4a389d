/*
 * Applies the sheet document's increaseDecimals change to the active sheet's current selection as
 * one undoable step. A SelectionCompoundEdit is prepared over a cloned range list before the
 * change. The cell editor view is then updated and refreshed, the edit is finished and posted to
 * the sheet view's undo manager, and focus returns to the sheet.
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
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

public class IncreaseIndentAction extends AbstractCalcAction {

    public static final String ACTION_ID = "IncreaseIndentAction";       
    public static final IncreaseIndentAction INSTANCE = new IncreaseIndentAction( new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewItalicAction.INSTANCE, 
            CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewDeleteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE
    });    

    public IncreaseIndentAction(ActionBinding[] bindings) {
        super(ACTION_ID, bindings);
    }
    
    public void actionPerformed(ActionEvent evt) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        
        if (calcFrame != null) {

            CalcSheetView calcSheetView = (CalcSheetView)calcFrame.getBookView();
            CellEditorView cellEditor = calcSheetView.getSheetView();
            // Assumes the active sheet is a SheetDocument; the cast fails otherwise.
            final SheetDocument sheetDoc = (SheetDocument)calcSheetView.getActiveSheet();

            // Cloning the range list keeps the edit's selection fixed even if the live selection
            // changes afterwards.
            SelectionCompoundEdit edit = new SelectionCompoundEdit("Column Width", cellEditor, sheetDoc, (RangeList)sheetDoc
                                                                                                                                                .getRangeList().clone());
            // The edit is built and ended before the document change. finishEdits waits until
            // after the change and the editor refresh.
            edit.addChildEdits();
            edit.end();

            sheetDoc.increaseDecimals();

            // The cell editor is updated and refreshed before finishEdits. Then the edit is
            // posted as a single undo entry.
            cellEditor.updateView();
            cellEditor.refreshEditor();
            edit.finishEdits();
            calcSheetView.getUndoManager().postEdit(edit);
            // Repaint and refocus come after posting, so the grid shows the result and keeps
            // keyboard input.
            calcSheetView.repaint();
            
            calcSheetView.requestFocus();
        }        
    }

    protected String getIconPath() {
        return "com/tf/common/images/common_IndentIncrease_18.png";
    }

    protected String getDescription() {
        return UiResources.getLongDescription(101);
    }

    protected String getToolTip() {
        return UiResources.getFormattingToolTip(20);        
    }
}
