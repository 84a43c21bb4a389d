/*
 * Shows a MoveOrCopyDialog over the active CalcWindow and supplies this command's description,
 * tooltip, menu text and mnemonic from UiResources, with no icon. The shared INSTANCE passes NAME
 * and five view-action bindings to AbstractCalcAction. When no frame is active, actionPerformed
 * does nothing.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.MoveOrCopyDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class MoveOrCopySheetAction extends AbstractCalcAction {

	public static final String NAME = "MoveOrCopySheetAction";
	public static final MoveOrCopySheetAction INSTANCE =
			new MoveOrCopySheetAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, 
					CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});

	public MoveOrCopySheetAction(ActionBinding bindings[]) {
		super(NAME, bindings);
	}

	/**
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The cast assumes the registry's active frame is a CalcWindow. Another frame type throws
		// ClassCastException, while null passes the cast and is stopped by the check below.
		CalcWindow frame = (CalcWindow)CalcViewRegistry.getActiveFrame();
		if (frame != null) {
			MoveOrCopyDialog dialog = new MoveOrCopyDialog(frame, true);
			// pack sizes the dialog before setLocationRelativeTo positions it, so centering on the
			// frame uses the dialog's final size.
			dialog.pack();
			dialog.setLocationRelativeTo((Component) frame);
			dialog.setVisible(true);
		}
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
		return UiResources.getLongDescription(37);
	}

	/** 
	 * @see AbstractCalcAction#getToolTip()
	 */
	protected String getToolTip() {
		return UiResources.getPopupMenuItem(13);
	}

	/** 
	 * @see AbstractCalcAction#getMenuText()
	 */
	protected String getMenuText() {
		return UiResources.getMenuItem(32);
	}

	/** 
	 * @see AbstractCalcAction#getMnemonic()
	 */
	protected int getMnemonic() {
		// Only the first character of the resource string becomes the mnemonic, so the resource
		// must be non-empty or charAt(0) throws StringIndexOutOfBoundsException.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_EDIT_MOVEORCOPYSHEET").charAt(0);
	}
	
	/**
	 * Returns true, so callers asking opensDialog learn that this command shows a dialog.
	 */
	public boolean opensDialog() {
		return true;
	}
}
