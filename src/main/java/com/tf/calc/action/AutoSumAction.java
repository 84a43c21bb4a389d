package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;

import java.awt.event.ActionEvent;

/**
 * This action computes the SUM function of the selected cells.
 */
public class AutoSumAction extends AbstractCalcAction {
    /**
     * This action's action-command.
     */
    public static final String NAME = "AutoSumAction";
    /**
     * Shared instance whose enable groups include delete and undo, besides copy, paste, italic and
     * select-all.
     */
    public static final AutoSumAction instance = new AutoSumAction(new ActionBinding[] {
        CalcViewCopyAction.BINDING,
        CalcViewPasteAction.BINDING,
        CalcViewItalicAction.BINDING,
        CalcViewDeleteAction.BINDING,
        CalcViewUndoAction.BINDING,
        CalcViewSelectAllAction.BINDING
    });
    
    /**
     * Constructs an action.
     * 
     * @param groups The groups of this action's enable state bindings.
     */
    public AutoSumAction(ActionBinding[] groups) {
        super(NAME, groups);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // java.awt.event.ActionListener Methods
    // ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Invoked when an action occurs.
     * 
     * @param e The occurred action event.
     */
    public void actionPerformed(final ActionEvent e) {
        CalcWindow window;
        CalcSheetView view;

        // The cast requires the active frame to be a CalcWindow.
        window = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // With no active frame nothing happens.
        if (window != null) {
            // The book view must be a CalcSheetView for the cast to succeed.
            view = (CalcSheetView) window.getBookView();
            // All the work is delegated to the sheet view; this action chooses neither the range
            // nor the formula.
            view.getSheetView().commitEdit();
        }
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // AbstractCalcAction Methods
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Gets this action's icon image file name.
     * 
     * @return Returns an image's file name.
     */
    protected String getImageName() {
        return "com/tf/calc/images/calc_AutoSum_18.png";
    }
    
    /**
     * Gets this action's verbose long description.
     * 
     * @return Returns an internationalized string.
     */
    protected String getLongDescription() {
        return UiResources.getLongDescription(85);
    }
    
    /**
     * Gets this action's verbose tool tip description.
     * 
     * @return Returns an internationalized string.
     */
    protected String getToolTipText() {
        return UiResources.getStandardToolTip(17);
    }
}
