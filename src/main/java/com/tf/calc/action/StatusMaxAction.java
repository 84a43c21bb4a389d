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
 * The action for StatusBar[Max].
 */
public class StatusMaxAction extends AbstractCalcAction {
	
	/**
	 * The action's name. 
	 */
	public static final String NAME = "StatusMaxAction";
	
	/**
	 * Shared instance.
	 */
	public static final StatusMaxAction INSTANCE = new StatusMaxAction (new ActionBinding[]
				{ CalcViewPasteAction.INSTANCE }
			);
	
	/**
	 * Creates a new instance of StatusMaxAction
	 */
	public StatusMaxAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * set max option for status bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			// The status bar is found by the component name "StatusBar" on every call.
			StatusBar statusBar = (StatusBar) ViewUtils.findComponent((Container) wb, "StatusBar");
			// Code 4 is unique among the seven status actions, which use 0 through 6. A new
			// operation needs an unused code.
			statusBar.setOperation(4);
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
		return UiResources.getPopupMenuItem(24);
	}
	
	/**
	 * gets mnemonic
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// Only the first character of the resource string is used, so it must not be empty.
		return UiResources.getResourceString("ID_MNEMONIC_POPMENU_STATUS_MAX").charAt(0);
	}
	
}
