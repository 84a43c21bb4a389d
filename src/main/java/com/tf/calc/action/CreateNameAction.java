/*
 * Opens the Create Names dialog for the active window. actionPerformed builds a CreateNamesDialog,
 * packs it, centres it over the frame and shows it. All name creation happens inside the dialog.
 * The action also supplies its label, tooltip and mnemonic from UiResources, reports itself as
 * always enabled and has no icon or accelerator.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.CreateNamesDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class CreateNameAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "CreateNameAction";
	/**
	 * Shared instance, bound to the copy, paste, image, worksheet and select-all view actions.
	 */
	public static final CreateNameAction INSTANCE = new CreateNameAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewImageAction.INSTANCE,
		CalcViewWorksheetAction.INSTANCE,
		CalcViewSelectAllAction.INSTANCE
	});
	
	public CreateNameAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final CalcWindow frame = (CalcWindow) CalcViewRegistry.getActiveFrame();
		// With no active frame, no dialog opens.
		if (frame != null) {
			// The boolean argument is passed to the dialog's constructor as it stands.
			CreateNamesDialog dialog = new CreateNamesDialog(frame, true);
			dialog.pack();
			// pack runs first, so the dialog is centred at its final size.
			dialog.setLocationRelativeTo((Component) frame);
			dialog.setVisible(true);
		}
	}

	@Override
	protected String getIconPath() {
		return null;
	}

	@Override
	protected String getText() {
		return UiResources.getLongDescription(53);
	}

	@Override
	protected String getAccelerator() {
		return null;
	}
	
	@Override
	protected String getTooltip() {
		return UiResources.getMenuItem(51);
	}
	
	@Override
	protected int getMnemonic() {
		return UiResources.getResourceString("ID_MNEMONIC_MENU_INSERT_NAME_CREATE").charAt(0);
	}

	@Override
	public boolean isEnabledAlways() {
		return true;
	}
}
