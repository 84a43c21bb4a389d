/*
 * Shows every selected row again as one undoable step, mirroring the hide action with the flag set
 * to false. actionPerformed captures a RowColumnUndoEdit before the change and clears the hidden
 * flag on the selection in the document. It repeats the update for each range through ViewUtils,
 * then captures the after state and posts the edit. A "hiddenAttributeChanged" event follows, then
 * a revalidation when the document asks for one, then a repaint.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.RowColumnUndoEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CellGroup;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

public class RowUnhideAction extends AbstractCalcAction {
	
    public static final String ACTION_NAME = "RowUnhideAction";

    /**
     * Shared instance bound to the listed copy, paste, group, worksheet, delete, undo and
     * select-all actions.
     */
    public static final RowUnhideAction INSTANCE = new RowUnhideAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CellGroup.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewDeleteAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});

    public RowUnhideAction(ActionBinding[] d) {
        super(ACTION_NAME, d);
    }
    
    public void actionPerformed(ActionEvent e) {
        final CalcWindow xlsWnd = (CalcWindow)CalcViewRegistry.getActiveFrame(); 
        SheetDocument sheetDoc = xlsWnd.getDocument2();
        RangeList rangeList = sheetDoc.getSelection();
        
        CalcSheetView sheetView = (CalcSheetView)xlsWnd.getBookView();

        // The edit records the selection and its start and end indices, so undo hides exactly
        // these rows again.
        RowColumnUndoEdit edit = new RowColumnUndoEdit(sheetView.getSheetView(), sheetDoc, 
            sheetDoc.getSelection(), sheetDoc.getSelection().getStartIndex(), sheetDoc.getSelection().getEndIndex());
        // Must precede the flag change, or undo would capture rows that are already visible.
        edit.captureBefore();
        
        sheetDoc.setRowsHidden(rangeList, false);

        for(int s = 0; s < rangeList.size(); s++) {
            CcDocumentRowRange rowRange = rangeList.getRange(s);
            // Both the document and the per-range update through ViewUtils are needed for the rows
            // to reappear consistently.
            ViewUtils.setRowHidden(sheetDoc, rowRange, false);
        }

        // Taken after every update so redo reapplies the full change.
        edit.captureAfter();
        sheetView.getUndoSupport().postEdit(edit);
        xlsWnd.propertyChange(new CalcPropertyEvent(this, "hiddenAttributeChanged", null, null));
        
        // Layout is recomputed only when the document requests it; repainting happens every time.
        if(sheetDoc.needsRevalidate()) sheetView.revalidate();
        sheetView.repaint();
    }    
    
    // ---------------------------------------------------------------------
    //	Methods with key for dynamic multiple key binding
    // ---------------------------------------------------------------------
    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(63);
    }

    protected String getMenuLabel() {
        return UiResources.getMenuItem(61);
    }

    protected String getShortDescription() {
        return UiResources.getLocalizedLongDescription(9);
    }

    protected int getMnemonicKey() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_ROW_UNHIDE").charAt(0);
    }
}
