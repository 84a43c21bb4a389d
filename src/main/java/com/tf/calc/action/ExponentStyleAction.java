/*
 * Applies the number format through the active window's sheet view, then gives keyboard focus back
 * to that view. It does nothing when no window is active, and its getters return no icon, long
 * description or tooltip.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class ExponentStyleAction extends AbstractCalcAction {

    static final public String NAME = "ExponentStyleAction";

    /**
     * Shared instance; its copy, paste and italic bindings go unchanged to the superclass
     * constructor with NAME.
     */
    static final public ExponentStyleAction INSTANCE = new ExponentStyleAction(new ActionBinding[] {   CalcViewCopyAction.BINDING,
                                                                                                            CalcViewPasteAction.BINDING,
                                                                                                            CalcViewItalicAction.BINDING });

    /**
     * ExponentStyleAction Contstructor.
     */
    public ExponentStyleAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if (calcWindow == null) return;

        CalcSheetView calcSheetView = (CalcSheetView) calcWindow.getBookView();
        // The action passes no format or range; applyFormatNumber works from the sheet view's own
        // state.
        calcSheetView.getSheetView().applyFormatNumber();
        // Focus is requested back on the sheet view after formatting, so the next keystrokes reach
        // it rather than the control that fired the action.
        calcSheetView.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getLongDescription() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return null;
    }

}
