/*
 * Writes today's date as a number into the current cell of the active sheet and repaints the
 * selection. The value comes from the TODAY function helper; if that throws a calc error, the
 * stack trace is printed and 0 is written instead. The shared instance has no bindings, and the
 * action supplies no icon or descriptions.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.date.TODAY;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcedit.doc.SheetBase;
import com.tf.ccdoc.ActiveSheet;

import java.awt.event.ActionEvent;

/**
 * This action is intended to be used when an item in top-level menu "insert" or
 * toolbar is selected.
 *
 */
public class InsertDateAction extends AbstractCalcAction {
    /**
     * the command name of this action.
     */
    static public final String commandName = "InsertDateAction"; //$NON-NLS-1$

    public InsertDateAction(ActionBinding[] bindings) {
        super(commandName, bindings);
    }

    /**
     * Created with null bindings, unlike the other insert actions.
     */
    public static final InsertDateAction instance = new InsertDateAction(null);

    @Override
    public void actionPerformed(ActionEvent e) {
        CalcWindow frame = (CalcWindow) CalcViewRegistry.getCurrentFrame();

        // When no calc window is current, the action does nothing.
        if (frame != null) {
            // set the value
            double value = 0d;
            try {
                // If this throws, value stays 0, and that 0 is still written to the cell below.
                value = TODAY.today(false);
            } catch (CalcErrorValue exception) {
                exception.printStackTrace();
            }

            CalcSheetView bookView = (CalcSheetView) frame.getBookView();
            // The number goes to the range list's current row and column with format argument 0.
            ActiveSheet as = bookView.getActiveSheet();
            ((SheetBase) as).setNumber(as.getRangeList().getRow(), as.getRangeList().getColumn(), value, (short) 0);
            // Only the selection is repainted, not the whole sheet view.
            bookView.getSheetView().repaintSelection();
        }
    }

    @Override
    protected String getIconPath() {
        return null;
    }

    @Override
    protected String getLongDescription() {
        return null;
    }

    @Override
    protected String getShortDescription() {
        return null;
    }

}
