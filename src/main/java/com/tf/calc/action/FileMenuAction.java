/*
 * Menu-header action for the file menu: actionPerformed is empty, and the action only provides
 * menu text, long description and mnemonic from UiResources, with null icon and tooltip.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

public class FileMenuAction extends AbstractCalcAction {

    static final public String NAME = "FileAction";

    /**
     * Shared instance with no bindings; null goes straight to the superclass constructor.
     */
    static final public FileMenuAction INSTANCE = new FileMenuAction(null);

    public FileMenuAction(ActionBinding[] actionBinder) {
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
        return UiResources.getLongDescription(0);
    }

    /**
     * {@inheritDoc}
     */
    protected String getToolTip() {
        return null;
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMenuText()
     */
    protected String getMenuText() {
        return UiResources.getMenuItem(0);
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FILE").charAt(0);
    }
}
