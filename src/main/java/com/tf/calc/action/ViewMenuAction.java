/*
 * Supplies the View menu's label, mnemonic and long description from UiResources under the command
 * key "ViewAction". Its actionPerformed is empty.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Pseudo Action for view menu
 */
public class ViewMenuAction extends AbstractCalcAction {

	/** The action's command key constants */
	public static final String NAME = "ViewAction";

	/** singleton */
	public static final ViewMenuAction INSTANCE = new ViewMenuAction(null);

	/**
	 * Constructor.
	 */
	public ViewMenuAction(ActionBinding aBinding[]) {
		super(NAME, aBinding);

	}

	/**
	 * The body is empty, so choosing this item does nothing by itself.
	 */
	public void actionPerformed(ActionEvent ae) {

	}

	protected String getIconPath() {
		return null;
	}

	protected String getLongDescription() {
		return UiResources.getLongDescription(40);
	}

	protected String getShortDescription() {
		return null;
	}

	protected int getMnemonic() {
        // The mnemonic is the first character of the resource string, so that string must not be
        // empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_VIEW").charAt(0);
	}

	protected String getMenuText() {
		return UiResources.getMenuItem(36);
	}

}
