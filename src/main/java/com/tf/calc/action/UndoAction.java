/*
 * Undoes the last edit held by the active window's undo manager and then repaints the book view.
 * It is created disabled. Its label, mnemonic, icon and tooltip come from UiResources.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.ui.UndoAvailableCondition;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;

/**
 * The action that undoes the most recent action of the active undo manager.
 */
public class UndoAction extends AbstractCalcAction {

	/** The action's command key constants */
	public static final String NAME = "UndoAction";

	/** singleton */
	public static final UndoAction INSTANCE = new UndoAction(
			new ActionBinding[] {
	            CalcViewCopyAction.INSTANCE,
	            UndoAvailableCondition.INSTANCE,
	            CalcViewPasteAction.INSTANCE});

	/**
	 * Constructor.
	 */
	public UndoAction(ActionBinding aBinding[]) {
		super(NAME, aBinding);
		// The action starts disabled, and its bindings include UndoAvailableCondition.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent ae) {
		final CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		if (window != null) {
			// undo() is called on the window's active undo manager without first checking whether
			// there is anything to undo.
			window.getActiveUndoManager().undo();
			
			// A repaint is needed so the restored content shows at once.
			window.getBookView().repaint();
		}
	}

	protected String getIconPath() {
		return "com/tf/common/images/common_Undo_18.png";

	}

	protected String getLongDescription() {
		return UiResources.getLongDescription(21);
	}

	protected String getShortDescription() {
		return UiResources.getStandardToolTip(9);
	}

	protected int getMnemonic() {
		return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_UNDO").charAt(0);
	}

	protected String getMenuText() {
		return UiResources.getMenuItem(15);
	}

}
