/*
 * Shows help through HelpManager for the active frame, using the id 104. When no frame is active
 * the action does nothing. The frame is used only as a Component parent and is never cast to
 * CalcWindow. It has no label, icon or accelerator. The tooltip and mnemonic come from
 * UiResources, and the action reports itself always enabled.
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
 * Action for calc:register.
 */
public class RegisterAction extends AbstractCalcAction{

    public static final String className = "RegisterAction";
    /**
     * The shared instance carries only the paste binding.
     */
    public static final RegisterAction instance = new RegisterAction(new ActionBinding[]{CalcViewPasteAction.instance});

    public RegisterAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame mainFrame = CalcViewRegistry.getActiveFrame();
        if (mainFrame == null){
            return;
        }
        // The frame is cast to Component to serve as the parent of the help display.
        HelpManager.getInstance().showHelp((Component) mainFrame, 104);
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
        // The tooltip text is menu item 103 from UiResources.
        return UiResources.getMenuItem(103);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_REGISTER").charAt(0);
    }
    
    /** {@inheritDoc} */
    public boolean isAlwaysEnabled(){
        // Reports the action as always enabled.
        return true;
    }
    
}
