/*
 * Defines an action that only supplies a name, a long description and a mnemonic from resources;
 * performing it does nothing.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

public class InsertMenuAction extends AbstractCalcAction {

	/** Action name    */
    public static final String NAME = "InsertAction";
    
	/** Singleton instance. */
	public static final InsertMenuAction INSTANCE = new InsertMenuAction(null);;
	
	public InsertMenuAction(ActionBinding[] bindings) {

	    super(NAME, bindings);
	}

	/**
	 * Choosing this entry has no effect of its own, so the body stays empty.
	 */
	public void actionPerformed(ActionEvent e) {
		// Nothing to do.
	}
	
	protected String getIconPath(){ return null; }
    protected String getName(){ return UiResources.getMenuItem(42); }
    protected String getShortDescription()	{ return null; }
    protected String getDescription(){ return UiResources.getLongDescription(45); }
    protected int getMnemonic()	{ return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT").charAt(0);}
}
