/*
 * Supplies the Tools menu's label, mnemonic and long description from UiResources under the
 * command key "ToolAction". Its actionPerformed is empty, so selecting it changes nothing by
 * itself.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Pseudo Action for tool menu
 */
public class ToolMenuAction extends AbstractCalcAction {

    /** The action's command key constants */
    public static final String NAME = "ToolAction";

    /** singleton */
    public static final ToolMenuAction INSTANCE = new ToolMenuAction(null);

    /**
     * Constructor.
     */
    public ToolMenuAction(ActionBinding aBinding[]) {
        super(NAME, aBinding);
    }

    /**
     * The body is empty; only the labels and mnemonic are used.
     */
    public void actionPerformed(ActionEvent ae) {
    }

    protected String getIconPath() {
        return null;
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(75);
    }

    protected String getShortDescription() {
        return null;
    }

    protected int getMnemonic() {
        // The mnemonic is the first character of the resource string, so that string must not be
        // empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL").charAt(0);
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(73);
    }

}
