/*
 * Asks the active window's cell editor view to increase decimal places, then returns focus to the
 * book view. This action posts no undo entry itself; any such handling is left to
 * increaseDecimalPlaces.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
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

import java.awt.event.ActionEvent;

public class IncreasePointAction extends AbstractCalcAction {

    public static final String ACTION_ID = "IncreasePointAction";
    public static final IncreasePointAction INSTANCE = new IncreasePointAction( new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,
            CalcViewItalicAction.INSTANCE, 
            CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewDeleteAction.INSTANCE, CalcViewSelectAllAction.INSTANCE
    });    

    public IncreasePointAction(ActionBinding[] bindings) {        
        super(ACTION_ID, bindings);
    }
    
    public void actionPerformed(ActionEvent evt) {
              
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        
        // getCellEditor must return a CellEditorView; the cast on the next line fails for any
        // other editor.
        if (calcFrame != null) {
            ((CellEditorView)calcFrame.getBookView().getCellEditor()).increaseDecimalPlaces();
            // Focus goes back so further keyboard input reaches the sheet after the toolbar click.
            calcFrame.getBookView().requestFocus();
        }
    }

    protected String getIconPath() {
        return "com/tf/calc/images/calc_IncreasePoint.png";
    }

    protected String getDescription() {
        return UiResources.getLongDescription(107);
    }

    /**
     * No menu text or mnemonic is defined here; the action only supplies an icon, description and
     * tooltip.
     */
    protected String getToolTip() {
        return UiResources.getFormattingToolTip(17);        
    }
}
