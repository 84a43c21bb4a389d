/*
 * Shows the help document over the active frame through the HelpManager singleton; without an
 * active frame nothing happens. The icon path is fixed, and the description, tooltip and menu text
 * come from UiResources.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class HelpAction extends AbstractCalcAction {

    public static final String ACTION_ID = "HelpAction";
    public static final HelpAction INSTANCE = new HelpAction( new ActionBinding[] {
            CalcViewPasteAction.INSTANCE,
    });    

    public HelpAction( ActionBinding[] bindings ){
        super(ACTION_ID, bindings);
    }
    
    /**
     * Show the help document.
     */
    public void actionPerformed(ActionEvent e) {
        
        CalcViewFrame calcFrame =  CalcViewRegistry.getActiveFrame();

        if (calcFrame != null) {      
            HelpManager hm = HelpManager.getInstance();
            // The frame is the parent component, and the argument 1 is handed unchanged to
            // showHelp.
            hm.showHelp((Component)calcFrame, 1);          
        }        
    }//end actionPerformed()

    protected String getIconPath() {
        return "com/tf/common/images/common_Help_18.png";
    }

    protected String getDescription() {
        return UiResources.getLongDescription(84);
    }

    protected String getToolTip() {
        return UiResources.getStandardToolTip(23);
    }

    protected String getMenuText() {
        return UiResources.getMenuItem(82);
    }

    protected int getMnemonic() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_HELP").charAt(0);
    }
}
