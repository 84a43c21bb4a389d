/*
 * Defines the menu entry for the protection submenu. Its label, tooltip and mnemonic come from
 * UiResources, and it has no icon or accelerator. actionPerformed does nothing, because the entry
 * only stands for the submenu that holds the real items.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Action for calc:protectionMenu.
 */
public class ProtectionMenuAction extends AbstractCalcAction{

    public static final String className = "ProtectionMenuAction";
    /**
     * The shared instance carries only the copy and paste bindings.
     */
    public static final ProtectionMenuAction instance = new ProtectionMenuAction(new ActionBinding[]{CalcViewCopyAction.instance, CalcViewPasteAction.instance});

    public ProtectionMenuAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
       // submenu 
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return UiResources.getLongDescription(115);
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getTooltip() {
        return UiResources.getMenuItem(91);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized string, returned as an int.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_PROTECTION").charAt(0);
    }
}
