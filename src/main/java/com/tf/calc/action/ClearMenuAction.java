/*
 * Edit menu entry for the clear commands. It supplies a menu label, long description and mnemonic
 * from resources, but no tooltip or icon, and firing it changes nothing.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class ClearMenuAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ClearMenuAction";
	public static final ClearMenuAction INSTANCE	= new ClearMenuAction(
							new ActionBinding[] {
												CalcViewCopyAction.BINDING,
												CalcViewPasteAction.BINDING							
											});								

    public ClearMenuAction(final ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    protected String getShortDescription() {
        return null;
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(31);
    }

    protected String getIconPath() {
        return null;
    }
    
    protected String getMenuLabel() {
        return UiResources.getMenuItem(26);
    }
    
    protected int getMnemonicKey() {
        return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_CLEAR").charAt(0);
    }
    
    /**
     * Empty by design of this class: firing it has no effect, so only its label, description and
     * mnemonic matter.
     */
    public void actionPerformed(ActionEvent e) {
    }    
    
}
