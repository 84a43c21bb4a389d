/*
 * Supplies the menu label, long description and mnemonic for a menu heading while doing nothing
 * when fired. It has no icon and no short description, and it is bound only to the copy and paste
 * actions.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class RowMenuAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "RowMenuAction";

    public static final RowMenuAction INSTANCE = new RowMenuAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE});

    public RowMenuAction(ActionBinding[] d) {
        super(ACTION_NAME, d);        
    }
    
    public void actionPerformed(ActionEvent e) {
    	// This action provides a label for the primary menu item "Row"
    }    
    
    // ---------------------------------------------------------------------
    //	Methods with key for dynamic multiple key binding
    // ---------------------------------------------------------------------
    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(59);
    }

    protected String getMenuLabel() {
        // The heading text comes from the shared menu-item resources.
        return UiResources.getMenuItem(57);
    }

    protected String getShortDescription() {
        return null;
    }

    protected int getMnemonicKey() {
        // The mnemonic is the first character of the localized resource string, so that string
        // must be non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_ROW").charAt(0);
    }    
}
