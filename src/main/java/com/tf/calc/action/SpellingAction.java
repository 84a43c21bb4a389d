package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.FindReplaceController;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;

import java.awt.event.ActionEvent;

/**
 * The action for spell check.
 */
public class SpellingAction extends AbstractCalcAction {

	/**
	 * Action's name.
	 */
	public static final String NAME = "SpellingAction";

	/**
	 * Shared instance.
	 */
	public static final SpellingAction INSTANCE = new SpellingAction(new ActionBinding[] {
					CalcViewCopyAction.INSTANCE,
					CalcViewPasteAction.INSTANCE,
					CalcViewSelectAllAction.INSTANCE,
					CalcViewImageAction.INSTANCE
			});
	
	/**
	 * Creates a new instance of SpellingAction
	 */
	public SpellingAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}
	
	/**
	 * popups spreadsheet spell check dialog
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow wb = (CalcWindow) CalcViewRegistry.getCurrent();
		if(wb != null) {
			// A new controller is created on every call; this action keeps no reference to it
			// afterwards.
			FindReplaceController controller = new FindReplaceController(wb);
			controller.showDialog();
		}
	}
	
	/**
	 * gets icon path
	 * 
	 * - return
	 * 	icon path
	 */
	protected String getIconPath() {
		return "com/tf/calc/images/calc_Spelling.png";
	}
	
	/**
	 * gets text
	 * 
	 * - return
	 * 	String text
	 */
	protected String getText() {
		return UiResources.getLongDescription(76);
	}
	
	/**
	 * gets description
	 * 
	 * - return
	 * 	String description
	 */
	protected String getDescription() {
		// Null means this action has no description.
		return null;
	}
	
	/**
	 * gets menu text
	 * 
	 * - return
	 * 	String menu text
	 */
	protected String getMenuText() {
		return UiResources.getMenuItem(75);
	}
	
	/**
	 * gets mnemonic
	 * 
	 * - return
	 * 	int mnemonic
	 */
	protected int getMnemonic() {
		// Only the first character of the resource string is used as the mnemonic, so that string
		// must not be empty.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_SPELLING").charAt(0);
	}
    
    /**
     * Marks this action as toggleable.
     */
	public boolean isToggleable() {
		// Returning true lets the action be shown as a toggle.
		return true;
	}
	
}
