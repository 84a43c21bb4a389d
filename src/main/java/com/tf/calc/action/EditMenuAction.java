/*
 * Menu-header action for the edit menu: actionPerformed does nothing, and the action only supplies
 * the menu text, long description and mnemonic looked up in UiResources, with no icon or tooltip.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

public class EditMenuAction extends AbstractCalcAction {

    static final public String NAME = "EditAction";

    /**
     * Shared instance created with a null binding array, which is passed as-is to the superclass
     * constructor.
     */
    static final public EditMenuAction INSTANCE = new EditMenuAction(null);

    /**
     * EditMenuAction Constructor.
     */
    public EditMenuAction(ActionBinding[] actionBinder) {
        super(NAME, actionBinder);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent event) {
    }

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getLongDescription() {
        return UiResources.getLongDescription(1);
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(14);
    }

    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT").charAt(0);
    }
}
