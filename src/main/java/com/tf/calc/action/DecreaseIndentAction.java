/*
 * For the active calc window, delegates to the sheet view's applyFormatColumn and then returns
 * keyboard focus to the book view. The class holds no state of its own. The shared INSTANCE is
 * built with the view action bindings listed below. Its text, tooltip and icon come from
 * UiResources and a fixed image path.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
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

public class DecreaseIndentAction extends AbstractCalcAction {
    
    
    public static final String ACTION_NAME = "DecreaseIndentAction";
    
    public static final DecreaseIndentAction INSTANCE = new DecreaseIndentAction(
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
    
    
    public DecreaseIndentAction(ActionBinding[] actionBindings) {
        super(ACTION_NAME, actionBindings);
    }
    
    
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWin = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // With no active frame the action is a no-op.
        if (calcWin != null) {
        	CalcSheetView bookView = (CalcSheetView) calcWin.getBookView();
        	bookView.getSheetView().applyFormatColumn();
        	// Focus is requested last so that keyboard input goes back to the sheet after a
        	// toolbar or menu click.
        	bookView.requestFocus();
        }
    }
    
    protected String getIconPath() {
        return "com/tf/common/images/common_IndentDecrease_18.png"; //$NON-NLS-1$
    }
    
    protected String getText(){
        return UiResources.getLongDescription(100);
    }
    
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(19);
    }
}
