/*
 * Opens the sheet protection dialog for the active window; this action itself changes no
 * protection settings. Nothing is shown when no view is active. The remaining methods give the
 * icon path, long description, menu label and mnemonic. One shared INSTANCE carries the copy,
 * paste, image, worksheet, undo and select-all bindings.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.SheetProtectionDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class SheetProtectionAction extends AbstractCalcAction {

    public static final String actionName = "SheetProtectionAction"; //$NON-NLS-1$
    public static final SheetProtectionAction INSTANCE =
        new SheetProtectionAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewImageAction.INSTANCE,
            CalcViewWorksheetAction.INSTANCE,
            CalcViewUndoAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        });
    
    public SheetProtectionAction(ActionBinding[] bindings) {
        super(actionName, bindings);
    }

    public void actionPerformed(ActionEvent e) {
        CalcWindow view = (CalcWindow)CalcViewRegistry.getActiveView();
        if (view == null) {
            return;
        }
    
        SheetProtectionDialog dlg = new SheetProtectionDialog(view, true);
        // pack comes before setLocationRelativeTo so the dialog is positioned using its final
        // size. setVisible comes last so the dialog does not first appear at a default location.
        dlg.pack();
        // The cast to Component is needed because setLocationRelativeTo takes a Component and the
        // variable's declared type is CalcWindow.
        dlg.setLocationRelativeTo((Component) view);
        dlg.setVisible(true);
    }

    protected String getIconPath() {
        return "com/tf/calc/images/calc_SheetProtection.png";
    }

    protected String getText() {
        return UiResources.getLongDescription(116);
    }

    protected String getShortDescription() {
        return null;
    }

    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_PROTECTION_SHEETPROTECT").charAt(0);
    }
    
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(92);
    }
}
