/*
 * Calls enter(2) on the active cell editor's selection and then gives keyboard focus back to the
 * sheet view. It has no icon, description or tooltip, and its shared INSTANCE is created with null
 * bindings.
 */
package com.tf.calc.action;

import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

public class MultipleEnterAction extends AbstractCalcAction {

    public static final String NAME = "MultipleEnterAction";
    public static final MultipleEnterAction INSTANCE = new MultipleEnterAction(null);

    public MultipleEnterAction(ActionBinding bindings[]) {
        super(NAME, bindings);
    }

    /**
     * @see AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // The handler needs an active frame whose book view is a CalcSheetView and whose editor
        // view is a CalcEditTextPane. With no frame the call throws NullPointerException, and with
        // another type a cast throws.
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        CalcSheetView view = (CalcSheetView) frame.getBookView();
        CalcEditTextPane editor = (CalcEditTextPane) view.getEditorView();
        
        editor.getEditorSelection().enter(2);
        // Focus returns to the sheet view after the editor call, so following keystrokes go to the
        // sheet.
        view.requestFocus();
    }

    /**
     * @see AbstractCalcAction#getIconPath()
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * @see AbstractCalcAction#getDescription()
     */
    protected String getDescription() {
        return null;
    }

    /** 
     * @see AbstractCalcAction#getToolTip()
     */
    protected String getToolTip() {
        return null;
    }
}
