/*
 * Hides every selected row as one undoable step. actionPerformed builds a RowColumnUndoEdit over
 * the current selection and captures the state before the change. It marks the selection hidden in
 * the sheet document and applies the same flag to each range through ViewUtils. It then captures
 * the after state, posts the edit to the view's undo support and broadcasts a
 * "hiddenAttributeChanged" event to the window. Last it revalidates when the document asks for it
 * and repaints.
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

public class RowHideAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "RowHideAction";

    /**
     * Shared instance bound to the listed copy, paste, group, worksheet, delete, undo and
     * select-all actions.
     */
    public static final RowHideAction INSTANCE = new RowHideAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CellGroup.INSTANCE, CalcViewWorksheetAction.INSTANCE, CalcViewDeleteAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});

    public RowHideAction(ActionBinding[] d) {
        super(ACTION_NAME, d);
    }
    
    public void actionPerformed(ActionEvent e) {
        final CalcWindow xlsWnd = (CalcWindow)CalcViewRegistry.getActiveFrame();
        final SheetDocument sheetDoc = xlsWnd.getDocument2();
        CalcSheetView sheetView = (CalcSheetView)xlsWnd.getBookView();
        // The edit records the selection and its start and end indices, so undo restores exactly
        // these rows.
        RowColumnUndoEdit edit = new RowColumnUndoEdit(sheetView.getSheetView(), sheetDoc, 
            sheetDoc.getSelection(), sheetDoc.getSelection().getStartIndex(), sheetDoc.getSelection().getEndIndex());
        // Must run before any rows change, or undo would restore the already hidden state.
        edit.captureBefore();
    	RangeList rangeList = sheetDoc.getSelection();
        sheetDoc.setRowsHidden(rangeList, true);
        
        for(int s = 0; s < rangeList.size(); s++) {
            CcDocumentRowRange rowRange = rangeList.getRange(s);
            // The document flag alone is not enough: each range is also pushed through ViewUtils
            // so both layers agree.
            ViewUtils.setRowHidden(sheetDoc, rowRange, true);
        }

        // Captured only after the document and the per-range updates, so redo reproduces both.
        edit.captureAfter();
        sheetView.getUndoSupport().postEdit(edit);                  
        // Listeners learn of the change through this event; it carries no old or new value.
        xlsWnd.propertyChange(new CalcPropertyEvent(this, "hiddenAttributeChanged", null, null));

        // Layout is recomputed only when the document reports it is needed; repainting happens
        // every time.
        if(sheetDoc.needsRevalidate()) {
            sheetView.revalidate();
        }
        sheetView.repaint();
    }    
    
    // ---------------------------------------------------------------------
    //	Methods with key for dynamic multiple key binding
    // ---------------------------------------------------------------------
    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(62);
    }

    protected String getMenuLabel() {
        return UiResources.getMenuItem(60);
    }

    protected String getShortDescription() {
        return UiResources.getLocalizedLongDescription(8);
    }

    protected int getMnemonicKey() {
        // The mnemonic is the first character of the localized resource string, so that string
        // must be non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_ROW_HIDE").charAt(0);
    }
}
