/*
 * Menu action whose actionPerformed does nothing; it supplies the fill menu's text, long
 * description and mnemonic from UiResources and has no icon or tooltip. Unlike the file and edit
 * menu actions, it is built with copy and paste bindings instead of null.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

public class FillMenuAction extends AbstractCalcAction {

    static final public String NAME = "FillMenuAction";

    /**
     * Shared instance; the copy and paste bindings go unchanged to the superclass constructor with
     * NAME.
     */
    static final public FillMenuAction INSTANCE = new FillMenuAction(
                                                    new ActionBinding[] { CalcViewCopyAction.BINDING, CalcViewPasteAction.BINDING });

    /**
     * FillMenuAction Constructor.
     */
    public FillMenuAction(ActionBinding[] actionBinder) {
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
        return UiResources.getLongDescription(25);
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
        return UiResources.getMenuItem(20);
    }

    /**
     * {@inheritDoc}
     * @see com.tf.calcview.ui.AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_FILL").charAt(0);
    }
}
