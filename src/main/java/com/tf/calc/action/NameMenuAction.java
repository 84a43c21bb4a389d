/*
 * Supplies a description, menu text and mnemonic from UiResources, and returns null for icon and
 * tooltip. Its actionPerformed body is empty, so choosing the entry changes no state. The shared
 * INSTANCE is built with the copy and paste view actions as bindings.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

/**
 * Menu entry for inserting names; it performs no action itself.
 * 
 */
public class NameMenuAction extends AbstractCalcAction {

	public static final String NAME = "NameMenuAction";
	public static final NameMenuAction INSTANCE =
			new NameMenuAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE});
	
	public NameMenuAction(ActionBinding bindings[]) {
		super(NAME, bindings);
	}
	
	/**
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// nothing to do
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
		return UiResources.getLongDescription(51);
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
	    return UiResources.getMenuItem(49);
	}
	
	
	/** 
	 * @see AbstractCalcAction#getMnemonic()
	 */
	protected int getMnemonic() {
        // The mnemonic is the first character of the resource string, so that resource must be
        // non-empty.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_NAME").charAt(0);
	}
}
