/*
 * Supplies the menu text, long description and mnemonic for the Format menu entry; the shared
 * instance passes null bindings to the superclass.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

public class FormatMenuAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FormatAction";

    public static final FormatMenuAction INSTANCE = new FormatMenuAction(null );

    public FormatMenuAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    /**
     * Invoking this action has no effect, since the body is empty.
     */
    public void actionPerformed(ActionEvent evt) {
    }

    @Override
    protected String getIconPath() {
        return null;
    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(57);
    }

    @Override
    protected String getToolTipText() {
        return null;
    }

    @Override
    protected String getMenuText() {
        return UiResources.getMenuItem(55);
    }

    @Override
    protected int getMenuMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT").charAt(0);
    }

}
