/*
 * Opens the page setup dialog for the active CalcWindow, centred over it, with a particular tab of
 * its tabbed pane chosen before it is displayed. No active window means no dialog. isDialogAction
 * returns true so callers treat this as a dialog-opening action.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.PageSetupDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.dlgs.CalcViewDialog;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;

public class HeaderFooterAction extends AbstractCalcAction {

    public static final String ACTION_ID = "HeaderFooterAction";
    public static final HeaderFooterAction INSTANCE = new HeaderFooterAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewWorksheetAction.INSTANCE,
            CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE
    });
    
    public HeaderFooterAction(ActionBinding[] bindings){
        super(ACTION_ID, bindings);       
    }
    
    public void actionPerformed(ActionEvent evt) {
        
        CalcWindow calcFrame = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if (calcFrame != null) {
            CalcViewDialog pageSetupDlg = new PageSetupDialog(calcFrame, calcFrame, true);

            // Packing before centring gives setLocationRelativeTo the dialog's real size.
            pageSetupDlg.pack();
            pageSetupDlg.setLocationRelativeTo((Component)calcFrame);      
            // initControls runs before the tab is looked up and selected. The selection is made
            // before setVisible, so the dialog first appears with index 2, the third tab, showing.
            pageSetupDlg.initControls();      
            // The dialog opens on its Header/Footer tab.
            ((JTabbedPane) pageSetupDlg.findControl("IDC_PAGESETUP_TABBEDPANE")).setSelectedIndex(2);
            pageSetupDlg.setVisible(true);
        }
    }

    protected String getIconPath() {
        return null;
    }

    protected String getDescription() {
        return UiResources.getLongDescription(113);
    }

    protected String getToolTip() {
        return null;
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(89);
    }

    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW_HEADERFOOTER").charAt(0);
    }
    
    @Override
    public boolean isDialogAction() {
        return true;
    }
}
