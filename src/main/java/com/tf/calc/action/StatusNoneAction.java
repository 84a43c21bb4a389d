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
 * The action for StatusBar[None].
 */
public class StatusNoneAction extends AbstractCalcAction {
	
	/**
	 * The action's name. 
	 */
	public static final String NAME = "StatusNoneAction";
	
	/**
	 * Shared instance.
	 */
	public static final StatusNoneAction INSTANCE = new StatusNoneAction (new ActionBinding[]
				{ CalcViewPasteAction.INSTANCE }
			);
	
	/**
	 * Creates a new instance of StatusNoneAction
	 */
	public StatusNoneAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * sets none option for status bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			// The status bar is found by the component name "StatusBar" on every call.
			StatusBar statusBar = (StatusBar) ViewUtils.findComponent((Container) wb, "StatusBar");
			// Code 0 is used only by this action. The other six status actions use 1 through 6.
			statusBar.setOperation(0);
		}
	}
	
	/**
	 * gets icon path.
	 * 
	 * - return
	 * 	String icon path
	 */
	protected String getIconPath() {
		return null;
	}
	
	/**
	 * gets text.
	 * 
	 * - return
	 * 	String text
	 */
	protected String getText() {
		return null;
	}
	
	/**
	 * gets description.
	 * 
	 * - return
	 * 	String description
	 */
	protected String getDescription() {
		return UiResources.getPopupMenuItem(20);
	}
	
	/**
	 * gets mnemonic.
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// The mnemonic is the first character of the resource string, which must not be empty.
		return UiResources.getResourceString("ID_MNEMONIC_POPMENU_STATUS_NONE").charAt(0);
	}
}
