package com.tf.calc.view;

import com.tf.calcview.view.CalcEditorView;

import java.awt.event.ActionEvent;

import javax.swing.undo.CompoundEdit;

/**
 * Posts a closed compound edit to the current sheet view and repaints that view.
 */
class CompoundEditAction extends ViewActionBase {

    public CompoundEditAction(CalcEditorView tview) {
        super(tview);
    }

    public void actionPerformed(ActionEvent actionevent) {
        // end() closes the edit so it takes no further edits; a CompoundEdit cannot be undone or
        // redone until it has been ended.
        CompoundEdit compoundEdit = new FocusRestoringEdit(this);
        compoundEdit.end();

        CalcSheetView sheetView = (CalcSheetView) view.getCurrentSheetView();
        sheetView.getUndoSupport().postEdit(compoundEdit);
        
        view.getCurrentSheetView().repaint();
    }

}
