/*
 * Shows help through HelpManager for the active frame, using the id 107, and does nothing when no
 * frame is active. It needs only a CalcViewFrame, which is cast to Component as the parent. There
 * is no label, icon or accelerator. The tooltip and mnemonic come from UiResources, and the action
 * reports itself always enabled.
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
 * Action for calc:registerCustomer.
 */
public class RegisterCustomerAction extends AbstractCalcAction{

    public static final String className = "RegisterCustomerAction";
    /**
     * The shared instance carries only the paste binding.
     */
    public static final RegisterCustomerAction instance = new RegisterCustomerAction(new ActionBinding[]{CalcViewPasteAction.instance});

    public RegisterCustomerAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame mainFrame = CalcViewRegistry.getActiveFrame();
        // With no active frame there is nothing to parent the help to, so the method returns.
        if (mainFrame == null)
            return;
        HelpManager.getInstance().showHelp((Component) mainFrame, 107);
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getTooltip() {
        // The tooltip text is menu item 108 from UiResources.
        return UiResources.getMenuItem(108);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_REGISTER_CUSTOMER").charAt(0);
    }
    
    /** {@inheritDoc} */
    public boolean isAlwaysEnabled(){
        // Reports the action as always enabled.
        return true;
    }
}
