/*
 * Opens HelpManager's online service with the active CalcWindow as the component argument, and
 * does nothing when no frame is active. Menu text is read directly by resource key instead of
 * through a menu-item index. Icon, description and tooltip are null, and the shared INSTANCE
 * carries only the paste binding.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class OnlineAction extends AbstractCalcAction {

	public static final String NAME = "OnlineAction";
	public static final OnlineAction INSTANCE = new OnlineAction(
			new ActionBinding[] { CalcViewPasteAction.INSTANCE });
	
	public OnlineAction(ActionBinding bindings[]) {
		super(NAME, bindings);
	}

	/** 
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	    CalcWindow frame = (CalcWindow) CalcViewRegistry.getActiveFrame();
	    if (frame != null) {
	        // The frame is cast to Component for the call, and the value 100 is passed through
	        // unchanged.
	        HelpManager.getInstance().openOnlineService((Component) frame, 100);
	    }
	}

	/**
	 * @see AbstractCalcAction#getIconPath()
	 */
	protected String getIconPath() {
		return null;
	}

	/**
	 * @see AbstractCalcAction#getDescription()
	 */
	protected String getDescription() {
		return null;
	}

	/** 
	 * @see AbstractCalcAction#getToolTip()
	 */
	protected String getToolTip() {
		return null;
	}
	
	/** 
     * @see AbstractCalcAction#getMenuText()
	 */
	protected String getMenuText() {
        // The mnemonic is fixed to VK_O rather than read from resources.
        return UiResources.getResourceString("ID_MENU_HELP_ONLINE");
	}
	
    /**
     * @see AbstractCalcAction#getMnemonic()
     */
    protected int getMnemonic() {
        // A KeyEvent virtual-key constant fits the int return type that other actions fill from
        // charAt(0). For letters VK_O has the same value as the character 'O'.
        return KeyEvent.VK_O;
    }
}
