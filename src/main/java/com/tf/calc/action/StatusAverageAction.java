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
 * The action for StatusBar[Average]
 */
public class StatusAverageAction extends AbstractCalcAction {

	/**
	 * The action's name.
	 */
	public static final String NAME = "StatusAverageAction";
	
	/**
	 * Shared instance.
	 */
	public static final StatusAverageAction INSTANCE = new StatusAverageAction (new ActionBinding[]
				{ CalcViewPasteAction.INSTANCE }
			);
	
	/**
	 * Creates a new instance of StatusAverageAction
	 */
	public StatusAverageAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * sets average option for status bar.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			// The status bar is looked up by the component name "StatusBar" each time the action
			// runs.
			StatusBar statusBar = (StatusBar) ViewUtils.findComponent((Container) wb, "StatusBar");
			// Each status action passes its own code: None 0, Average 1, Counta 2, Count 3, Max 4,
			// Min 5, Sum 6. A new action needs a code none of these use.
			statusBar.setOperation(1);
		}
		
	}
	
	/**
	 * gets icon path
	 * 
	 * -return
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
		return UiResources.getPopupMenuItem(21);
	}
	
	/**
	 * gets mnemonic.
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// The mnemonic is the first character of the resource, which must not be empty.
		return UiResources.getResourceString("ID_MNEMONIC_POPMENU_STATUS_AVERAGE").charAt(0);
	}
}
