/*
 * Shows help topic 103 through HelpManager, with the active frame as parent, and does nothing if
 * no frame is active. Its menu text and mnemonic come from UiResources, and it reports itself as
 * always enabled.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action that opens the technical support page.
 */
public class TechnicalSupportAction extends AbstractCalcAction {

    /** The action's command key constants */
    public static final String NAME = "TechnicalSupportAction";

    /** singleton */
    public static final TechnicalSupportAction INSTANCE = new TechnicalSupportAction(
            new ActionBinding[] { CalcViewPasteAction.INSTANCE });

    /**
     * Constructor.
     */
    public TechnicalSupportAction(ActionBinding aBinding[]) {
        super(NAME, aBinding);
    }

    public void actionPerformed(ActionEvent ae) {
        CalcViewFrame window = CalcViewRegistry.getActiveFrame();
        if (window != null) {
            // The frame is cast to Component because showHelp takes an AWT parent; 103 selects the
            // help entry.
            HelpManager.getInstance().showHelp((Component) window, 103);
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

    protected int getMnemonic() {
        // The mnemonic is the first character of the resource string, so that string must not be
        // empty or charAt(0) throws.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_TECHNICALSUPPORT").charAt(0);
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(102);
    }
    
    /**
     * Answers true on every call, independent of the window state.
     */
    public boolean isAlwaysEnabled(){
        return true;
    }

}
