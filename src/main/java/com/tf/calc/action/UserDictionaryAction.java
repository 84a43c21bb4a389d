/*
 * Opens a SpellCheckDialog on the active window and attaches it to that frame, doing nothing if no
 * window is active. Its label and mnemonic come from UiResources, and it reports itself as always
 * enabled.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.SpellCheckDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Action for userDictionary
 */
public class UserDictionaryAction extends AbstractCalcAction {

	/** The action's command key constants */
	public static final String NAME = "UserDictionaryAction";

	/** singleton */
	public static final UserDictionaryAction INSTANCE = new UserDictionaryAction(
			new ActionBinding[] {CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,
	                CalcViewSelectAllAction.INSTANCE});

	/**
	 * Constructor
	 */
	public UserDictionaryAction(ActionBinding[] aBinding) {
		super(NAME, aBinding);
	}

	public void actionPerformed(ActionEvent ae) {
		CalcWindow calcFrame = (CalcWindow) CalcViewRegistry.getActiveFrame();

		if (calcFrame != null) {
			// Each call creates a new dialog, so repeated calls do not reuse an earlier one.
			SpellCheckDialog spellCheckDialog = new SpellCheckDialog(calcFrame);
			// attachToFrame is called instead of setVisible, so showing the dialog is left to that
			// method.
			spellCheckDialog.attachToFrame();
		}
	}

	protected String getIconPath() {
		return null;
	}

	protected String getLongDescription() {
		return UiResources.getLongDescription(77);
	}

	protected String getShortDescription() {
		return null;
	}

	protected int getMnemonic() {
		// The mnemonic is the first character of the resource string, so that string must not be
		// empty.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_USERDICTIONARY").charAt(
				0);
	}
	
    protected String getMenuText() {
        return UiResources.getMenuItem(76);
    }
    
    
    /**
     * Answers true on every call, whatever the window state.
     */
    public boolean isAlwaysEnabled(){
        return true;
    }
}
