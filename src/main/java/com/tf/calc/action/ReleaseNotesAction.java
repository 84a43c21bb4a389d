/*
 * Shows help through HelpManager for the active frame, using the id 102, and does nothing when no
 * frame is active. The frame is cast to Component to act as the parent. There is no label, icon or
 * accelerator. The tooltip and mnemonic come from UiResources.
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
 * Action for calc:releaseNotes.
 */
public class ReleaseNotesAction extends AbstractCalcAction{

    public static final String className = "ReleaseNotesAction";
    /**
     * The shared instance carries only the paste binding.
     */
    public static final ReleaseNotesAction instance = new ReleaseNotesAction(new ActionBinding[]{CalcViewPasteAction.instance});

    public ReleaseNotesAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame mainFrame = CalcViewRegistry.getActiveFrame();
        if (mainFrame == null){
            return;
        }
        
        HelpManager.getInstance().showHelp((Component) mainFrame, 102);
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
        // The tooltip text is menu item 101 from UiResources.
        return UiResources.getMenuItem(101);
    }
    
    /** {@inheritDoc} */
    protected int getMnemonic() {
        // The mnemonic is the first character of the localized string, returned as an int.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_RELEASENOTE").charAt(0);
    }
    
    
}
