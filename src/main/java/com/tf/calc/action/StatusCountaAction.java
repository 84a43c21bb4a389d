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
 * The action for StatusBar[Counta].
 */
public class StatusCountaAction extends AbstractCalcAction {
	
	/**
	 * The action's name.
	 */
	public static final String NAME = "StatusCountaAction";
	
	/**
	 * Shared instance.
	 */
	public static final StatusCountaAction INSTANCE = new StatusCountaAction (new ActionBinding[]
				{ CalcViewPasteAction.INSTANCE }
			);
	
	/**
	 * Creates a new instance of StatusCountaAction
	 */
	public StatusCountaAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * sets counta option for status bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			// The status bar is found by the component name "StatusBar" on every call.
			StatusBar statusBar = (StatusBar) ViewUtils.findComponent((Container) wb, "StatusBar");
			// Code 2 belongs to this action. Counta and Count differ only by this value, 2 against
			// 3.
			statusBar.setOperation(2);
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
		return UiResources.getPopupMenuItem(22);
	}
	
	/**
	 * gets mnemonic.
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// The mnemonic is the first character of the resource string, which must not be empty.
		return UiResources.getResourceString("ID_MNEMONIC_POPMENU_STATUS_COUNTA").charAt(0);
	}
}
