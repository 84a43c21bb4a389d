/*
 * Casts the active CalcWindow's editor view to CellEditorView and calls discardEdit, skipping all
 * of it when no frame is active. Description, menu text and mnemonic come from UiResources, and
 * icon and tooltip are null. The private constructor makes the shared INSTANCE, bound only to the
 * copy and paste view actions, the way to obtain it.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class PrintAreaMenuAction extends AbstractCalcAction {

    public static final String NAME = "PrintAreaMenuAction";

    public static final PrintAreaMenuAction INSTANCE = new PrintAreaMenuAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE });

    /**
     * @param bindings
     */
    private PrintAreaMenuAction(ActionBinding bindings[]) {
        super(NAME, bindings);
    }

    /**
     * @param e
     * @see com.tf.calcview.ui.AbstractCalcAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow)CalcViewRegistry.getActiveFrame();

        if (calcWindow != null) {
            // The editor view must be a CellEditorView, or the cast throws ClassCastException.
            CellEditorView editor = (CellEditorView)calcWindow.getBookView().getEditorView();
            editor.discardEdit();
        }
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getIconPath()
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getDescription()
     */
    protected String getDescription() {
        return UiResources.getLongDescription(16);
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getToolTip()
     */
    protected String getToolTip() {
        return null;
    }

    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getMenuText()
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(7);
    }
    
    /**
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the resource string, so that resource must be
        // non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_PRINTAREA").charAt(0);
    }
}
