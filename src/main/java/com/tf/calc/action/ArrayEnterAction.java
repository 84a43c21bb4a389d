package com.tf.calc.action;

import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * Action that stops the current in-cell edit of the active sheet view, passing the fixed argument
 * 3 to stopEditing.
 */
public class ArrayEnterAction extends AbstractCalcAction {
	/**
	 * This action's action-command.
	 */
	public static final String NAME = "ArrayEnterAction";

	/** The singleton instance of this action. */
	public static final ArrayEnterAction instance = new ArrayEnterAction(null);

	/**
	 * Constructs an action.
	 * 
	 * @param abs The groups of this action's enable state bindings.
	 */
	public ArrayEnterAction(ActionBinding[] abs) {
		// The shared instance is built with null bindings.
		super(NAME, abs);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// java.awt.event.ActionListener Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Called when this action is performed.
	 * 
	 * @param ae The occurred action events.
	 */
	public void actionPerformed(ActionEvent ae) {
		// Requires an active frame; there is no null check.
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		// The book view must be a CalcSheetView whose content view is a CalcEditTextPane. Other
		// types throw ClassCastException.
		CalcSheetView view = (CalcSheetView) frame.getBookView();
		
		CalcEditTextPane codeArea = view.getContentView();
		// This call is the action's only effect; the argument 3 is passed unchanged.
		codeArea.getCellEditor().stopEditing(3);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// AbstractCalcAction Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets this action's icon image file name. See the <code>getImageName</code> method of the super class.
	 * 
	 * @return Returns null always.
	 */
	protected String getImageName() {
		return null;
	}

	/**
	 * Gets this action's verbose long description. See the <code>getLongDescription</code> method of the super class.
	 * 
	 * @return Returns null always.
	 */
	protected String getLongDescription() {
		return null;
	}

	/**
	 * Gets this action's verbose tool tip description. See the <code>getToolTipText</code> method of the super
	 * class.
	 * 
	 * @return Returns null always.
	 */
	protected String getToolTipText() {
		return null;
	}
}
