/*
 * Passes the work to the active window's sheet view. The book view is cast to CalcSheetView,
 * applyFormatFont is called on its inner sheet view, and focus is then returned. Nothing happens
 * when no window is active.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Action that applies the time style through the active sheet view.
 */
public class TimeStyleAction extends AbstractCalcAction {
    /** The action's command key constants */
    public static final String NAME = "TimeStyleAction";

    /** singleton */
    public static final TimeStyleAction INSTANCE = new TimeStyleAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewItalicAction.INSTANCE });

    /**
     * Constructor.
     */
    public TimeStyleAction(ActionBinding aBinding[]) {
        super(NAME, aBinding);
    }

    public void actionPerformed(ActionEvent ae) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            // The cast requires the book view to be a CalcSheetView; any other view type throws
            // ClassCastException.
            CalcSheetView sheetView = (CalcSheetView) calcWindow.getBookView();
            // applyFormatFont does all the formatting; this action passes in no format or style of
            // its own.
            sheetView.getSheetView().applyFormatFont();
            // Focus goes back to the sheet view so that keyboard input continues there.
            sheetView.requestFocus();
        }
    }

    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return null;
    }

    protected String getShortDescription() {
        return null;
    }

}
