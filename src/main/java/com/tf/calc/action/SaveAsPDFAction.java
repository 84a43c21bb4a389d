/*
 * Works the same way as the HTML save action: triggering it sets itself as the event source and
 * passes the event to the shared SaveAsAction, so the save itself happens there. The remaining
 * methods supply an icon path, long description, tooltip, menu label and mnemonic. One shared
 * INSTANCE is built with the copy, paste and select-all bindings.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;

import java.awt.event.ActionEvent;

public class SaveAsPDFAction extends AbstractCalcAction {

    public static final String actionName = "SaveAsPDFAction"; //$NON-NLS-1$
    public static final SaveAsPDFAction INSTANCE =
        new SaveAsPDFAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        });

    public SaveAsPDFAction(ActionBinding[] bindings) {
        super(actionName, bindings);
    }

    protected String getIconPath() {
        return "com/tf/calc/images/calc_SaveAsPDF.png"; //$NON-NLS-1$
    }

    protected String getText() {
        return UiResources.getLongDescription(143);
    }

    protected String getShortDescription() {
        return UiResources.getFormulaToolTip(4);
    }

    public void actionPerformed(ActionEvent e) {
        // The caller's event object is changed in place before delegation, so SaveAsAction sees
        // this action as the source rather than the component that fired it.
        e.setSource(this);
        SaveAsAction.INSTANCE.actionPerformed(e);
    }

    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE_SAVEASPDF").charAt(0); //$NON-NLS-1$
    }
    
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(98);
    }
    
    public boolean isAlwaysEnabled() {
        return true;
    }
}
