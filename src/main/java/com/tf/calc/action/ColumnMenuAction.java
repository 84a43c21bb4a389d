/*
 * Declares the column-format menu entry. Its actionPerformed is empty, so the class only supplies
 * a label, tooltip and mnemonic from UiResources, with no icon or accelerator.
 */
package com.tf.calc.action;

import com.tf.calc.ui.UiResources;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class ColumnMenuAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ColumnMenuAction";
	public static final ColumnMenuAction INSTANCE = new ColumnMenuAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE
	});
	
	public ColumnMenuAction(ActionBinding[] actionBindings) {
		super(ACTION_NAME, actionBindings);
	}

	/**
	 * Empty body: choosing this entry performs no work of its own.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	protected String getIconPath() {
		return null;
	}

	protected String getText() {
		return UiResources.getLongDescription(64);
	}

	protected String getAccelerator() {
		return null;
	}

	protected String getTooltip() {
		return UiResources.getMenuItem(62);
	}

	protected int getMnemonic() {
		// The mnemonic key is the first character of the localized resource string.
		return UiResources.getResourceString("ID_MNEMONIC_MENU_FORMAT_COL").charAt(0);
	}
}
