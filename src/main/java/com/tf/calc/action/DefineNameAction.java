/*
 * Opens the define-name dialog for the active calc window, sized with pack and centred on that
 * window. The action has no toolbar icon or tooltip, since both getters return null. Its menu
 * text, description and mnemonic are drawn from UiResources. isDialogInvoker always reports true,
 * so callers can treat it as an action that opens a dialog.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.DefineNameDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class DefineNameAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "DefineNameAction";
    public static final DefineNameAction INSTANCE = new DefineNameAction(
        new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE,
            CalcViewImageAction.INSTANCE,
            CalcViewWorksheetAction.INSTANCE,
            CalcViewDeleteAction.INSTANCE,
            CalcViewUndoAction.INSTANCE,
            CalcViewSelectAllAction.INSTANCE
        }
    );
    
    public DefineNameAction(ActionBinding[] actionBindings) {
        super(ACTION_NAME, actionBindings);
    }
    
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWin = (CalcWindow) CalcViewRegistry.getActiveFrame();
        // With no active window no dialog is created.
        if (calcWin != null) {
            DefineNameDialog dialog = new DefineNameDialog(calcWin, true);
            // Packing before positioning gives the dialog its preferred size, which
            // setLocationRelativeTo needs in order to centre it on the window.
            dialog.pack();
            dialog.setLocationRelativeTo((Component) calcWin);
            dialog.setVisible(true);
        }
    }

    protected String getIconPath() {
        return null;
    }
    
    protected String getText() {
        return UiResources.getLongDescription(52);
    }

    protected String getToolTipText() {
        return null;
    }
    
    protected String getDescription(){
        return UiResources.getMenuItem(50);
    }

    protected int getMnemonic() {
        // Only the first character of the resource string is used, so the string must be non-empty
        // or charAt(0) throws StringIndexOutOfBoundsException.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_NAME_DEFINE").charAt(0); //$NON-NLS-1$
    }

    public boolean isDialogInvoker() {
        return true;
    }
}
