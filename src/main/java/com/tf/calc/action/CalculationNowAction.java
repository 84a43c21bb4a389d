/*
 * Recalculates the workbook in the active window on demand. actionPerformed only delegates to the
 * static calculateNow, so other code can trigger the same recalculation without an event. When the
 * editor reports that recalculation happened, a "miscModified" event goes to the book view, which
 * is then revalidated and repainted in every case.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;

import java.awt.event.ActionEvent;

public class CalculationNowAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "CalculationNowAction";
    public static final CalculationNowAction INSTANCE = new CalculationNowAction(
            new ActionBinding[] {
                CalcViewCopyAction.BINDING,
                CalcViewPasteAction.BINDING
            });   
    
    public CalculationNowAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getShortDescription() {
        // The description, icon path and menu label are all null; only the mnemonic is supplied.
        return null;
    }

    protected String getLongDescription() {
        return null;
    }

    protected String getIconPath() {
        return null;
    }
    
    protected String getMenuLabel() {
        return null;
    }
    
    protected int getMnemonicKey() {
        return 120;
    }

    public void actionPerformed(ActionEvent e) {
        calculateNow();
    }

    public static void calculateNow(){
        // If there is no active window, nothing happens.
        CalcWindow cvframe = (CalcWindow) CalcViewRegistry.getActiveFrame();

        if (cvframe != null) {
            // recalculate the workbook
            CalcDocument doc = (CalcDocument)cvframe.getBook();
            // recalculate returns whether a recalculation took place; only then is the
            // modification event sent.
            boolean bReCalc = doc.getEditor().recalculate();
            
            BaseBookView bookView = cvframe.getBookView();
            if(bReCalc){
                bookView.propertyChange(new CalcPropertyEvent(cvframe, "miscModified", null, null));
            }
            
            // Revalidation and repaint run whether or not recalculation took place.
            bookView.revalidate();
            bookView.repaint();
        }
    }
}
