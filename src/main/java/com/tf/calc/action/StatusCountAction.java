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
 * The action for StatusBar[Count]
 */
public class StatusCountAction extends AbstractCalcAction {
	
	/**
	 * The action's name
	 */
	public static final String NAME = "StatusCountAction";

	/**
	 *  Shared instance.
	 */
	public static final StatusCountAction INSTANCE = new StatusCountAction (new ActionBinding[]
				{ CalcViewPasteAction.INSTANCE }
			);
	
	/**
	 * Creates a new instance of StatusCountAction
	 */	
	public StatusCountAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * sets count option for status bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			// The status bar is found by the component name "StatusBar" on each call.
			StatusBar statusBar = (StatusBar) ViewUtils.findComponent((Container) wb, "StatusBar");
			// Code 3 is unique among the status actions (None 0 through Sum 6). Reusing a code
			// would make two menu entries select the same operation.
			statusBar.setOperation(3);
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
		return UiResources.getPopupMenuItem(23);
	}

	/**
	 * gets mnemonic.
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// Only the first character of the resource is used, so the resource must not be empty.
		return UiResources.getResourceString("ID_MNEMONIC_POPMENU_STATUS_COUNT").charAt(0);
	}
	
}
