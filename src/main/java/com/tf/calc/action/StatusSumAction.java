package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.ui.StatusBar;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.util.ViewUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

/**
 * The action for StatusBar[Sum].
 */
public class StatusSumAction extends AbstractCalcAction {
	
	/**
	 * The action's name.
	 */
	public static final String NAME = "StatusSumAction";
	
	/**
	 * Shared instance.
	 */
	public static final StatusSumAction INSTANCE = new StatusSumAction (new ActionBinding[]
				{ CalcViewPasteAction.INSTANCE }
			);
	
	/**
	 * Creates a new instance of StatusSumAction
	 */
	public StatusSumAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 *  sets sum option for status bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			// The status bar is found by the component name "StatusBar" on every call.
			StatusBar statusBar = (StatusBar) ViewUtils.findComponent((Container) wb, "StatusBar");			
			// Code 6 is the highest of the seven status codes, 0 through 6. Each code is used by
			// exactly one action.
			statusBar.setOperation(6);
		}
		
	}
	
	/**
	 * gets icon path
	 * 
	 * - return
	 * 	String icon path
	 */
	protected String getIconPath() {
		return null;
	}
	
	/**
	 * gets text
	 * 
	 * - return
	 * 	String text
	 */
	protected String getText() {
		return null;
	}
	
	/**
	 * gets description
	 * 
	 * - return
	 * 	String description
	 */
	protected String getDescription() {
		return UiResources.getPopupMenuItem(26);
	}
	
	/**
	 * gets mnemonic
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// Only the first character of the resource string is used, so that string must not be
		// empty.
		return UiResources.getResourceString("ID_MNEMONIC_POPMENU_STATUS_SUM").charAt(0);
	}
}
