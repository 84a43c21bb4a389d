/*
 * Help menu entry that opens help content in the active window. It supplies only a menu label and
 * mnemonic from resources, no tooltip or icon. It stays enabled whatever the selection is, and
 * when fired it asks HelpManager to show topic 106 over the active frame, doing nothing if no
 * frame is active.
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

public class CheckUpdatesAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "CheckUpdatesAction";
	public static final CheckUpdatesAction INSTANCE	= new CheckUpdatesAction(new ActionBinding[] {
		CalcViewPasteAction.BINDING
	});	
    
    public CheckUpdatesAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getShortDescription() {
        return null;
    }

    protected String getLongDescription() {
        return null;
    }

    protected String getIconPath() {
        return null;
    }
    
    protected String getMenuLabel() {
        return UiResources.getMenuItem(105);
    }
    
    protected int getMnemonicKey() {
        // The mnemonic is the first character of the localized resource string.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_HELP_CHECKUPDATE").charAt(0);
    }

    /**
     * Always enabled, regardless of the bindings passed to the constructor.
     */
    public boolean isAlwaysEnabled() {
    	return true;
    }
    
    public void actionPerformed(ActionEvent e) {
        CalcViewFrame cvframe = CalcViewRegistry.getActiveFrame();
        if (cvframe != null) {
        	// The frame is cast to Component so the help display can be placed relative to the
        	// window.
        	HelpManager.getInstance().show((Component)cvframe, 106);
        }
    }
}
