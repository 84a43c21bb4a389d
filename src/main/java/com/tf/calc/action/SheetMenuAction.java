/*
 * Action whose actionPerformed does nothing. It exists to give a menu entry its long description,
 * menu label and mnemonic from UiResources, with no icon and no tooltip. One shared INSTANCE is
 * built with the copy and paste bindings.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class SheetMenuAction extends AbstractCalcAction {

	/** Action name. */
	public static final String actionName = "SheetMenuAction";
	
	/** Action instance. */
	public static final SheetMenuAction INSTANCE =
        new SheetMenuAction(new ActionBinding[] {
    			CalcViewCopyAction.INSTANCE,
    			CalcViewPasteAction.INSTANCE
        });
	
	/**
	 * Constructor.
	 * @param bindings
	 */
	public SheetMenuAction(ActionBinding[] bindings) {
		super(actionName, bindings);
	}
	
	/**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {}

    /**
     * {@inheritDoc}
     */
    protected String getIconPath() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected String getText() {
        return UiResources.getLongDescription(70);
    }

    /**
     * {@inheritDoc}
     */
    protected String getShortDescription() {
        return null;
    }
    
    /**
     * Supplies the menu label separately from getText, which returns the long description instead.
     */
    protected String getMenuItemText() {
    	return UiResources.getMenuItem(68);
    }

    /**
     * {@inheritDoc}
     */
    protected int getMnemonic() {
        // The mnemonic is the first character of the resource string, widened from char to int.
        return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_SHEET").charAt(0);
    }
}
