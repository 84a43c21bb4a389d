/*
 * Removes protection from the active sheet. When the view modes report a password, an unprotect
 * dialog is shown. Otherwise the protection settings of the window's document are cleared here
 * directly, the drawing view is made editable when needed, and the view modes are told to refresh
 * their protection state. Nothing happens without an active view.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.UnprotectSheetDlg;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewRefreshAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUnprotectAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.CcProtectionSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class SheetProtectionCancelAction extends AbstractCalcAction {

    public static final String actionName = "SheetProtectionCancelAction"; //$NON-NLS-1$
    public static final SheetProtectionCancelAction INSTANCE =
        new SheetProtectionCancelAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewUnprotectAction.INSTANCE,
            CalcViewWorksheetAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        });

    public SheetProtectionCancelAction(ActionBinding[] bindings) {
        super(actionName, bindings);
    }


    public void actionPerformed(ActionEvent e) {
        CalcWindow view = (CalcWindow)CalcViewRegistry.getActiveView();
        if (view == null) {
            return;
        }
        
        // With a password set, this method changes no settings; the UnprotectSheetDlg is shown
        // instead.
        if (CalcViewAccessor.ViewModes.hasPassword()) {
            UnprotectSheetDlg dlg = new UnprotectSheetDlg(view, true);
            dlg.pack();
            dlg.setLocationRelativeTo((Component) view);
            dlg.setVisible(true);
        } else {
            CcProtectionSettings options = view.getDocument2().getProtection();
            // Both the protected flag and the stored password are reset, with the password set to
            // null.
            options.setProtected(false);
            options.setPassword(null, false);

            // isAllowed(1) is read after protection has been turned off. When it returns false,
            // the drawing view is made editable and the refresh action is updated.
            if (!options.isAllowed(1)) {
                view.getDrawingView().setEditable(true);
                CalcViewRefreshAction.INSTANCE.update();
            }
            
            // Runs in this branch whatever isAllowed returned, and only after the settings have
            // been changed.
            CalcViewAccessor.ViewModes.refreshProtection();
        }
    }

    protected String getIconPath() {
        return null;
    }

    protected String getText() {
        return UiResources.getLongDescription(117);
    }

    protected String getShortDescription() {
        return null;
    }

    protected String getMenuItemText() {
        return UiResources.getMenuItem(93);
    }
    
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_PROTECTION_SHEETPROTECTIONCHANCEL").charAt(0);
    }
}
