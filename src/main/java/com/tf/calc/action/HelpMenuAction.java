/*
 * Backs the Help menu entry itself. It only supplies menu text, mnemonic and description, and its
 * actionPerformed does nothing. The shared INSTANCE is built with null bindings.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

public class HelpMenuAction extends AbstractCalcAction {

    public HelpMenuAction(ActionBinding[] bindings) {
        // ACTION_ID is a compile-time constant, so using it here before its declaration is valid
        // and yields the string, not null.
        super(ACTION_ID, bindings);
    }
    
    public static final String ACTION_ID = "HelpMenuAction";    

    public static final HelpMenuAction INSTANCE = new HelpMenuAction( null );    

    public void actionPerformed(ActionEvent evt) {
        //do nothing
    }
    
    protected String getIconPath() {
        return null;
    }

    protected String getDescription() {
        return UiResources.getLongDescription(83);
    }

    protected String getToolTip() {
        return null;
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(81);
    }

    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP").charAt(0);
    }
}
