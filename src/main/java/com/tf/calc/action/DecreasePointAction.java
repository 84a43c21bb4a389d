/*
 * Reduces the decimal places of the current cell formatting by calling decreaseDecimalPlaces on
 * the active window's cell editor, then returns focus to the book view. Only actionPerformed does
 * work. The other overrides supply a fixed icon path and resource strings for the text and
 * tooltip.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.event.ActionEvent;

public class DecreasePointAction extends AbstractCalcAction {
    
    
    public static final String ACTION_NAME = "DecreasePointAction";
    
    public static final DecreasePointAction INSTANCE = new DecreasePointAction(
        new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewItalicAction.INSTANCE,
            CalcViewWorksheetAction.INSTANCE,
            CalcViewUndoAction.INSTANCE,
            CalcViewDeleteAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        }
    );
    
    
    public DecreasePointAction(ActionBinding[] actionBindings) {
        super(ACTION_NAME, actionBindings);
    }
    
    
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWin = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWin != null) {
            ((CellEditorView)calcWin.getBookView().getCellEditor()).decreaseDecimalPlaces();
            // Refocusing the book view sends keyboard input back to the sheet after the button or
            // menu click.
            calcWin.getBookView().requestFocus();
        }
    }
    
    protected String getIconPath() {
        return "com/tf/calc/images/calc_DecreasePoint.png"; //$NON-NLS-1$
    }
    
    protected String getText(){
        return UiResources.getLongDescription(108);
    }
    
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(18);
    }
}
